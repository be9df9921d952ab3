package es.selbezo.pftw.mtrp.tipos;

/**
 * Par nombre de campo / valor de cualquier tipo.
 */
public interface ITipoDatosCampoValorEx
{
	public String getNombreCampo();

	public Object getValor();
}
