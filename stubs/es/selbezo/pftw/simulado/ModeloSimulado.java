package es.selbezo.pftw.simulado;

import es.selbezo.pftw.mtrc.configuracion.IGestorConfiguracion;
import es.selbezo.pftw.mtrc.motor.modelo.IModelo;
import es.selbezo.pftw.mtrc.origenDatos.IPersistencia;
import es.selbezo.pftw.mtrc.origenDatos.mem.xml.Persistencia;
import es.selbezo.pftw.mtrc.utilidades.FuncionesUtiles;
import es.selbezo.pftw.mtrp.excepciones.ExceptionMotor;

/**
 * STAND-IN for the engine (not part of the library): the model of a session, with its
 * configuration and an xml.Persistencia as its persistence object.
 */
public class ModeloSimulado implements IModelo
{
	private IGestorConfiguracion gestorConfiguracion = null;
	private IPersistencia persistencia = null;

	public ModeloSimulado(IGestorConfiguracion gestorConfiguracion) throws ExceptionMotor
	{
		this.gestorConfiguracion = gestorConfiguracion;
		this.persistencia = (IPersistencia) FuncionesUtiles.getFuncionesUtiles().getInstancia(Persistencia.class,
				new Object[] {});
	}

	public IGestorConfiguracion getGestorConfiguracion()
	{
		return gestorConfiguracion;
	}

	public IPersistencia getPersistenciaObj()
	{
		return persistencia;
	}
}
