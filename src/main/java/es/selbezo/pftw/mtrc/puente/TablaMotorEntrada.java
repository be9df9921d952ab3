package es.selbezo.pftw.mtrc.puente;

import es.selbezo.pftw.mtrp.puente.ITablaMotorEntrada;

import java.io.Serializable;

/**
 * Un campo de un registro. El estado llega como texto desde Tabla.init y como entero en los demas
 * casos; se lee siempre por su texto.
 */
public class TablaMotorEntrada implements ITablaMotorEntrada, Serializable
{
	private static final long serialVersionUID = 1L;

	private String nombreEntrada = "";
	private Object valor = null;
	private Object estado = null;

	public TablaMotorEntrada(String nombreEntrada, Object valor, Object estado)
	{
		this.nombreEntrada = nombreEntrada;
		this.valor = valor;
		this.estado = estado;
	}

	public String getNombreEntrada()
	{
		return nombreEntrada;
	}

	public Object getValor()
	{
		return valor;
	}

	public void setValor(Object valor)
	{
		this.valor = valor;
	}

	public Object getEstado()
	{
		return estado;
	}

	public void setEstado(int estado)
	{
		this.estado = estado;
	}

	/**
	 * Valor y estado son inmutables (texto, numeros, logicos), asi que la copia es independiente.
	 */
	@Override
	public TablaMotorEntrada clone()
	{
		return new TablaMotorEntrada(nombreEntrada, valor, estado);
	}
}
