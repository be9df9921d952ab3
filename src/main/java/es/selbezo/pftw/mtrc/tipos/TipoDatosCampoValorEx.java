/*
 * Pairs a field name, fixed at construction, with a value of any type that can be replaced later;
 * the value may be null, as TipoDatosRegistro passes it at first.
 */
package es.selbezo.pftw.mtrc.tipos;

import es.selbezo.pftw.mtrp.tipos.ITipoDatosCampoValorEx;

/**
 * Par nombre de campo / valor de cualquier tipo.
 */
public class TipoDatosCampoValorEx implements ITipoDatosCampoValorEx
{
	private String nombreCampo = "";
	private Object valor = null;

	public TipoDatosCampoValorEx(String nombreCampo, Object valor)
	{
		this.nombreCampo = nombreCampo;
		this.valor = valor;
	}

	public String getNombreCampo()
	{
		return nombreCampo;
	}

	public Object getValor()
	{
		return valor;
	}

	public void setValor(Object valor)
	{
		this.valor = valor;
	}
}
