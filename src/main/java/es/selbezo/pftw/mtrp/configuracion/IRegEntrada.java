package es.selbezo.pftw.mtrp.configuracion;

/**
 * Entrada (campo) configurada de una tabla.
 */
public interface IRegEntrada
{
	public void inicializaRegEntrada(String idEntrada, String idTabla, String tipoDato, String valorInicial);

	public String getIdTabla();

	public String getTipoDato();

	public String getValorInicial();

	public int getEstadoInicial();

	public Object getPropiedad(String propiedad);

	public int getNumDecimales();

	/**
	 * Cierto para ENTERO, DOBLE y BIGDECIMAL.
	 */
	public boolean esTipoNumerico();
}
