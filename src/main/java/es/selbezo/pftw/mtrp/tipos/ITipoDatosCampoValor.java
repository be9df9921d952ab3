package es.selbezo.pftw.mtrp.tipos;

/**
 * Par nombre de campo / valor en texto.
 */
public interface ITipoDatosCampoValor
{
	public String getNombreCampo();

	public String getValor();

	public void setValor(String valor);
}
