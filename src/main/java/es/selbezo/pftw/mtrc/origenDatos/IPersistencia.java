package es.selbezo.pftw.mtrc.origenDatos;

import es.selbezo.pftw.mtrc.IAop;
import es.selbezo.pftw.mtrc.motor.modelo.sesion.ISesion;
import es.selbezo.pftw.mtrp.excepciones.ExceptionMotor;

/**
 * Persistencia de un origen de datos: establece vuelca unos datos sobre el origen y obtener los
 * saca del origen de la sesion.
 */
public interface IPersistencia extends IAop
{
	public boolean establece(IOrigenDatos objAPersistir, IOrigenDatos io, Object datos) throws ExceptionMotor;

	public Object obtener(ISesion sesion) throws ExceptionMotor;
}
