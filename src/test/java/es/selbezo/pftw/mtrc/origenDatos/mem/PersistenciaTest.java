/*
 * Checks what Persistencia writes back: a field appears when its value or its state differs from
 * the configured initial one, and the written text reloads to the same text and states.
 */
package es.selbezo.pftw.mtrc.origenDatos.mem;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

/**
 * Loading and writing back the tree as XML through xml.Persistencia.
 */
class PersistenciaTest
{
	@Test
	void soloSeEscribeLoQueSeApartaDelInicialYElEstadoSiDifiere() throws Exception
	{
		// IMPORTE 0.00 equals the initial 0 as a number and PAGADA keeps state 0, so neither is
		// written; TOTAL is written only for its state 1.
		MotorPrueba m = MotorPrueba.con("<DECL><FACTURA><IMPORTE>0.00</IMPORTE><PAGADA ESTADO=\"0\">false</PAGADA>"
				+ "<TOTAL ESTADO=\"1\">0</TOTAL></FACTURA></DECL>");
		assertEquals(1, m.origen.obtenerEstado(m.factura, "TOTAL"));
		m.origen.establecerPartida(m.factura, "NUMERO", 7);
		String xml = m.xml();
		assertTrue(xml.contains("<NUMERO>7</NUMERO>") && xml.contains("<TOTAL ESTADO=\"1\">0</TOTAL>"), xml);
		assertFalse(xml.contains("IMPORTE") || xml.contains("PAGADA") || xml.contains("NIF"), xml);
		MotorPrueba recargado = MotorPrueba.con(xml);
		assertEquals(xml, recargado.xml());
		assertEquals(1, recargado.origen.obtenerEstado(recargado.factura, "TOTAL"));
	}

	@Test
	void atributoDeTablaEnMinusculas() throws Exception
	{
		MotorPrueba m = MotorPrueba.con("<DECL><FACTURA numero=\"7\"/></DECL>");
		assertEquals("7", m.numero(1));
		assertEquals("<DECL><FACTURA><NUMERO>7</NUMERO></FACTURA></DECL>", m.xml());
	}
}
