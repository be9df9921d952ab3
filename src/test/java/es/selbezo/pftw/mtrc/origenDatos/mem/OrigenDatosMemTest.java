/*
 * Drives the in-memory data source as the engine does: each test builds a fresh MotorPrueba, loads
 * a small tree, positions cursors with setClaveActiva and checks values, counts, states and the
 * XML written back. Positions are 1-based and held by each cursor, so the order of the calls
 * matters.
 */
package es.selbezo.pftw.mtrc.origenDatos.mem;

import static org.junit.jupiter.api.Assertions.*;

import es.selbezo.pftw.mtrc.excepciones.NotImplementedException;
import es.selbezo.pftw.mtrp.excepciones.ExceptionMotor;
import es.selbezo.pftw.mtrp.puente.ITablaMotorEntrada;
import es.selbezo.pftw.mtrp.tipos.ITipoDatosRegistro;
import es.selbezo.pftw.simulado.GestorConfiguracionSimulado;
import es.selbezo.pftw.simulado.ModeloSimulado;
import es.selbezo.pftw.simulado.SesionSimulada;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

/**
 * One test for each operation that the engine calls on OrigenDatosMem, driven as the engine
 * drives it.
 */
class OrigenDatosMemTest
{
	@Test
	void abreDesdeXml() throws Exception
	{
		MotorPrueba m = new MotorPrueba();
		// Fields are read both from child elements, as NIF, and from attributes of the table
		// element, as NUMERO="7"; the ESTADO attribute becomes a field's state, an unconfigured
		// child such as RARO does not make the load fail, and the empty FACTURA still counts as a
		// row, hence 2.
		assertTrue(m.origen.abrirAlmacenamiento(MotorPrueba.documento("<DECL><NIF>B1</NIF><FACTURA NUMERO=\"7\">"
				+ "<IMPORTE ESTADO=\"2\">1.5</IMPORTE><RARO/></FACTURA><FACTURA/></DECL>"), Map.of()));
		assertEquals(2, m.origen.recordCount(m.factura));
		assertEquals("B1", m.origen.obtenerPartidaString(m.decl, "NIF"));
		assertEquals("7", m.numero(1));
		assertEquals("1.5", m.origen.obtenerPartidaString(m.factura, "IMPORTE"));
		assertEquals(2, m.origen.obtenerEstado(m.factura, "IMPORTE"));
	}

	@Test
	void abreVacioYReabre() throws Exception
	{
		// Opening with no document still creates a root row of the level-0 table and no FACTURA
		// rows; the no-argument open then succeeds on it.
		MotorPrueba m = MotorPrueba.con(null);
		assertEquals("DECL", m.origen.getRaiz().getTabla());
		assertEquals(0, m.origen.recordCount(m.factura));
		assertTrue(m.origen.abrirAlmacenamiento());
	}

	@Test
	void escribeXmlYLoRecarga() throws Exception
	{
		String xml = "<DECL><FACTURA><NUMERO ESTADO=\"3\">7</NUMERO></FACTURA></DECL>";
		MotorPrueba m = MotorPrueba.con(xml);
		// The written text keeps the ESTADO attribute, and loading that text and writing it again
		// gives it back unchanged.
		assertEquals(xml, m.xml());
		assertEquals(xml, MotorPrueba.con(m.xml()).xml());
	}

	@Test
	void añadeRegistros() throws Exception
	{
		MotorPrueba m = MotorPrueba.con(MotorPrueba.ARBOL);
		// The new row's 1-based position is returned, 3 after the two loaded rows, and
		// listaIdsTabla then lists positions 1 to 3.
		assertEquals(3, m.origen.anniadirRegistro(m.factura));
		assertEquals(3, m.origen.recordCount(m.factura));
		assertEquals(List.of(1L, 2L, 3L), m.origen.listaIdsTabla(m.factura));
		assertEquals(5, m.origen.getRecordCountTotal());
	}

	@Test
	void borraYLimpiaRegistros() throws Exception
	{
		MotorPrueba m = MotorPrueba.con(MotorPrueba.ARBOL);
		m.factura.setClaveActiva(1);
		// Deleting FACTURA 1 moves the NUMERO 8 row up to position 1.
		assertTrue(m.origen.borrarRegistro(m.factura));
		assertEquals(1, m.origen.recordCount(m.factura));
		assertEquals("8", m.numero(1));
		// After limpiaRegistro the row lookup gives null and NUMERO reads as its configured
		// initial value, 0.
		assertTrue(m.origen.limpiaRegistro(m.factura));
		assertNull(m.origen.obtenerRegistroFiltroEnPosicion(m.factura));
		assertEquals("0", m.numero(1));
	}

