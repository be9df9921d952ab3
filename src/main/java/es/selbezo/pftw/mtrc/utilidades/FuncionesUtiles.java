package es.selbezo.pftw.mtrc.utilidades;

import es.selbezo.pftw.mtrc.IAop;
import es.selbezo.pftw.mtrc.configuracion.IGestorConfiguracion;
import es.selbezo.pftw.mtrp.configuracion.IRegTabla;
import es.selbezo.pftw.mtrp.excepciones.ExceptionMotor;

import java.math.BigDecimal;

/**
 * Utilidades comunes del motor (unica instancia, getFuncionesUtiles).
 */
public class FuncionesUtiles
{
	private static final FuncionesUtiles funcionesUtiles = new FuncionesUtiles();

	private FuncionesUtiles()
	{
	}

	public static FuncionesUtiles getFuncionesUtiles()
	{
		return funcionesUtiles;
	}

	/**
	 * Crea la clase con su constructor sin argumentos y, si es un componente IAop, lo inicializa con
	 * los parametros.
	 */
	public Object getInstancia(Class<?> clase, Object[] parametros) throws ExceptionMotor
	{
		try
		{
			Object instancia = clase.getDeclaredConstructor().newInstance();
			if (instancia instanceof IAop)
				((IAop) instancia).init(parametros);
			return instancia;
		}
		catch (ExceptionMotor ex)
		{
			throw ex;
		}
		catch (Exception ex)
		{
			throw new ExceptionMotor(ex);
		}
	}

	/**
	 * Texto decimal sin exponente, p.e. 1.0E7 da "10000000" y 12.5 da "12.5".
	 */
	public String doubleToString(double valor)
	{
		return BigDecimal.valueOf(valor).toPlainString();
	}

	/**
	 * "IMPORTE(2)" da "IMPORTE"; un nombre sin parentesis queda igual.
	 */
	public String dameNombrePartidaSinParentesis(String partida)
	{
		int pos = partida.indexOf('(');
		return pos < 0 ? partida : partida.substring(0, pos);
	}

	/**
	 * Rellena cadena por la izquierda con caracter hasta longitud: rellena("", '9', 3) da "999".
	 */
	public String rellena(String cadena, char caracter, int longitud)
	{
		StringBuilder sb = new StringBuilder(cadena);
		while (sb.length() < longitud)
			sb.insert(0, caracter);
		return sb.toString();
	}

	/**
	 * Compara dos textos numericos como numeros; un texto en blanco vale 0 y uno no numerico no es
	 * mayor.
	 */
	public boolean mayorQue(String valor1, String valor2)
	{
		return comparaNumeros(valor1, valor2) > 0;
	}

	/**
	 * Como mayorQue: un texto no numerico no es menor.
	 */
	public boolean menorQue(String valor1, String valor2)
	{
		return comparaNumeros(valor1, valor2) < 0;
	}

	private int comparaNumeros(String valor1, String valor2)
	{
		try
		{
			return aNumero(valor1).compareTo(aNumero(valor2));
		}
		catch (NumberFormatException ex)
		{
			return 0;
		}
	}

	private BigDecimal aNumero(String valor)
	{
		return valor.trim().length() == 0 ? BigDecimal.ZERO : new BigDecimal(valor.trim());
	}

	public void muestraError(Object error)
	{
		System.err.println("ERROR: " + error);
	}

	public void muestraAviso(Object aviso)
	{
		System.err.println("AVISO: " + aviso);
	}

	/**
	 * Id, en mayusculas, de la tabla de nivel 0.
	 */
	public String dameNombreTablaRaiz(IGestorConfiguracion gc) throws ExceptionMotor
	{
		IRegTabla raiz = gc.getTablaNivel(0);
		if (raiz == null)
			throw new ExceptionMotor("No se ha recuperado la tabla de nivel 0.");
		return raiz.getIdTabla().toUpperCase();
	}
}
