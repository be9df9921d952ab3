package es.selbezo.pftw.simulado;

import es.selbezo.pftw.mtrc.configuracion.RegEntrada;
import es.selbezo.pftw.mtrc.origenDatos.mem.OrigenDatosMem;
import es.selbezo.pftw.mtrc.utilidades.FuncionesUtiles;

import java.io.File;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;

/**
 * STAND-IN for the engine (not part of the library): the README's example. It does the engine's
 * part: builds a configuration and a session, creates the data source, opens the XML file named
 * on the command line, adds a row in a committed transaction, changes a field in a rolled-back
 * one, and prints the tree written back.
 */
public class Ejemplo
{
	public static void main(String[] args) throws Exception
	{
		GestorConfiguracionSimulado gc = new GestorConfiguracionSimulado().añadeTabla("DECL", 0).añadeTabla("FACTURA", 1);
		gc.añadeEntrada("NIF", "DECL", "TEXTO", "");
		gc.añadeEntrada("NUMERO", "FACTURA", "ENTERO", "0");
		RegEntrada importe = gc.añadeEntrada("IMPORTE", "FACTURA", "DOBLE", "0");
		importe.setPropiedad("LONGITUD", "5");
		importe.setNumDecimales(2);
		gc.añadeEntrada("PAGADA", "FACTURA", "LOGICO", "false");

		SesionSimulada sesion = new SesionSimulada(new ModeloSimulado(gc));
		OrigenDatosMem origen = (OrigenDatosMem) FuncionesUtiles.getFuncionesUtiles().getInstancia(OrigenDatosMem.class,
				new Object[] { sesion });
		sesion.setOrigenDeDatos(origen);

		Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File(args[0]));
		origen.abrirAlmacenamiento(doc);

		TablaMotorSimulada decl = new TablaMotorSimulada("DECL", null, origen);
		TablaMotorSimulada factura = new TablaMotorSimulada("FACTURA", decl, origen);

		origen.beginTrans();
		factura.setClaveActiva(origen.anniadirRegistro(factura));
		origen.establecerPartida(factura, "NUMERO", 2);
		origen.establecerPartida(factura, "IMPORTE", 99.95);
		origen.establecerPartida(factura, "PAGADA", true);
		origen.commitTrans();

		origen.beginTrans();
		factura.setClaveActiva(1);
		origen.establecerPartida(factura, "IMPORTE", 1.0);
		origen.rollBack();

		Transformer t = TransformerFactory.newInstance().newTransformer();
		t.setOutputProperty(OutputKeys.INDENT, "yes");
		t.transform(new DOMSource((Document) sesion.getModelo().getPersistenciaObj().obtener(sesion)),
				new StreamResult(System.out));
		System.out.println();
		origen.dispose();
	}
}
