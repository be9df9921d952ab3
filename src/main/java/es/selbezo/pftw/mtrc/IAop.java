package es.selbezo.pftw.mtrc;

import es.selbezo.pftw.mtrp.excepciones.ExceptionMotor;

/**
 * Componente del motor: FuncionesUtiles.getInstancia lo crea y le pasa sus parametros por init;
 * dispose libera lo que tenga.
 */
public interface IAop
{
	public void init(Object[] parametros) throws ExceptionMotor;

	public void dispose() throws ExceptionMotor;
}
