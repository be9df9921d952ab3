package es.selbezo.pftw.simulado;

import es.selbezo.pftw.mtrc.configuracion.IGestorConfiguracion;
import es.selbezo.pftw.mtrc.configuracion.RegEntrada;
import es.selbezo.pftw.mtrp.configuracion.IRegEntrada;
import es.selbezo.pftw.mtrp.configuracion.IRegTabla;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * STAND-IN for the engine (not part of the library): the engine's configuration. Tables by id,
 * each with a level (0 is the root), and entries by id. Ids are stored upper case and looked up as
 * given, so an unknown id, or one in another case, gives null.
 */
public class GestorConfiguracionSimulado implements IGestorConfiguracion
{
	private Map<String, Integer> niveles = new LinkedHashMap<String, Integer>();
	private Map<String, RegEntrada> entradas = new LinkedHashMap<String, RegEntrada>();

	public GestorConfiguracionSimulado añadeTabla(String idTabla, int nivel)
	{
		niveles.put(idTabla.toUpperCase(), nivel);
		return this;
	}

	/**
	 * tipoDato is ENTERO, DOBLE, BIGDECIMAL, LOGICO or any other word for text. The entry is
	 * returned so that its initial state and properties can be set.
	 */
	public RegEntrada añadeEntrada(String idEntrada, String idTabla, String tipoDato, String valorInicial)
	{
		RegEntrada ent = new RegEntrada();
		ent.inicializaRegEntrada(idEntrada.toUpperCase(), idTabla.toUpperCase(), tipoDato, valorInicial);
		entradas.put(ent.getIdEntrada(), ent);
		return ent;
	}

	public IRegTabla getTablaNivel(int nivel)
	{
		for (Map.Entry<String, Integer> t : niveles.entrySet())
			if (t.getValue() == nivel)
				return getTabla(t.getKey());
		return null;
	}

	public IRegTabla getTabla(String idTabla)
	{
		if (!niveles.containsKey(idTabla))
			return null;
		return () -> idTabla;
	}

	public IRegEntrada getEntrada(String idEntrada)
	{
		return entradas.get(idEntrada);
	}

	public List<String> getCamposDeTabla(String idTabla)
	{
		List<String> campos = new ArrayList<String>();
		for (RegEntrada ent : entradas.values())
			if (ent.getIdTabla().equals(idTabla))
				campos.add(ent.getIdEntrada());
		return campos;
	}
}
