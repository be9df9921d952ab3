package es.selbezo.pftw.mtrc.tipos;

import es.selbezo.pftw.mtrp.tipos.ITipoDatosCampoValor;

import java.util.ArrayList;
import java.util.List;

/**
 * Un campo leido de un XML: nombre, valor y los atributos de su nodo. El nombre empieza vacio, y
 * vacio indica que el nodo no es un campo.
 */
public class TipoDatosCampoPersistencia extends TipoDatosCampoValor
{
	private static final long serialVersionUID = 1L;

	private List<ITipoDatosCampoValor> atributos = new ArrayList<ITipoDatosCampoValor>();

	public TipoDatosCampoPersistencia()
	{
		super("", "");
	}

	public List<ITipoDatosCampoValor> getAtributos()
	{
		return atributos;
	}

	public void setAtributos(List<ITipoDatosCampoValor> atributos)
	{
		this.atributos = atributos;
	}
}
