package es.selbezo.pftw.mtrc.origenDatos.mem.transacciones.bitacora;

import es.selbezo.pftw.mtrc.origenDatos.mem.OrigenDatosMem;
import es.selbezo.pftw.mtrc.origenDatos.mem.Tabla;
import es.selbezo.pftw.mtrc.origenDatos.mem.transacciones.IGestorTransacciones;
import es.selbezo.pftw.mtrc.puente.ITablaMotor;
import es.selbezo.pftw.mtrc.utilidades.FuncionesUtiles;
import es.selbezo.pftw.mtrp.excepciones.ExceptionMotor;
import es.selbezo.pftw.mtrp.puente.ITablaMotorEntrada;
import es.selbezo.pftw.mtrp.tipos.ITipoDatosCampoValor;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Undo log for the in-memory data source. Events are appended in order, and a rollback replays
 * them backwards, undoing each one, until it reaches the matching begin.
 */
public class GestorTransaccionesBitacora implements IGestorTransacciones, Serializable
{
	private static final long serialVersionUID = 1L;
	/**
	 * Nesting depth of open transactions; any value above zero means a transaction is active.
	 */
	private int contadorTransacciones = 0;
	protected List<TipoEventoTransaccion> cuadernoBitacora = null;
	private OrigenDatosMem origenDatos = null;

	public GestorTransaccionesBitacora()
	{
	}

	public void dispose() throws ExceptionMotor
	{
		cuadernoBitacora = null;
		origenDatos = null;
	}

	/**
	 * Must run before any add method, because the log is created here. parametros[0] must be the
	 * OrigenDatosMem; any other value fails and is rethrown as ExceptionMotor.
	 */
	public void init(Object[] parametros) throws ExceptionMotor
	{
		try
		{
			cuadernoBitacora = new ArrayList<TipoEventoTransaccion>();

			// Nos guardamos un puntero a nuestro origen de datos para
			// disponer de acceso, con posterioridad
			origenDatos = (OrigenDatosMem) parametros[0];
		}
		catch (Exception ex)
		{
			throw new ExceptionMotor(ex);
		}
	}

	protected void setCuadernoBitacora(List<TipoEventoTransaccion> cuadernoBitacora)
	{
		this.cuadernoBitacora = cuadernoBitacora;
	}

	protected List<TipoEventoTransaccion> getCuadernoBitacora()
	{
		return cuadernoBitacora;
	}

	protected OrigenDatosMem getOrigenDatos()
	{
		return origenDatos;
	}

	public boolean addEventoInicioTransaccion() throws ExceptionMotor
	{
		try
		{
			contadorTransacciones++;
			cuadernoBitacora.add(new TipoEventoTransaccion(TipoEventoTransaccion.TRAN_BEGIN, contadorTransacciones));

			return (true);
		}
		catch (Exception ex)
		{
			throw new ExceptionMotor(ex);
		}
	}

