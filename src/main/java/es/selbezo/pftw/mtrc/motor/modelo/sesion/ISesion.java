package es.selbezo.pftw.mtrc.motor.modelo.sesion;

import es.selbezo.pftw.mtrc.motor.modelo.IModelo;
import es.selbezo.pftw.mtrc.origenDatos.IOrigenDatos;

/**
 * Sesion del motor: su modelo y su origen de datos.
 */
public interface ISesion
{
	public IModelo getModelo();

	public IOrigenDatos getOrigenDeDatos();
}
