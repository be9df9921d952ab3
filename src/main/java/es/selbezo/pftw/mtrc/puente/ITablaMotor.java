package es.selbezo.pftw.mtrc.puente;

import es.selbezo.pftw.mtrp.excepciones.ExceptionMotor;
import es.selbezo.pftw.mtrp.puente.ITablaMotorEntrada;
import es.selbezo.pftw.mtrp.tipos.ITipoDatosCampoValor;

import java.util.List;
import java.util.Map;

/**
 * Cursor del motor sobre una tabla, que el motor pasa al origen de datos en cada llamada. La clave
 * activa es la posicion (desde 1) del registro al que apunta.
 */
public interface ITablaMotor
{
	public String getNombre();

	/**
	 * Una lista nueva en cada llamada, con un elemento (tabla, clave activa) por nivel desde la
	 * raiz.
	 */
	public List<ITipoDatosCampoValor> getLocalizacion() throws ExceptionMotor;

	public long getClaveActiva();

	public void setClaveActiva(long claveActiva);

	public void setClaveUnica(long claveUnica);

	public long getClaveSuperior();

	public long getRecordCount() throws ExceptionMotor;

	public Map<String, ITablaMotorEntrada> getRsDatosReferencia() throws ExceptionMotor;

	public String obtenerPartidaString(String nombrePartida) throws ExceptionMotor;
}
