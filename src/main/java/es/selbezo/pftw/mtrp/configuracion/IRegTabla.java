/*
 * Exposes only a table's id, which dameNombreTablaRaiz upper-cases.
 */
package es.selbezo.pftw.mtrp.configuracion;

/**
 * Tabla configurada.
 */
public interface IRegTabla
{
	public String getIdTabla();
}
