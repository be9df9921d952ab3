package es.selbezo.pftw.mtrc.tipos;

import es.selbezo.pftw.mtrp.tipos.ITipoDatosCampoValor;

import java.io.Serializable;

/**
 * Par nombre de campo / valor en texto. Un elemento de una localizacion es (tabla, posicion).
 */
public class TipoDatosCampoValor implements ITipoDatosCampoValor, Serializable
{
	private static final long serialVersionUID = 1L;

	private String nombreCampo = "";
	private String valor = "";

	public TipoDatosCampoValor(String nombreCampo, String valor)
	{
		this.nombreCampo = nombreCampo;
		this.valor = valor;
	}

	public String getNombreCampo()
	{
		return nombreCampo;
	}

	public void setNombreCampo(String nombreCampo)
	{
		this.nombreCampo = nombreCampo;
	}

	public String getValor()
	{
		return valor;
	}

	public void setValor(String valor)
	{
		this.valor = valor;
	}

	/**
	 * Nombre y valor, p.e. FACTURA=2: las caches de OrigenDatosMem usan el texto de una
	 * localizacion como clave, y con el nombre solo confundirian registros hermanos.
	 */
	@Override
	public String toString()
	{
		return nombreCampo + "=" + valor;
	}
}
