package es.selbezo.pftw.mtrp.excepciones;

/**
 * Excepcion del motor. Puede llevar una informacion extra, que empieza vacia y a la que los
 * llamadores van añadiendo texto (tabla, clave del padre...).
 */
public class ExceptionMotor extends Exception
{
	private static final long serialVersionUID = 1L;

	private String informacionExtra = "";

	public ExceptionMotor(String mensaje)
	{
		super(mensaje);
	}

	public ExceptionMotor(Exception ex)
	{
		super(ex);
	}

	public ExceptionMotor(Exception ex, String informacionExtra)
	{
		super(ex);
		this.informacionExtra = informacionExtra;
	}

	public String getInformacionExtra()
	{
		return informacionExtra;
	}

	public void setInformacionExtra(String informacionExtra)
	{
		this.informacionExtra = informacionExtra;
	}
}
