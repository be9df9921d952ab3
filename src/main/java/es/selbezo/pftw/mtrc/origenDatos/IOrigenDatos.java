package es.selbezo.pftw.mtrc.origenDatos;

import es.selbezo.pftw.mtrc.IAop;
import es.selbezo.pftw.mtrc.configuracion.IGestorConfiguracion;
import es.selbezo.pftw.mtrc.puente.ITablaMotor;
import es.selbezo.pftw.mtrp.excepciones.ExceptionMotor;
import es.selbezo.pftw.mtrp.puente.ITablaMotorEntrada;

import java.util.Map;

/**
 * Origen de datos del motor: las tablas y los cursores le piden aqui sus datos.
 */
public interface IOrigenDatos extends IAop
{
	public IGestorConfiguracion getGestorConfiguracion() throws ExceptionMotor;

	public boolean isControlOverflow();

	public long recordCount(ITablaMotor tab);

	public Map<String, ITablaMotorEntrada> obtenerRegistroFiltroEnPosicion(ITablaMotor tab) throws ExceptionMotor;

	public String obtenerPartidaString(ITablaMotor tab, String nombrePartida) throws ExceptionMotor;
}
