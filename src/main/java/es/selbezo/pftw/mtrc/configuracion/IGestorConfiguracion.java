package es.selbezo.pftw.mtrc.configuracion;

import es.selbezo.pftw.mtrp.configuracion.IRegEntrada;
import es.selbezo.pftw.mtrp.configuracion.IRegTabla;
import es.selbezo.pftw.mtrp.excepciones.ExceptionMotor;

import java.util.List;

/**
 * Configuracion de tablas y entradas. getTabla y getEntrada dan null para un id desconocido.
 */
public interface IGestorConfiguracion
{
	public IRegTabla getTablaNivel(int nivel) throws ExceptionMotor;

	public IRegTabla getTabla(String idTabla) throws ExceptionMotor;

	public IRegEntrada getEntrada(String idEntrada) throws ExceptionMotor;

	public List<String> getCamposDeTabla(String idTabla) throws ExceptionMotor;
}
