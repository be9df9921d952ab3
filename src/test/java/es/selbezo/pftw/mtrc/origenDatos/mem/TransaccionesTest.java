/*
 * Runs each rule against both transaction managers by taking the mode as a parameter, building a
 * fresh MotorPrueba tree for every case so that no state carries over between tests. Each test
 * drives m.origen directly and reads back NUMERO of FACTURA through m.numero, and CONCEPTO of
 * LINEA. The fixture starts with two FACTURA rows whose NUMERO values are 7 and 8, with the
 * concepts a7 and a8 under them.
 */
package es.selbezo.pftw.mtrc.origenDatos.mem;

import static org.junit.jupiter.api.Assertions.*;

import es.selbezo.pftw.mtrp.excepciones.ExceptionMotor;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;
import org.junit.jupiter.params.provider.ValueSource;

/**
 * The rules both transaction managers rest on (mode 1: log, mode 0: cloning), and the caches that
 * must follow a rollback.
 */
class TransaccionesTest
{
	/**
	 * Key 1 is made active so that edits without their own setClaveActiva hit the first row. The
	 * mode is set before any beginTrans, because beginTrans is where an unknown mode is rejected.
	 */
	private static MotorPrueba motor(int modo) throws Exception
	{
		MotorPrueba m = MotorPrueba.con(MotorPrueba.ARBOL);
		m.origen.setModoTransacciones(modo);
		m.factura.setClaveActiva(1);
		return m;
	}

	@ParameterizedTest
	@ValueSource(ints = { 1, 0 })
	void anidadas(int modo) throws Exception
	{
		MotorPrueba m = motor(modo);
		m.origen.beginTrans();
		m.origen.establecerPartida(m.factura, "NUMERO", 1);
		m.origen.beginTrans();
		m.origen.establecerPartida(m.factura, "NUMERO", 2);
		// The inner commit leaves the outer level open, so its NUMERO of 2 can still be undone by
		// the outer rollback.
		m.origen.commitTrans();
		assertTrue(m.origen.inTrans());
		m.origen.rollBack();
		assertEquals("7", m.numero(1), "an outer rollback undoes an inner commit");

		m.origen.beginTrans();
		m.origen.establecerPartida(m.factura, "NUMERO", 1);
		m.origen.beginTrans();
		m.origen.establecerPartida(m.factura, "NUMERO", 2);
		// Only the inner level is undone: NUMERO goes back to 1, the value the outer level set,
		// and not to the original 7.
		m.origen.rollBack();
		assertEquals("1", m.numero(1), "an inner rollback keeps the outer changes");
		m.origen.commitTrans();
		assertFalse(m.origen.inTrans());
		assertEquals("1", m.numero(1));
	}

	@ParameterizedTest
	@ValueSource(ints = { 1, 0 })
	void deshaceAltasYBajasEnSuPosicion(int modo) throws Exception
	{
		MotorPrueba m = motor(modo);
		// The new row gets key 3 and takes NUMERO 9 outside any transaction, so it survives the
		// later rollback.
		m.factura.setClaveActiva(m.origen.anniadirRegistro(m.factura));
		m.origen.establecerPartida(m.factura, "NUMERO", 9);
		m.origen.beginTrans();
		m.factura.setClaveActiva(2);
		// Keys are positions, so deleting row 2 moves row 3 down to 2. The rollback must put the
		// deleted row back at position 2, not at the end, which the 789 order checks.
		m.origen.borrarRegistro(m.factura);
		m.factura.setClaveActiva(m.origen.anniadirRegistro(m.factura));
		m.origen.establecerPartida(m.factura, "NUMERO", 10);
		m.origen.rollBack();
		assertEquals(3, m.origen.recordCount(m.factura));
		assertEquals("789", m.numero(1) + m.numero(2) + m.numero(3));
		m.factura.setClaveActiva(2);
		assertEquals("a8", m.origen.obtenerPartidaString(m.linea, "CONCEPTO"));
	}

	@ParameterizedTest
	@ValueSource(ints = { 1, 0 })
	void deshaceCamposSinValorYRegistrosLimpiados(int modo) throws Exception
	{
		MotorPrueba m = motor(modo);
		// NOTA has no initial value, so in a cleared row it has no value at all.
		m.gc.añadeEntrada("NOTA", "FACTURA", "TEXTO", null);
		m.origen.limpiaRegistro(m.factura);
		m.origen.beginTrans();
		// In the cleared row NOTA has no value, and the rollback must restore that absence, so the
		// read gives null.
		m.origen.establecerPartida(m.factura, "NOTA", "x");
		m.origen.rollBack();
		assertNull(m.origen.obtenerPartidaString(m.factura, "NOTA"));
		m.origen.beginTrans();
		m.origen.establecerEstado(m.factura, "NOTA", 3);
		m.origen.rollBack();
		assertEquals(0, m.origen.obtenerEstado(m.factura, "NOTA"));

		m.factura.setClaveActiva(2);
		m.origen.establecerEstado(m.factura, "NUMERO", 4);
		m.origen.beginTrans();
		// Clearing a whole row inside a transaction is undone as a whole: both NUMERO 8 and the
		// state 4, set before beginTrans, come back.
		m.origen.limpiaRegistro(m.factura);
		m.origen.rollBack();
		assertEquals("8", m.numero(2));
		assertEquals(4, m.origen.obtenerEstado(m.factura, "NUMERO"));
	}

