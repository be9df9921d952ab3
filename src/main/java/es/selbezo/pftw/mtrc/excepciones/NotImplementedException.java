package es.selbezo.pftw.mtrc.excepciones;

/**
 * Operacion que este componente no implementa.
 */
public class NotImplementedException extends Exception
{
	private static final long serialVersionUID = 1L;

	public NotImplementedException()
	{
		super("Operacion no implementada");
	}
}
