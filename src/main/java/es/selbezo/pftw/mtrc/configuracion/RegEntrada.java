/*
 * Holds one configured entry: its ids, type and initial value are set together by
 * inicializaRegEntrada, its initial state and decimals by their own setters, and any named
 * property in an open map. esTipoNumerico decides from the type text alone, ignoring case, so
 * "entero" counts as numeric while TEXTO or LOGICO do not.
 */
package es.selbezo.pftw.mtrc.configuracion;

import es.selbezo.pftw.mtrp.configuracion.IRegEntrada;

import java.util.HashMap;
import java.util.Map;

/**
 * Entrada configurada: su tabla, su tipo, su valor y estado iniciales y sus propiedades
 * (LONGITUD, NUMEROENTEROS...), con las que se controla el overflow.
 */
public class RegEntrada implements IRegEntrada
{
	private String idEntrada = "";
	private String idTabla = "";
	private String tipoDato = "";
	private String valorInicial = "";
	private int estadoInicial = 0;
	private int numDecimales = 0;
	/**
	 * Keys are matched as given, so property lookups are case-sensitive, unlike the type check;
	 * setting the same key again replaces the earlier value.
	 */
	private Map<String, Object> propiedades = new HashMap<String, Object>();

	/**
	 * Leaves the initial state, decimals and properties untouched, so those can be set before or
	 * after this call.
	 */
	public void inicializaRegEntrada(String idEntrada, String idTabla, String tipoDato, String valorInicial)
	{
		this.idEntrada = idEntrada;
		this.idTabla = idTabla;
		this.tipoDato = tipoDato;
		this.valorInicial = valorInicial;
	}

	public String getIdEntrada()
	{
		return idEntrada;
	}

	public String getIdTabla()
	{
		return idTabla;
	}

	public String getTipoDato()
	{
		return tipoDato;
	}

	public String getValorInicial()
	{
		return valorInicial;
	}

	public int getEstadoInicial()
	{
		return estadoInicial;
	}

	public void setEstadoInicial(int estadoInicial)
	{
		this.estadoInicial = estadoInicial;
	}

	/**
	 * null para una propiedad que la entrada no tiene.
	 */
	public Object getPropiedad(String propiedad)
	{
		return propiedades.get(propiedad);
	}

	public void setPropiedad(String propiedad, Object valor)
	{
		propiedades.put(propiedad, valor);
	}

	public int getNumDecimales()
	{
		return numDecimales;
	}

	public void setNumDecimales(int numDecimales)
	{
		this.numDecimales = numDecimales;
	}

	public boolean esTipoNumerico()
	{
		return tipoDato.equalsIgnoreCase("ENTERO") || tipoDato.equalsIgnoreCase("DOBLE")
				|| tipoDato.equalsIgnoreCase("BIGDECIMAL");
	}
}
