package es.selbezo.pftw.mtrp.tipos;

/**
 * Un campo de un registro leido de una tabla: nombre, tipo, valor y estado.
 */
public interface ITipoDatosRegistro extends ITipoDatosCampoValorEx
{
	public String getTipoDato();

	public void setTipoDato(String tipoDato);

	public void setValor(Object valor);

	public Object getEstado();

	public void setEstado(Object estado);
}
