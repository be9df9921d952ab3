package es.selbezo.pftw.mtrc.origenDatos.mem.xml;

import es.selbezo.pftw.mtrc.configuracion.IGestorConfiguracion;
import es.selbezo.pftw.mtrc.motor.modelo.sesion.ISesion;
import es.selbezo.pftw.mtrc.origenDatos.IOrigenDatos;
import es.selbezo.pftw.mtrc.origenDatos.IPersistencia;
import es.selbezo.pftw.mtrc.origenDatos.mem.OrigenDatosMem;
import es.selbezo.pftw.mtrc.origenDatos.mem.Tabla;
import es.selbezo.pftw.mtrc.origenDatos.mem.TipoHijoTabla;
import es.selbezo.pftw.mtrc.tipos.TipoDatosCampoPersistencia;
import es.selbezo.pftw.mtrc.tipos.TipoDatosCampoValor;
import es.selbezo.pftw.mtrc.utilidades.FuncionesUtiles;
import es.selbezo.pftw.mtrp.configuracion.IRegEntrada;
import es.selbezo.pftw.mtrp.excepciones.ExceptionMotor;
import es.selbezo.pftw.mtrp.puente.ITablaMotorEntrada;
import es.selbezo.pftw.mtrp.tipos.ITipoDatosCampoValor;

import java.io.ByteArrayInputStream;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Clase de persitencia que utiliza XML Como archivo Que el motor cargará en la
 * estructura de datos del origen de datos interno.
 * 
 */
