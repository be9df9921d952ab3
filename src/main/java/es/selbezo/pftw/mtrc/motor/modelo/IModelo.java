package es.selbezo.pftw.mtrc.motor.modelo;

import es.selbezo.pftw.mtrc.configuracion.IGestorConfiguracion;
import es.selbezo.pftw.mtrc.origenDatos.IPersistencia;
import es.selbezo.pftw.mtrp.excepciones.ExceptionMotor;

/**
 * Modelo de una sesion: su configuracion y su objeto de persistencia.
 */
public interface IModelo
{
	public IGestorConfiguracion getGestorConfiguracion() throws ExceptionMotor;

	public IPersistencia getPersistenciaObj() throws ExceptionMotor;
}
