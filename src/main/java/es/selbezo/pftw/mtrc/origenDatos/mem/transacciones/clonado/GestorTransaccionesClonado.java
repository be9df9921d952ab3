package es.selbezo.pftw.mtrc.origenDatos.mem.transacciones.clonado;

import es.selbezo.pftw.mtrc.origenDatos.mem.OrigenDatosMem;
import es.selbezo.pftw.mtrc.origenDatos.mem.Tabla;
import es.selbezo.pftw.mtrc.origenDatos.mem.transacciones.IGestorTransacciones;
import es.selbezo.pftw.mtrc.puente.ITablaMotor;
import es.selbezo.pftw.mtrp.excepciones.ExceptionMotor;
import es.selbezo.pftw.mtrp.puente.ITablaMotorEntrada;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Gestor basado en Guardar arbol de estados y datos a nivel de Raiz para
 * transacciones
 * 
 */
public class GestorTransaccionesClonado implements IGestorTransacciones,
		Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Controlamos cuantos clones del arbol estamos metiendo
	 */
	private int contadorTransacciones = 0;
	/**
	 * Array de Tablas sobre la que iremos almacenando en clonados lo que vaya
	 * entrando en una transaccion de manera que si hay rollback se devuelva
	 * atras y si se hace commit se corte definitivamente en ese punto
	 */
	private List<Tabla> clonedRaiz = new ArrayList<Tabla>();

	/**
	 * Objeto IOrigenDatos origen de los datos interno
	 */
	private OrigenDatosMem origenDatos = null;

	@Override
	public void dispose() throws ExceptionMotor {
		this.clonedRaiz = null;
		this.origenDatos = null;
	}

	public void init(Object[] parametros) throws ExceptionMotor {
		try {
			// parametros[0] must be the OrigenDatosMem. An empty array or another type ends as
			// ExceptionMotor.
			this.origenDatos = (OrigenDatosMem) parametros[0];
		}
		catch (Exception ex) {
			throw new ExceptionMotor(ex);
		}
	}

	/**
	 * Devuelve el Objeto IOrigenDatos origen de los datos interno
	 * 
	 * @return
	 */
	protected OrigenDatosMem getOrigenDatos() {
		return origenDatos;
	}

	/**
	 * Pushes a clone of the current root. contadorTransacciones stays equal to the number of
	 * stored clones, and commit and rollback depend on that.
	 */
	@Override
	public boolean addEventoInicioTransaccion() throws ExceptionMotor {
		try {
			// Sin raiz no hay nada que clonar
			if (this.getOrigenDatos().getRaiz() == null) {
				// No snapshot is pushed and the counter is not raised here, so a matching commit
				// or rollback throws when no other transaction is active.
				return false;
			}
			// Clonado
			this.clonedRaiz.add(this.getOrigenDatos().getRaiz().clone());
			// Error
			if (this.clonedRaiz.size() == 0) {
				throw new ExceptionMotor("No se pudo clonar el Raiz!!!");
			}
			// Un nivel más
			this.contadorTransacciones++;
			return true;
		}
		catch (ExceptionMotor ex) {
			// Rethrown unchanged so it is not wrapped twice.
			throw ex;
		}
		catch (Exception ex) {
			throw new ExceptionMotor(ex);
		}
	}

	@Override
	public boolean addEventoCommitTransaccion() throws ExceptionMotor {
		// Commit only drops the newest snapshot and keeps the current root. If an enclosing
		// transaction later rolls back, these changes are still reverted.
		try {
			// Error!!!
			if (this.contadorTransacciones == 0) {
				throw new ExceptionMotor("No hay transacciones activas!!!");
			}
			// Borrar el último backup
			this.clonedRaiz.remove(this.clonedRaiz.size() - 1);
			// Restar transaccion
			this.contadorTransacciones--;
			return true;
		}
		catch (ExceptionMotor ex) {
			throw ex;
		}
		catch (Exception ex) {
			throw new ExceptionMotor(ex);
		}
	}

	@Override
	public boolean addEventoRollBackTransaccion() throws ExceptionMotor {
		// Rollback makes the newest snapshot object itself the new root and then pops it. Older
		// snapshots stay, so each outer level can still be undone on its own.
		try {
			// Error!!!
			if (this.contadorTransacciones == 0) {
				throw new ExceptionMotor("No hay transacciones activas!!!");
			}
			// Recuperar último backup
			this.getOrigenDatos().setRaiz(
					this.clonedRaiz.get(this.clonedRaiz.size() - 1));
			// Borrar el último clone
			this.clonedRaiz.remove(this.clonedRaiz.size() - 1);
			// Restar transaccion
			this.contadorTransacciones--;
			return true;
		}
		catch (ExceptionMotor ex) {
			throw ex;
		}
		catch (Exception ex) {
			throw new ExceptionMotor(ex);
		}
	}

	/**
	 * The whole root is cloned when a transaction starts, so per-change events need no log and
	 * always report success.
	 */
	@Override
	public boolean addEventoValueChanged(ITablaMotor tab,
			ITablaMotorEntrada partida) throws ExceptionMotor {
		return true;
	}

	@Override
	public boolean addEventoAddedRecord(ITablaMotor tab, long id)
			throws ExceptionMotor {
		return true;
	}

	@Override
	public boolean addEventoDeletedRecord(ITablaMotor tab)
			throws ExceptionMotor {
		return true;
	}

	@Override
	public boolean enTransaccion() {
		return this.contadorTransacciones > 0;
	}
}