public class Persistencia implements IPersistencia, Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Inicializacion del componente
	 */
	public void init(Object[] parametros) throws ExceptionMotor {
	}

	/**
	 * Disposer del componente
	 */
	public void dispose() throws ExceptionMotor {
	}

	@Override
	public boolean establece(IOrigenDatos objAPersistir, IOrigenDatos io,
			Object datos) throws ExceptionMotor {
		// The root is cleared first so generaArbol takes the first configured table element as the
		// new root. A null document leaves the root null and still counts as success.
		try {
			// Sacar Mem en Persistencia
			OrigenDatosMem objMem = (OrigenDatosMem) objAPersistir;
			// Valor inicial Mem para la Raiz
			objMem.setRaiz(null);
			// Sacar XML en Persistencia
			Document doc = (Document) datos;
			// Retornamos ok
			if (doc == null
					|| generaArbol(doc.getChildNodes(), objMem.getRaiz(), io,
							objMem)) {
				doc = null;
				return true;
			}
			else {
				// Before throwing, the source gets an empty root table named after the configured
				// root, so it is not left holding a partial tree.
				objMem
						.setRaiz((Tabla) FuncionesUtiles
								.getFuncionesUtiles()
								.getInstancia(
										Tabla.class,
										new Object[] {
												FuncionesUtiles
														.getFuncionesUtiles()
														.dameNombreTablaRaiz(
																io
																		.getGestorConfiguracion()),
												io }));
				throw new ExceptionMotor(
						"No se pudo volcar XML sobre estructura");
			}
		}
		catch (ExceptionMotor ex) {
			throw ex;
		}
		catch (Exception ex) {
			throw new ExceptionMotor(ex);
		}
	}

	/**
	 * Genera el arbol de datos para las nuevas copias de las tablas en estado
	 * acordes con el documento XML que nos llegará en y con una Tabla tab con el
	 * primer tag que pertenece el documento.
	 * 
	 * @param listaNodos
	 * @param nActual
	 * @param io
	 * @param objMem
	 * @return
	 * @throws ExceptionMotor
	 */
	protected boolean generaArbol(NodeList listaNodos, Tabla nActual,
			IOrigenDatos io, OrigenDatosMem objMem) throws ExceptionMotor {
		// Elements whose upper-cased name is a configured table become tables, and configured
		// entries become fields of nActual. Other elements with children are walked with the same
		// nActual, so wrapper elements are flattened.
		try {
			// Valor inicial cierto; cualquier nodo del arbol que falle lo
			// deja en falso
			boolean ret = true;
			String elemento = null;
			Tabla paraAtributosTabla = null;
			// Atravesamos comprobando que son tablas...
			for (int i = 0; i < listaNodos.getLength(); i++) {
				elemento = sacaTabla(listaNodos.item(i), io);
				// Once the first table sets nActual, it stays set for the rest of this loop, so
				// later table siblings at this level become its children.
				if (elemento != null) {
					// La primera tabla del XML
					if (nActual == null) {
						// Creamos
						nActual = (Tabla) FuncionesUtiles.getFuncionesUtiles()
								.getInstancia(Tabla.class,
										new Object[] { elemento, io });
						// Guardo
						paraAtributosTabla = nActual;
						// Cambiamos nodo padre
						objMem.setRaiz(nActual);
						// pasamos recursivamente las tablas que contenga
						ret &= generaArbol(listaNodos.item(i).getChildNodes(),
								nActual, io, objMem);
					}
					else {
						// Añado una tabla hija a la tabla actual
						long pos = nActual.addTablaHija(elemento);
						// addTablaHija returns the position of the new record, which is used to
						// reach it both for attributes and for the recursion.
						paraAtributosTabla = nActual.getTablaHija(elemento, pos);
						// pasamos recursivamente las tablas que contenga
						ret &= generaArbol(listaNodos.item(i).getChildNodes(),
								nActual.getTablaHija(elemento, pos), io, objMem);
					}
					// añadimos los campos si los hubiera, comprobando que sean
					// entradas conocidas
					List<ITipoDatosCampoValor> attrs = dameListaAtributos(listaNodos.item(i)
							.getAttributes());
					// A table attribute is stored only when it names a configured entry. Any other
					// attribute just raises a warning.
					for (int j = 0; j < attrs.size(); j++) {
						if (esCampo(attrs.get(j).getNombreCampo(), io)) {
							paraAtributosTabla.establecerPartida(attrs.get(j)
									.getNombreCampo().toUpperCase(), attrs.get(j).getValor());
						}
						else {
							FuncionesUtiles
									.getFuncionesUtiles()
									.muestraAviso(
											"Atributo ("
													+ attrs.get(j)
													+ ") de Tabla "
													+ elemento
													+ " no esperado, ¿posible error?");
						}
					}
					// "YA" le he pasado los campos
					elemento = null;
				}
				else {
					// A lo mejor es Campo
					elemento = listaNodos.item(i).getNodeName().toUpperCase();
				}
				// elemento is null here after a table was handled, which skips the field branch.
				if (elemento != null) {
					// En caso contrario me supongo que es un campo
					TipoDatosCampoPersistencia prop = getCampo(listaNodos.item(i), io);
					// Se ha resuelto como campo
					if (prop.getNombreCampo().length() > 0) {
						boolean retorno = false;
						// A failed set is only reported through muestraError below and never
						// changes ret.
						try {
							retorno = nActual.establecerPartida(prop
									.getNombreCampo(), prop.getValor());
						}
						catch (Exception ex) {
							// Un fallo al establecer se trata como retorno falso
						}
						if (retorno) {
							for (int j = 0; j < prop.getAtributos().size(); j++) {
								// Only an ESTADO attribute, in any case, is applied, and only
								// after the value was set. It must be integer text, or
								// Integer.valueOf throws and the whole load ends in
								// ExceptionMotor.
								if (prop.getAtributos()
										.get(j).getNombreCampo()
										.equalsIgnoreCase("ESTADO")) {
									nActual.establecerEstado(prop
											.getNombreCampo(), Integer
											.valueOf(prop
													.getAtributos().get(j)
													.getValor()));
								}
								else {
									FuncionesUtiles
											.getFuncionesUtiles()
											.muestraAviso(
													"Atributo ("
															+ prop
																	.getAtributos()
																	.get(j)
																	.getNombreCampo()
															+ ") de entrada "
															+ prop
																	.getNombreCampo()
															+ " no esperado, ¿posible error?");
								}
							}
						}
						else {
							FuncionesUtiles.getFuncionesUtiles()
									.muestraError(
											"Error al establecer Partida ("
													+ elemento
													+ "), ¿posible error?");
						}
					}
					// ok puede ser una tabla
					else if (listaNodos.item(i).getChildNodes().getLength() > 0) {
						ret &= generaArbol(listaNodos.item(i).getChildNodes(),
								nActual, io, objMem);
					}
					else {
						FuncionesUtiles.getFuncionesUtiles().muestraAviso(
								elemento
										+ " en XML no es ni tabla ni campo, ¿posible error?");
					}
				}
			}
			return ret;
		}
		catch (ExceptionMotor ex) {
			throw ex;
		}
		catch (Exception ex) {
			throw new ExceptionMotor(ex);
		}
	}

	/**
	 * Dado el nodo saca el valor de la tabla, no sin antes comprobar si es una
	 * tabla o no
	 * 
	 * @param nodo
	 * @param io
	 * @return
	 * @throws ExceptionMotor
	 */
	protected String sacaTabla(Node nodo, IOrigenDatos io)
			throws ExceptionMotor {
		try {
			String valor = nodo.getNodeName().toUpperCase();
			if (io.getGestorConfiguracion().getTabla(valor) == null) {
				return null;
			}
			return valor;
		}
		catch (ExceptionMotor ex) {
			throw ex;
		}
		catch (Exception ex) {
			throw new ExceptionMotor(ex);
		}
	}

	/**
	 * Nos lo comprobamos porque el atributo estado y valor inicial "pueden"
	 * salir como en los campos incondicionalmente
	 * 
	 * @param valor
	 * @param io
	 * @return
	 */
	protected boolean esCampo(String valor, IOrigenDatos io)
			throws ExceptionMotor {
		try {
			return io.getGestorConfiguracion().getEntrada(valor.toUpperCase()) != null;
		}
		catch (ExceptionMotor ex) {
			throw ex;
		}
		catch (Exception ex) {
			throw new ExceptionMotor(ex);
		}
	}

	/**
	 * Dado el Nodo saca el campo o el valor del campo, no sin antes comprobar
	 * si es un campo o no
	 * 
	 * @param nodo
	 * @param io
	 * @return
	 * @throws ExceptionMotor
	 */
	protected TipoDatosCampoPersistencia getCampo(Node nodo, IOrigenDatos io)
			throws ExceptionMotor {
		try {
			String entrada = nodo.getNodeName().toUpperCase();
			TipoDatosCampoPersistencia dato = new TipoDatosCampoPersistencia();

			// Control por si acaso
			if (io.getGestorConfiguracion().getEntrada(entrada) == null) {
				// An empty name tells generaArbol's length check that the node is not a field.
				return new TipoDatosCampoPersistencia();
			}

			// Element nodes have a null node value, so the text is taken from the first child.
			String valor = nodo.getNodeValue();
			if (valor == null) {
				// An element with no children gives item(0) null. The exception is swallowed and
				// the configured initial value is used, so an empty element gets the entry's
				// valorInicial.
				try {
					valor = nodo.getChildNodes().item(0).getNodeValue();
				}
				catch (Exception ex) {
					// XML al estilo original NOMBRE = Valor
				}
			}

			dato.setNombreCampo(nodo.getNodeName().toUpperCase());

			// NOMBRE = Valor Inicial
			if (valor == null) {
				dato.setValor(io.getGestorConfiguracion().getEntrada(entrada)
						.getValorInicial());
			}
			// NOMBRE/VALOR en nodo
			else {
				dato.setValor(valor);
			}

			// ESTADO, sacamos la lista de atributos
			dato.setAtributos(dameListaAtributos(nodo.getAttributes()));
			return dato;

		}
		catch (ExceptionMotor ex) {
			throw ex;
		}
		catch (Exception ex) {
			throw new ExceptionMotor(ex);
		}
	}

	/**
	 * Introducimos en una lista los atributos
	 * 
	 * @param attrs
	 * @return
	 * @throws ExceptionMotor
	 */
	protected List<ITipoDatosCampoValor> dameListaAtributos(NamedNodeMap attrs)
			throws ExceptionMotor {
		try {
			List<ITipoDatosCampoValor> dato = new ArrayList<ITipoDatosCampoValor>();
			for (int i = 0; i < attrs.getLength(); i++) {
				dato.add(new TipoDatosCampoValor(attrs.item(i).getNodeName(),
						attrs.item(i).getNodeValue()));
			}
			return dato;
		}
		catch (Exception ex) {
			throw new ExceptionMotor(ex);
		}
	}

	/**
	 * Serializamos el arbol de la sesion en un XML y devolvemos el Document
	 */
	public Object obtener(ISesion sesion) throws ExceptionMotor {
		try {
			IGestorConfiguracion gc = sesion.getModelo()
					.getGestorConfiguracion();
			OrigenDatosMem mem = ((OrigenDatosMem) sesion.getOrigenDeDatos());
			Document doc = dameXMLVacioParaMotor(FuncionesUtiles
					.getFuncionesUtiles().dameNombreTablaRaiz(gc));
			// The placeholder root element of the empty document is replaced by the tree built
			// from the root table. A null root ends as ExceptionMotor.
			doc
					.replaceChild(creaNodo(gc, mem, doc, mem.getRaiz(), doc
							.getFirstChild()), doc.getFirstChild());
			return doc;
		}
		catch (ExceptionMotor ex) {
			throw ex;
		}
		catch (Exception ex) {
			throw new ExceptionMotor(ex);
		}
	}

	/**
	 * Son valores iguales por tipo
	 * 
	 * @param valor1
	 * @param valor2
	 * @param tipo
	 * @return
	 */
	protected boolean iguales(String valor1, String valor2, String tipo) {
		try {
			// For DOBLE and BIGDECIMAL a blank counts as 0 and values compare as doubles, so "",
			// "0" and "0.00" are equal. Other types compare as text, ignoring case.
			if (tipo.equalsIgnoreCase("DOBLE")
					|| tipo.equalsIgnoreCase("BIGDECIMAL")) {
				if (valor1.trim().length() == 0) {
					valor1 = "0";
				}
				if (valor2.trim().length() == 0) {
					valor2 = "0";
				}
				return Double.parseDouble(valor1) == Double.parseDouble(valor2);
			}
			else {
				return valor1.equalsIgnoreCase(valor2);
			}
		}
		catch (Exception ex) {
			// Si no se puede comparar como numero se compara como texto
			FuncionesUtiles.getFuncionesUtiles().muestraAviso(ex);
			// A value that cannot be parsed as a number falls back to a case-insensitive text
			// compare.
			return valor1.equalsIgnoreCase(valor2);
		}
	}

	/**
	 * Creo una rama en el arbol XML, un nodo
	 * 
	 * @param gc
	 * @param mem
	 * @param doc
	 * @param tab
	 * @param nodoPadre
	 * @return
	 * @throws ExceptionMotor
	 */
	protected Node creaNodo(IGestorConfiguracion gc, OrigenDatosMem mem,
			Document doc, Tabla tab, Node nodoPadre) throws ExceptionMotor {
		try {
			Node nodo = doc.createElement(tab.getTabla());
			IRegEntrada ent = null;
			Set<String> s = tab.getRegistro().keySet();
			ITablaMotorEntrada tme = null;
			Node hijo = null;
			String campo = "";
			for (Iterator<String> it = s.iterator(); it.hasNext();) {
				campo = it.next();
				tme = tab.getRegistro().get(campo);
				// Registry keys may carry parentheses. They are stripped before the configuration
				// lookup and the element name, and ID and IDINF are never written.
				campo = FuncionesUtiles.getFuncionesUtiles()
						.dameNombrePartidaSinParentesis(campo);
				// No metemos el ID
				if (!campo.equalsIgnoreCase("ID")
						&& !campo.equalsIgnoreCase("IDINF")) {
					// An entry still at both its initial value and initial state is left out.
					// ESTADO is written only when the state differs, matching what generaArbol
					// reads back.
					ent = gc.getEntrada(campo);
					// No mostramos la partida que siga con el valor y el
					// estado iniciales
					if (iguales(ent.getValorInicial(), tme.getValor().toString(),
							ent.getTipoDato())
							&& ent.getEstadoInicial() == Integer.parseInt(tme
									.getEstado().toString())) {
						continue;
					}
					hijo = doc.createElement(campo);
					if (ent.getEstadoInicial() != Integer.parseInt(tme.getEstado()
							.toString())) {
						((Element) hijo).setAttribute("ESTADO", tme.getEstado()
								.toString());
					}
					hijo.appendChild(doc.createTextNode(tme.getValor()
							.toString()));
					nodo.appendChild(hijo);
					hijo = null;
				}
			}

			// Recorremos las hijas de esta tabla
			Map<String, TipoHijoTabla> tablasRelacionadas = tab
					.getTablasHijas();
			for (Iterator<String> i = tablasRelacionadas.keySet().iterator(); i
					.hasNext();) {
				// Nombre tabla hija
				String tabNom = i.next();
				// Each record of each child table becomes one nested element, in the order the map
				// iterates.
				for (int j = 0; j < tablasRelacionadas.get(tabNom)
						.getRecordCount(); j++) {
					hijo = creaNodo(gc, mem, doc, tablasRelacionadas.get(tabNom)
							.getItem(j), nodo);
					nodo.appendChild(hijo);
					hijo = null;
				}
			}
			return nodo;
		}
		catch (ExceptionMotor ex) {
			throw ex;
		}
		catch (Exception ex) {
			throw new ExceptionMotor(ex);
		}
	}

	/**
	 * Recupera un XML vacio pero valido para el motor.
	 * 
	 * @param nodoRaiz
	 * @return
	 */
	protected Document dameXMLVacioParaMotor(String nodoRaiz)
			throws ExceptionMotor {
		try {
			String nombreCodificacion = "ISO-8859-1";
			// nodoRaiz is inserted unescaped, so it must be a valid XML element name. The text is
			// encoded and read back as ISO-8859-1, matching the declared encoding.
			String sDatos = "<?xml version=\"1.0\" encoding=\"iso-8859-1\"?><"
					+ nodoRaiz + "></" + nodoRaiz + ">";
			InputSource iso = new InputSource(new InputStreamReader(
					new ByteArrayInputStream(sDatos.getBytes(nombreCodificacion)), Charset
							.forName(nombreCodificacion)));
			DocumentBuilderFactory factory = DocumentBuilderFactory
					.newInstance();
			DocumentBuilder builder = factory.newDocumentBuilder();
			return builder.parse(iso);
		}
		catch (Exception ex) {
			throw new ExceptionMotor(ex);
		}
	}
}
