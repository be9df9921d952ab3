/*
 * Builds a fresh engine setup for each test: a three-level configuration with typed FACTURA
 * entries, a session over it, the data source created through getInstancia, and one cursor per
 * table chained to its parent. Tests load a tree with con, move cursors by their 1-based active
 * key, and take the whole tree back as text with xml.
 */
package es.selbezo.pftw.mtrc.origenDatos.mem;

import es.selbezo.pftw.mtrc.configuracion.RegEntrada;
import es.selbezo.pftw.mtrc.utilidades.FuncionesUtiles;
import es.selbezo.pftw.simulado.GestorConfiguracionSimulado;
import es.selbezo.pftw.simulado.ModeloSimulado;
import es.selbezo.pftw.simulado.SesionSimulada;
import es.selbezo.pftw.simulado.TablaMotorSimulada;

import java.io.StringReader;
import java.io.StringWriter;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;

/**
 * Plays the engine for the tests, through the stand-in in stubs/: configuration DECL > FACTURA >
 * LINEA, a session, the data source created as the engine does, and a cursor per table.
 */
class MotorPrueba
{
	/** Root DECL, two FACTURA rows (NUMERO 7 and 8), one LINEA under each. */
	static final String ARBOL = "<DECL><NIF>B1</NIF>"
			+ "<FACTURA><NUMERO>7</NUMERO><LINEA><CONCEPTO>a7</CONCEPTO></LINEA></FACTURA>"
			+ "<FACTURA NUMERO=\"8\"><LINEA><CONCEPTO>a8</CONCEPTO></LINEA></FACTURA></DECL>";

	final GestorConfiguracionSimulado gc = new GestorConfiguracionSimulado();
	final SesionSimulada sesion;
	final OrigenDatosMem origen;
	final TablaMotorSimulada decl;
	final TablaMotorSimulada factura;
	final TablaMotorSimulada linea;

	MotorPrueba() throws Exception
	{
		// Level 0 makes DECL the root that the data source builds when it is opened with no
		// document.
		gc.añadeTabla("DECL", 0).añadeTabla("FACTURA", 1).añadeTabla("LINEA", 2);
		gc.añadeEntrada("NIF", "DECL", "TEXTO", "");
		gc.añadeEntrada("NUMERO", "FACTURA", "ENTERO", "0");
		// IMPORTE allows 3 integer digits and 2 decimals, so 999.99 at most; TOTAL allows 2
		// integer digits, so 99 fits and 100 overflows.
		RegEntrada importe = gc.añadeEntrada("IMPORTE", "FACTURA", "DOBLE", "0");
		importe.setPropiedad("LONGITUD", "3");
		importe.setNumDecimales(2);
		gc.añadeEntrada("TOTAL", "FACTURA", "BIGDECIMAL", "0").setPropiedad("NUMEROENTEROS", "2");
		gc.añadeEntrada("PAGADA", "FACTURA", "LOGICO", "false");
		gc.añadeEntrada("CONCEPTO", "LINEA", "TEXTO", "");
		sesion = new SesionSimulada(new ModeloSimulado(gc));
		// getInstancia calls init with the session array, so the data source is bound to this
		// session as it is created.
		origen = (OrigenDatosMem) FuncionesUtiles.getFuncionesUtiles().getInstancia(OrigenDatosMem.class,
				new Object[] { sesion });
		// Persistencia.obtener reads the tree through the session, so the session must point back
		// to this data source.
		sesion.setOrigenDeDatos(origen);
		// Each cursor is built on the cursor one level up, with null for DECL.
		decl = new TablaMotorSimulada("DECL", null, origen);
		factura = new TablaMotorSimulada("FACTURA", decl, origen);
		linea = new TablaMotorSimulada("LINEA", factura, origen);
	}

	static MotorPrueba con(String xml) throws Exception
	{
		MotorPrueba m = new MotorPrueba();
		m.origen.abrirAlmacenamiento(xml == null ? null : documento(xml));
		return m;
	}

	static Document documento(String xml) throws Exception
	{
		return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(xml)));
	}

	/** The tree as Persistencia.obtener writes it, as text. */
	String xml() throws Exception
	{
		Transformer t = TransformerFactory.newInstance().newTransformer();
		t.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
		StringWriter sw = new StringWriter();
		t.transform(new DOMSource((Document) sesion.getModelo().getPersistenciaObj().obtener(sesion)), new StreamResult(sw));
		return sw.toString();
	}

	/** A field of the FACTURA row at a 1-based position. */
	String numero(int posicion) throws Exception
	{
		// Moves the shared FACTURA cursor, so later calls on factura, and on linea below it, see
		// this row.
		factura.setClaveActiva(posicion);
		return origen.obtenerPartidaString(factura, "NUMERO");
	}
}
