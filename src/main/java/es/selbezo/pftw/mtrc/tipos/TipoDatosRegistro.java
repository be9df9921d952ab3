package es.selbezo.pftw.mtrc.tipos;

import es.selbezo.pftw.mtrp.tipos.ITipoDatosRegistro;

/**
 * Un campo de un registro leido de una tabla: nombre, tipo, valor y estado.
 */
public class TipoDatosRegistro extends TipoDatosCampoValorEx implements ITipoDatosRegistro
{
	private String tipoDato = "";
	private Object estado = null;

	public TipoDatosRegistro(String nombreCampo)
	{
		super(nombreCampo, null);
	}

	public String getTipoDato()
	{
		return tipoDato;
	}

	public void setTipoDato(String tipoDato)
	{
		this.tipoDato = tipoDato;
	}

	public Object getEstado()
	{
		return estado;
	}

	public void setEstado(Object estado)
	{
		this.estado = estado;
	}
}