	@ParameterizedTest
	@ValueSource(ints = { 1, 0 })
	void unCambioRechazadoNoImpideDeshacer(int modo) throws Exception
	{
		MotorPrueba m = motor(modo);
		m.origen.beginTrans();
		m.origen.establecerPartida(m.factura, "NUMERO", 1);
		// CONCEPTO belongs to LINEA, so FACTURA refuses it.
		assertThrows(ExceptionMotor.class, () -> m.origen.establecerPartida(m.factura, "CONCEPTO", "x"));
		// Both refused changes must leave nothing logged, so the rollback still ends the
		// transaction and restores 7.
		assertThrows(ExceptionMotor.class, () -> m.origen.establecerEstado(m.factura, "CONCEPTO", 2));
		m.origen.rollBack();
		assertFalse(m.origen.inTrans());
		assertEquals("7", m.numero(1));
	}

	@ParameterizedTest
	@ValueSource(ints = { 1, 0 })
	void altasYBajasFueraDeTransaccionNoSeAnotan(int modo) throws Exception
	{
		MotorPrueba m = motor(modo);
		// Outside a transaction the add and the delete apply at once and are never logged. The
		// empty rollback keeps 2 rows, with the old row 2 (NUMERO 8) now first.
		assertEquals(3, m.origen.anniadirRegistro(m.factura));
		m.factura.setClaveActiva(1);
		assertTrue(m.origen.borrarRegistro(m.factura));
		m.origen.beginTrans();
		m.origen.rollBack();
		assertEquals(2, m.origen.recordCount(m.factura));
		assertEquals("8", m.numero(1));
	}

	@ParameterizedTest
	@ValueSource(ints = { 1, 0 })
	void confirmarODeshacerSinTransaccionFalla(int modo) throws Exception
	{
		MotorPrueba m = motor(modo);
		assertThrows(ExceptionMotor.class, () -> m.origen.commitTrans());
		assertThrows(ExceptionMotor.class, () -> m.origen.rollBack());
	}

	@Test
	void modoDesconocidoFalla() throws Exception
	{
		MotorPrueba m = motor(2);
		ExceptionMotor ex = assertThrows(ExceptionMotor.class, () -> m.origen.beginTrans());
		assertTrue(ex.getMessage().contains("desconocido"));
	}

	@ParameterizedTest
	@CsvSource({ "1,false", "1,true", "0,false", "0,true" })
	void lasCachesSiguenAlRollback(int modo, boolean cache) throws Exception
	{
		MotorPrueba m = motor(modo);
		// Each mode runs with the cache both off and on, so any cached read must agree with the
		// tree after a rollback.
		m.origen.setCacheHabilitada(cache);
		m.origen.beginTrans();
		// Both reads happen inside the transaction, so a cache can hold the shifted rows before
		// the rollback.
		m.origen.borrarRegistro(m.factura);
		assertEquals("8", m.numero(1));
		assertEquals("a8", m.origen.obtenerPartidaString(m.linea, "CONCEPTO", 1));
		m.origen.rollBack();
		assertEquals("a7", m.origen.obtenerPartidaString(m.linea, "CONCEPTO", 1));
		assertEquals("7", m.numero(1));
		// The write goes to the restored row 1, not the row it had shifted onto, so row 2 still
		// reads 8.
		m.origen.establecerPartida(m.factura, "NUMERO", 70);
		assertEquals("8", m.numero(2));

		m.origen.beginTrans();
		m.factura.setClaveActiva(m.origen.anniadirRegistro(m.factura));
		m.origen.establecerPartida(m.factura, "NUMERO", 50);
		m.origen.rollBack();
		// A rolled-back add frees its position, so the next add again gets key 3 and reads 60, not
		// the discarded 50.
		m.factura.setClaveActiva(m.origen.anniadirRegistro(m.factura));
		m.origen.establecerPartida(m.factura, "NUMERO", 60);
		assertEquals("60", m.numero(3));
		assertEquals("60", MotorPrueba.con(m.xml()).numero(3), "the tree holds what the reads say");
	}
}