	public boolean addEventoCommitTransaccion() throws ExceptionMotor
	{
		try
		{
			if (contadorTransacciones == 0)
				throw new ExceptionMotor("No hay transacciones activas!!!");

			cuadernoBitacora.add(new TipoEventoTransaccion(TipoEventoTransaccion.TRAN_COMMIT, contadorTransacciones));
			contadorTransacciones--;

			// Only the outermost commit empties the log. A nested commit keeps its events so that
			// an enclosing rollback can still undo them.
			if (!enTransaccion())
				cuadernoBitacora.clear();

			return (true);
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
	 * Walks from the root along localizacion, skipping any entry that names the current table.
	 * With enPadre it stops one level short. For example, [root, A=3, B=7] gives A#3 with enPadre
	 * and B#7 below it without. Values must parse as int.
	 */
	protected Tabla colocameEnLocalizacion(List<ITipoDatosCampoValor> localizacion, boolean enPadre)
			throws ExceptionMotor
	{
		try
		{
			Tabla posicionActual = origenDatos.getRaiz();
			int ultimo = localizacion.size();

			if (enPadre)
				ultimo--;

			for (int i = 0; i < ultimo; i++)
			{
				if (!posicionActual.getTabla().equalsIgnoreCase(localizacion.get(i).getNombreCampo()))
				{
					posicionActual = posicionActual.getTablaHija(localizacion.get(i).getNombreCampo(),
							Integer.valueOf(localizacion.get(i).getValor()));
				}
			}

			return (posicionActual);
		}
		catch (Exception ex)
		{
			throw new ExceptionMotor(ex);
		}
	}

	@SuppressWarnings("unchecked")
	public boolean addEventoRollBackTransaccion() throws ExceptionMotor
	{
		try
		{
			if (!enTransaccion())
				throw new ExceptionMotor("No hay transacciones activas!!!");

			// The loop reads this rollback entry first, which sets the counter to 1. Each later
			// commit or rollback raises the counter and each begin lowers it, so the loop stops at
			// the matching begin. For example, with BEGIN, BEGIN, change, COMMIT, change, both
			// changes are undone.
			cuadernoBitacora.add(new TipoEventoTransaccion(TipoEventoTransaccion.TRAN_ROLLBACK, contadorTransacciones));

			// Tenemos que deshacer todo lo bitacoreado
			boolean salir = false;
			int contadorTransaccionesAnidadas = 0;
			List<ITipoDatosCampoValor> localizacion = null;
			Tabla posicionActual = null;

			while ((cuadernoBitacora.size() > 0) && (!salir))
			{
				switch (cuadernoBitacora.get(cuadernoBitacora.size() - 1).getTipoTransaccion())
				{
					case TipoEventoTransaccion.TRAN_BEGIN:
					{
						contadorTransaccionesAnidadas--;

						// Ya hemos borrado incluyendo el BEGIN actual, asi que,
						// dejamos de procesar
						if (contadorTransaccionesAnidadas == 0)
							salir = true;
					}
					break;

					case TipoEventoTransaccion.TRAN_COMMIT:
					case TipoEventoTransaccion.TRAN_ROLLBACK:
					{
						contadorTransaccionesAnidadas++;
					}
					break;

					case TipoEventoTransaccion.TRAN_VALUE_CHANGED:
					{
						localizacion = (List<ITipoDatosCampoValor>) ((Object[]) cuadernoBitacora.get(cuadernoBitacora.size() - 1).getDatos())[0];
						ITablaMotorEntrada partidaAnterior = (ITablaMotorEntrada) ((Object[]) cuadernoBitacora.get(cuadernoBitacora.size() - 1).getDatos())[1];

						posicionActual = colocameEnLocalizacion(localizacion, false);

						// Guardamos la partida que se habia introducido. A field that had no value
						// is taken out of the row again, so that it reads as before.
						if (partidaAnterior.getValor() == null)
							posicionActual.getRegistro().remove(
									FuncionesUtiles.getFuncionesUtiles().dameNombrePartidaSinParentesis(partidaAnterior.getNombreEntrada()));
						else
						{
							posicionActual.establecerPartida(partidaAnterior.getNombreEntrada(), partidaAnterior.getValor()
									.toString());
							// The state is kept through its string form and must parse as an int.
							posicionActual.establecerEstado(partidaAnterior.getNombreEntrada(),
									Integer.valueOf(partidaAnterior.getEstado().toString()));
						}

						posicionActual = null;
						localizacion = null;
					}
					break;

					case TipoEventoTransaccion.TRAN_ADDED_RECORD:
					{
						localizacion = (List<ITipoDatosCampoValor>) cuadernoBitacora.get(cuadernoBitacora.size() - 1).getDatos();

						posicionActual = colocameEnLocalizacion(localizacion, true);
						// Undoes an insert by deleting the child named by the last level, whose
						// value holds the new id.
						posicionActual.borrarTablaHija(localizacion.get(localizacion.size() - 1).getNombreCampo(),
								Integer.valueOf(localizacion.get(localizacion.size() - 1).getValor()));

						posicionActual = null;
						localizacion = null;
					}
					break;

					case TipoEventoTransaccion.TRAN_DELETED_RECORD:
					{
						localizacion = (List<ITipoDatosCampoValor>) ((Object[]) cuadernoBitacora.get(cuadernoBitacora.size() - 1).getDatos())[0];
						Tabla respaldo = (Tabla) ((Object[]) cuadernoBitacora.get(cuadernoBitacora.size() - 1).getDatos())[1];

						posicionActual = colocameEnLocalizacion(localizacion, true);
						// Reinserts the copy taken before the delete, under its original key.
						posicionActual.addTablaHija(respaldo,
								Integer.valueOf(localizacion.get(localizacion.size() - 1).getValor()));

						posicionActual = null;
						localizacion = null;
					}
					break;
				}

				// Removal comes after the undo, so the matching begin is dropped as well. An empty
				// log also ends the loop.
				cuadernoBitacora.remove(cuadernoBitacora.size() - 1);
			}

			contadorTransacciones--;

			return (true);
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
	 * Logs the entry that a rollback restores, so it must be called with the value before the
	 * change. Outside a transaction nothing is logged and true is returned, as for inserts and
	 * deletes.
	 */
	public boolean addEventoValueChanged(ITablaMotor tab, ITablaMotorEntrada partida) throws ExceptionMotor
	{
		try
		{
			// NOTA IMPORTANTE: Si no estamos en una transaccion, NO debemos
			// reportarlo (dejamos el valor como estaba). Esto lo digo, porque
			// puede ser que, de primeras, no haya transaccion en marcha y,
			// sin embargo, haya datos correctamente introducidos en la
			// estructura
			if (!enTransaccion())
				return (true);

			// Como poseo los datos en formato de array, tendre que clonarlo y
			// guardarlo de una forma coherente
			cuadernoBitacora.add(new TipoEventoTransaccion(TipoEventoTransaccion.TRAN_VALUE_CHANGED,
					new Object[] { ((ArrayList<ITipoDatosCampoValor>) tab.getLocalizacion()).clone(), partida.clone() }));

			return (true);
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

	@SuppressWarnings("unchecked")
	public boolean addEventoAddedRecord(ITablaMotor tab, long id) throws ExceptionMotor
	{
		try
		{
			if (!enTransaccion())
				return (true);

			// The last level's value is set to the new id so that a rollback can find and delete
			// that record.
			List<ITipoDatosCampoValor> localizacion = (List<ITipoDatosCampoValor>) ((ArrayList<ITipoDatosCampoValor>) tab.getLocalizacion()).clone();
			// Establecemos el 'id' en el nivel de altura, justo del registro
			// recien insertado (nos apoyamos en la dimension del vector que
			// contiene toda esta información)
			localizacion.get(localizacion.size() - 1).setValor(String.valueOf(id));

			cuadernoBitacora.add(new TipoEventoTransaccion(TipoEventoTransaccion.TRAN_ADDED_RECORD, localizacion));

			return (true);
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

	@SuppressWarnings("unchecked")
	public boolean addEventoDeletedRecord(ITablaMotor tab) throws ExceptionMotor
	{
		try
		{
			if (!enTransaccion())
				return (true);

			List<ITipoDatosCampoValor> localizacion = (List<ITipoDatosCampoValor>) ((ArrayList<ITipoDatosCampoValor>) tab.getLocalizacion()).clone();

			// Debo clonar internamente este FORMATO DE LOCALIZACION cuyo
			// objetivo es apuntar a la TABLA FISICA involucrada en este
			// momento en la operación
			Tabla posicionActual = colocameEnLocalizacion(localizacion, true);
			// Must run before the record is removed, while the child still exists. This copy is
			// what a rollback reinserts.
			Tabla clon = posicionActual.getTablaHija(tab.getNombre(), tab.getClaveActiva()).clone();
			cuadernoBitacora.add(new TipoEventoTransaccion(TipoEventoTransaccion.TRAN_DELETED_RECORD, new Object[] {
					localizacion, clon }));

			return (true);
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

	public boolean enTransaccion()
	{
		return (contadorTransacciones > 0);
	}
}
