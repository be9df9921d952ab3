package es.selbezo.pftw.simulado;

import es.selbezo.pftw.mtrc.origenDatos.IOrigenDatos;
import es.selbezo.pftw.mtrc.puente.ITablaMotor;
import es.selbezo.pftw.mtrc.tipos.TipoDatosCampoValor;
import es.selbezo.pftw.mtrp.excepciones.ExceptionMotor;
import es.selbezo.pftw.mtrp.puente.ITablaMotorEntrada;
import es.selbezo.pftw.mtrp.tipos.ITipoDatosCampoValor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * STAND-IN for the engine (not part of the library): the engine's cursor over one table, under a
 * parent cursor (none for the root). The active key is the 1-based position of the row it points
 * at; reads of the rows go to the data source.
 */
public class TablaMotorSimulada implements ITablaMotor
{
	private String nombre = "";
	private TablaMotorSimulada padre = null;
	private IOrigenDatos origenDatos = null;
	private long claveActiva = 1;
	private long claveUnica = 0;

	public TablaMotorSimulada(String nombre, TablaMotorSimulada padre, IOrigenDatos origenDatos)
	{
		this.nombre = nombre.toUpperCase();
		this.padre = padre;
		this.origenDatos = origenDatos;
	}

	public String getNombre()
	{
		return nombre;
	}

	/**
	 * A new list of new elements at each call, one (table, active key) per level from the root.
	 */
	public List<ITipoDatosCampoValor> getLocalizacion()
	{
		List<ITipoDatosCampoValor> localizacion = padre == null ? new ArrayList<ITipoDatosCampoValor>()
				: padre.getLocalizacion();
		localizacion.add(new TipoDatosCampoValor(nombre, String.valueOf(claveActiva)));
		return localizacion;
	}

	public long getClaveActiva()
	{
		return claveActiva;
	}

	public void setClaveActiva(long claveActiva)
	{
		this.claveActiva = claveActiva;
	}

	public void setClaveUnica(long claveUnica)
	{
		this.claveUnica = claveUnica;
	}

	public long getClaveSuperior()
	{
		return padre == null ? 0 : padre.getClaveActiva();
	}

	public long getRecordCount()
	{
		return origenDatos.recordCount(this);
	}

	/**
	 * An empty map, not null, for a row with no fields.
	 */
	public Map<String, ITablaMotorEntrada> getRsDatosReferencia() throws ExceptionMotor
	{
		Map<String, ITablaMotorEntrada> registro = origenDatos.obtenerRegistroFiltroEnPosicion(this);
		return registro == null ? new HashMap<String, ITablaMotorEntrada>() : registro;
	}

	public String obtenerPartidaString(String nombrePartida) throws ExceptionMotor
	{
		return origenDatos.obtenerPartidaString(this, nombrePartida);
	}
}