	@Test
	void estableceCampos() throws Exception
	{
		MotorPrueba m = MotorPrueba.con(MotorPrueba.ARBOL);
		m.origen.establecerPartida(m.decl, "NIF", "X1");
		// Integer, Long, Double, Boolean and BigDecimal values are all accepted and read back as
		// plain text, e.g. 12.5 as "12.5" and true as "true".
		m.origen.establecerPartida(m.factura, "NUMERO", 5);
		assertEquals("5", m.numero(1));
		m.origen.establecerPartida(m.factura, "NUMERO", 6L);
		m.origen.establecerPartida(m.factura, "IMPORTE", 12.5);
		m.origen.establecerPartida(m.factura, "PAGADA", true);
		m.origen.establecerPartida(m.factura, "TOTAL", (Object) new BigDecimal("3.25"));
		assertEquals("X1", m.origen.obtenerPartidaString(m.decl, "NIF"));
		assertEquals("6", m.numero(1));
		assertEquals("12.5", m.origen.obtenerPartidaString(m.factura, "IMPORTE"));
		assertEquals("true", m.origen.obtenerPartidaString(m.factura, "PAGADA"));
		assertEquals("3.25", m.origen.obtenerPartidaString(m.factura, "TOTAL"));
	}

	@Test
	void estableceYLeeEstado() throws Exception
	{
		MotorPrueba m = MotorPrueba.con(MotorPrueba.ARBOL);
		// A loaded field without ESTADO starts at state 0; the state can then be set as an int or
		// as numeric text.
		assertEquals(0, m.origen.obtenerEstado(m.factura, "NUMERO"));
		m.origen.establecerEstado(m.factura, "NUMERO", 4);
		assertEquals(4, m.origen.obtenerEstado(m.factura, "NUMERO"));
		m.origen.establecerEstado(m.factura, "NUMERO", "5");
		assertEquals(5, m.origen.obtenerEstado(m.factura, "NUMERO"));
	}

	@Test
	void leeCampos() throws Exception
	{
		MotorPrueba m = MotorPrueba.con(MotorPrueba.ARBOL);
		// Values set as text are converted on read by the entry's type: "2.5" to the double 2.5,
		// "10.10" to a BigDecimal that keeps scale 2, and "TRUE" to true despite its case.
		m.origen.establecerPartida(m.factura, "IMPORTE", "2.5");
		m.origen.establecerPartida(m.factura, "TOTAL", "10.10");
		m.origen.establecerPartida(m.factura, "PAGADA", "TRUE");
		assertEquals("7", m.origen.obtenerPartida(m.factura, "NUMERO"));
		assertEquals(7, m.origen.obtenerPartidaInteger(m.factura, "NUMERO"));
		assertEquals(2.5, m.origen.obtenerPartidaDouble(m.factura, "IMPORTE"));
		assertEquals(new BigDecimal("10.10"), m.origen.obtenerPartidaBigDecimal(m.factura, "TOTAL"));
		assertEquals(new BigDecimal("10.10"), m.origen.obtenerValorSegunSuTipoDeDatos("TOTAL", "10.10"));
		assertTrue(m.origen.obtenerPartidaBoolean(m.factura, "PAGADA"));
		// Indexed read of the sibling LINEA rows, under each FACTURA in turn.
		assertEquals("a7", m.origen.obtenerPartidaString(m.linea, "CONCEPTO", 1));
		m.factura.setClaveActiva(2);
		assertEquals("a8", m.origen.obtenerPartidaString(m.linea, "CONCEPTO", 1));
	}

	@Test
	void leeTablaEntera() throws Exception
	{
		MotorPrueba m = MotorPrueba.con(MotorPrueba.ARBOL);
		// The cursor is set to 2 before each whole-table read and checked after, so the reads must
		// leave its active key as found.
		m.factura.setClaveActiva(2);
		List<List<ITipoDatosRegistro>> tabla = m.origen.obtenerTabla(m.factura);
		assertEquals(2, tabla.size());
		ITipoDatosRegistro numero = tabla.get(0).stream().filter(r -> r.getNombreCampo().equals("NUMERO")).findFirst().get();
		assertEquals("ENTERO", numero.getTipoDato());
		assertEquals("7", numero.getValor());
		assertEquals("0", numero.getEstado().toString());
		assertEquals(2, m.factura.getClaveActiva());

		// One map per row, keyed by field name and in position order, so index 1 is the NUMERO 8
		// row.
		List<Map<String, ITablaMotorEntrada>> mapas = m.origen.obtenerTablaHashMap(m.factura);
		assertEquals("8", mapas.get(1).get("NUMERO").getValor());
		assertEquals(2, m.factura.getClaveActiva());
	}

