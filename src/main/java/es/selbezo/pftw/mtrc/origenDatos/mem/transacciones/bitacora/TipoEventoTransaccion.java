/*
 * Holds one transaction-log entry: an int event code paired with a payload whose shape depends on
 * the code. The log manager appends these and, on rollback, walks them from the end, switching on
 * getTipoTransaccion and casting getDatos to the matching shape.
 */
package es.selbezo.pftw.mtrc.origenDatos.mem.transacciones.bitacora;

import java.io.Serializable;

public class TipoEventoTransaccion implements Serializable
{
	private static final long serialVersionUID = 1L;
	public final static int TRAN_UNKNOWN = 0;
	public final static String TRAN_UNKNOWN_STRING = "TRAN_UNKNOWN";
	public final static int TRAN_BEGIN = 1;
	public final static String TRAN_BEGIN_STRING = "TRAN_BEGIN";
	public final static int TRAN_COMMIT = 2;
	public final static String TRAN_COMMIT_STRING = "TRAN_COMMIT";
	public final static int TRAN_ROLLBACK = 3;
	public final static String TRAN_ROLLBACK_STRING = "TRAN_ROLLBACK";
	public final static int TRAN_VALUE_CHANGED = 4;
	public final static String TRAN_VALUE_CHANGED_STRING = "TRAN_VALUE_CHANGED";
	public final static int TRAN_ADDED_RECORD = 5;
	public final static String TRAN_ADDED_RECORD_STRING = "TRAN_ADDED_RECORD";
	public final static int TRAN_DELETED_RECORD = 6;
	public final static String TRAN_DELETED_RECORD_STRING = "TRAN_DELETED_RECORD";
	/**
	 * The constructor always overwrites this default, and the given code is not checked against
	 * the constants.
	 */
	private int tipoTransaccion = TRAN_UNKNOWN;
	/**
	 * Begin, commit and rollback carry the nesting counter; a value change an Object[] of location
	 * and old entry; an added record its location; a deleted record an Object[] of location and
	 * cloned table.
	 */
	private Object datos = null;

	@Override
	public String toString()
	{
		String cad = "";

		// A code matching no constant leaves the type empty, giving "[tipo=, datos=...]".
		switch (tipoTransaccion)
		{
			case TRAN_UNKNOWN:
			{
				cad += TRAN_UNKNOWN_STRING;
			}
			break;

			case TRAN_BEGIN:
			{
				cad += TRAN_BEGIN_STRING;
			}
			break;

			case TRAN_COMMIT:
			{
				cad += TRAN_COMMIT_STRING;
			}
			break;

			case TRAN_ROLLBACK:
			{
				cad += TRAN_ROLLBACK_STRING;
			}
			break;

			case TRAN_VALUE_CHANGED:
			{
				cad += TRAN_VALUE_CHANGED_STRING;
			}
			break;

			case TRAN_ADDED_RECORD:
			{
				cad += TRAN_ADDED_RECORD_STRING;
			}
			break;

			case TRAN_DELETED_RECORD:
			{
				cad += TRAN_DELETED_RECORD_STRING;
			}
			break;
		}

		return ("[tipo=" + cad + ", datos=" + datos + "]");
	}

	public TipoEventoTransaccion(int evento, Object detalleEvento)
	{
		tipoTransaccion = evento;
		datos = detalleEvento;
	}

	public int getTipoTransaccion()
	{
		return (tipoTransaccion);
	}

	public Object getDatos()
	{
		return (datos);
	}
}
