package es.selbezo.pftw.mtrp.puente;

/**
 * Un campo de un registro: nombre, valor y estado.
 */
public interface ITablaMotorEntrada
{
	public String getNombreEntrada();

	public Object getValor();

	public void setValor(Object valor);

	public Object getEstado();

	public void setEstado(int estado);

	public ITablaMotorEntrada clone();
}
