/*
 * Checks how establecerPartida sets one FACTURA field: with overflow control on, numeric entries
 * with a digit count refuse values past it with the message OVERFLOW_MOTOR and keep the old value;
 * entries without a count, and any value with control off, are stored; a field of another table
 * and a non-numeric state are refused.
 */
package es.selbezo.pftw.mtrc.origenDatos.mem;

import static org.junit.jupiter.api.Assertions.*;

import es.selbezo.pftw.mtrp.excepciones.ExceptionMotor;

import org.junit.jupiter.api.Test;

/**
 * The rules of setting a field in a row: overflow control, the field's table, its state.
 */
class TablaTest
{
	@Test
	void overflowAlLimiteYJustoPasado() throws Exception
	{
		MotorPrueba m = MotorPrueba.con(MotorPrueba.ARBOL);
		m.origen.setControlOverflow(true);
		// IMPORTE: DOBLE, LONGITUD 3 and 2 decimals, so 999.99 at the most.
		assertTrue(m.origen.establecerPartida(m.factura, "IMPORTE", 999.99));
		assertTrue(m.origen.establecerPartida(m.factura, "IMPORTE", -999.99));
		// 1000 needs four integer digits and -999.991 three decimals, so both exceed LONGITUD 3
		// with 2 decimals; the refused writes leave -999.99 in place.
		assertOverflow(m, "IMPORTE", "1000");
		assertOverflow(m, "IMPORTE", "-999.991");
		assertEquals("-999.99", m.origen.obtenerPartidaString(m.factura, "IMPORTE"));
		// TOTAL: BIGDECIMAL, NUMEROENTEROS 2.
		assertTrue(m.origen.establecerPartida(m.factura, "TOTAL", "99"));
		assertOverflow(m, "TOTAL", "100");
		// NUMERO has no digit count and is not checked.
		assertTrue(m.origen.establecerPartida(m.factura, "NUMERO", 123456));

		// With control off, 1000.0 is stored and reads back as the Double's text.
		m.origen.setControlOverflow(false);
		assertTrue(m.origen.establecerPartida(m.factura, "IMPORTE", 1000.0));
		assertEquals("1000.0", m.origen.obtenerPartidaString(m.factura, "IMPORTE"));
	}

	@Test
	void overflowTambienEnUnRegistroLimpio() throws Exception
	{
		MotorPrueba m = MotorPrueba.con(MotorPrueba.ARBOL);
		m.origen.setControlOverflow(true);
		// The limits also hold on a cleared row, which still reads its initial value 0 after the
		// refused write.
		m.origen.limpiaRegistro(m.factura);
		assertOverflow(m, "IMPORTE", "1000");
		assertEquals("0", m.origen.obtenerPartidaString(m.factura, "IMPORTE"));
	}

	private static void assertOverflow(MotorPrueba m, String campo, String valor)
	{
		ExceptionMotor ex = assertThrows(ExceptionMotor.class, () -> m.origen.establecerPartida(m.factura, campo, valor));
		assertEquals("OVERFLOW_MOTOR", ex.getMessage());
	}

	@Test
	void campoDeOtraTablaFalla() throws Exception
	{
		MotorPrueba m = MotorPrueba.con(MotorPrueba.ARBOL);
		ExceptionMotor ex = assertThrows(ExceptionMotor.class, () -> m.origen.establecerPartida(m.factura, "CONCEPTO", "x"));
		assertTrue(ex.getMessage().contains("no pertenece"));
	}

	@Test
	void estadoNoNumericoFalla() throws Exception
	{
		MotorPrueba m = MotorPrueba.con(MotorPrueba.ARBOL);
		// The failed parse leaves the state at 0.
		assertThrows(NumberFormatException.class, () -> m.origen.establecerEstado(m.factura, "NUMERO", "alto"));
		assertEquals(0, m.origen.obtenerEstado(m.factura, "NUMERO"));
	}
}
