package es.selbezo.pftw.simulado;

import es.selbezo.pftw.mtrc.motor.modelo.IModelo;
import es.selbezo.pftw.mtrc.motor.modelo.sesion.ISesion;
import es.selbezo.pftw.mtrc.origenDatos.IOrigenDatos;

/**
 * STAND-IN for the engine (not part of the library): the session that the engine hands to the
 * data source in init. It holds the model and the data source.
 */
public class SesionSimulada implements ISesion
{
	private IModelo modelo = null;
	private IOrigenDatos origenDeDatos = null;

	public SesionSimulada(IModelo modelo)
	{
		this.modelo = modelo;
	}

	public IModelo getModelo()
	{
		return modelo;
	}

	public IOrigenDatos getOrigenDeDatos()
	{
		return origenDeDatos;
	}

	public void setOrigenDeDatos(IOrigenDatos origenDeDatos)
	{
		this.origenDeDatos = origenDeDatos;
	}
}
