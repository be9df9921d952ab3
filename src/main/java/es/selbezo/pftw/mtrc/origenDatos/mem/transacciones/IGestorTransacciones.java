package es.selbezo.pftw.mtrc.origenDatos.mem.transacciones;

import es.selbezo.pftw.mtrc.IAop;
import es.selbezo.pftw.mtrc.puente.ITablaMotor;
import es.selbezo.pftw.mtrp.excepciones.ExceptionMotor;
import es.selbezo.pftw.mtrp.puente.ITablaMotorEntrada;

/**
 * Interfaz de todo gestor de transacciones que se aplica a los datos bajo este
 * tipo de origen
 * 
 */
public interface IGestorTransacciones extends IAop
{
	/**
	 * Opens a transaction. Begins may nest, and each one must be closed by exactly one commit or
	 * rollback.
	 */
	public boolean addEventoInicioTransaccion() throws ExceptionMotor;

	public boolean addEventoCommitTransaccion() throws ExceptionMotor;

	public boolean addEventoRollBackTransaccion() throws ExceptionMotor;

	public boolean addEventoValueChanged(ITablaMotor tab, ITablaMotorEntrada partida) throws ExceptionMotor;

	public boolean addEventoAddedRecord(ITablaMotor tab, long id) throws ExceptionMotor;

	public boolean addEventoDeletedRecord(ITablaMotor tab) throws ExceptionMotor;

	/**
	 * True while some begin has not yet been closed.
	 */
	public boolean enTransaccion();
};