	/**
	 * Runs once for each of the two values given to setModoTransacciones: field and state changes,
	 * an added row and a deleted row must all be undone by rollBack, leaving the same XML, while a
	 * committed change stays.
	 */
	@ParameterizedTest
	@ValueSource(ints = { 1, 0 })
	void transaccionesDeshacenYConfirman(int modo) throws Exception
	{
		MotorPrueba m = MotorPrueba.con(MotorPrueba.ARBOL);
		m.origen.setModoTransacciones(modo);
		String antes = m.xml();
		m.origen.beginTrans();
		assertTrue(m.origen.inTrans());
		m.origen.establecerPartida(m.factura, "NUMERO", 70);
		m.origen.establecerEstado(m.factura, "IMPORTE", 2);
		// The returned position becomes the active key, so the next write goes into the new row.
		m.factura.setClaveActiva(m.origen.anniadirRegistro(m.factura));
		m.origen.establecerPartida(m.factura, "NUMERO", 9);
		m.factura.setClaveActiva(2);
		m.origen.borrarRegistro(m.factura);
		m.origen.rollBack();
		assertFalse(m.origen.inTrans());
		assertEquals(antes, m.xml());

		m.origen.beginTrans();
		m.factura.setClaveActiva(1);
		m.origen.establecerPartida(m.factura, "NUMERO", 70);
		m.origen.commitTrans();
		assertEquals("70", m.numero(1));
	}

	@Test
	void copiaYRestauraElArbol() throws Exception
	{
		MotorPrueba m = MotorPrueba.con(MotorPrueba.ARBOL);
		String antes = m.xml();
		// restauraDocumento installs that very copy as the data pointer, so the edits made after
		// clona are gone from the tree.
		Object copia = m.origen.clona();
		m.origen.establecerPartida(m.factura, "NUMERO", 70);
		m.origen.anniadirRegistro(m.factura);
		assertTrue(m.origen.restauraDocumento(copia));
		assertSame(copia, m.origen.getPunteroADatos());
		assertEquals(antes, m.xml());
	}

	@Test
	void cacheDePosicionamientoDaLoMismo() throws Exception
	{
		// The same reads, writes, delete and add must give identical text with the positioning
		// cache off and on.
		assertEquals(lecturasYEscrituras(false), lecturasYEscrituras(true));
	}

	private String lecturasYEscrituras(boolean cache) throws Exception
	{
		MotorPrueba m = MotorPrueba.con(MotorPrueba.ARBOL);
		m.origen.setCacheHabilitada(cache);
		String lecturas = m.numero(1) + m.numero(2);
		m.origen.establecerPartida(m.factura, "NUMERO", 80);
		m.factura.setClaveActiva(1);
		m.origen.borrarRegistro(m.factura);
		// Reading position 1 and its LINEA after the delete checks that any cached position
		// follows the renumbering.
		lecturas += m.numero(1) + m.origen.obtenerPartidaString(m.linea, "CONCEPTO");
		m.factura.setClaveActiva(m.origen.anniadirRegistro(m.factura));
		m.origen.establecerPartida(m.factura, "NUMERO", 90);
		return lecturas + m.numero(2) + m.xml();
	}

	@Test
	void sesionYCierre() throws Exception
	{
		MotorPrueba m = MotorPrueba.con(MotorPrueba.ARBOL);
		GestorConfiguracionSimulado otra = new GestorConfiguracionSimulado().añadeTabla("OTRA", 0);
		// Setting another session and opening with no document builds the root from the new
		// configuration, OTRA; after cerrarAlmacenamiento there is no root and the no-argument
		// open fails, and dispose clears the session.
		m.origen.setSesion(new SesionSimulada(new ModeloSimulado(otra)));
		m.origen.abrirAlmacenamiento(null);
		assertEquals("OTRA", m.origen.getRaiz().getTabla());
		assertTrue(m.origen.cerrarAlmacenamiento());
		assertNull(m.origen.getRaiz());
		assertFalse(m.origen.abrirAlmacenamiento());
		m.origen.dispose();
		assertNull(m.origen.getSesion());
	}

	@Test
	void rechazaLoNoSoportado() throws Exception
	{
		MotorPrueba m = MotorPrueba.con(MotorPrueba.ARBOL);
		assertFalse(m.origen.getSopportsSQL());
		// Without SQL support, SQL and actions raise ExceptionMotor, while setting every field of
		// a row at once is not implemented.
		assertThrows(ExceptionMotor.class, () -> m.origen.ejecutaSQL("SELECT 1"));
		assertThrows(ExceptionMotor.class, () -> m.origen.ejecutaAccion("DELETE"));
		assertThrows(NotImplementedException.class, () -> m.origen.establecerPartidas(m.factura));
	}
}
