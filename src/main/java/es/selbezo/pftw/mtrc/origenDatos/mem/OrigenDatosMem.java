/*
 * Keeps a tree of Tabla nodes in memory, rooted at raiz, and reads and writes record fields by
 * walking that tree along a location list taken from an ITablaMotor. Each level of the list names
 * a child table and a 1-based position. Storage is filled through the session model's persistence
 * object, from an XML document or from a default one built here. Every change to a field, status
 * or record is reported to a transaction manager. That manager is created lazily according to
 * modoTransaccion and discarded whenever storage is reopened or disposed. The session must be set
 * through init or setSesion before opening storage or reading configuration, because those calls
 * reach the model through it. Two caches speed up reads, one of walked paths and one of sibling
 * lists. Both are dropped whenever the root changes.
 */
package es.selbezo.pftw.mtrc.origenDatos.mem;

import es.selbezo.pftw.mtrc.configuracion.IGestorConfiguracion;
import es.selbezo.pftw.mtrc.excepciones.NotImplementedException;
import es.selbezo.pftw.mtrc.motor.modelo.sesion.ISesion;
import es.selbezo.pftw.mtrc.origenDatos.IOrigenDatos;
import es.selbezo.pftw.mtrc.origenDatos.IPersistencia;
import es.selbezo.pftw.mtrc.origenDatos.mem.transacciones.IGestorTransacciones;
import es.selbezo.pftw.mtrc.origenDatos.mem.transacciones.bitacora.GestorTransaccionesBitacora;
import es.selbezo.pftw.mtrc.origenDatos.mem.transacciones.clonado.GestorTransaccionesClonado;
import es.selbezo.pftw.mtrc.puente.ITablaMotor;
import es.selbezo.pftw.mtrc.puente.TablaMotorEntrada;
import es.selbezo.pftw.mtrc.tipos.TipoDatosCampoValorEx;
import es.selbezo.pftw.mtrc.tipos.TipoDatosRegistro;
import es.selbezo.pftw.mtrc.utilidades.FuncionesUtiles;
import es.selbezo.pftw.mtrp.configuracion.IRegEntrada;
import es.selbezo.pftw.mtrp.configuracion.IRegTabla;
import es.selbezo.pftw.mtrp.excepciones.ExceptionMotor;
import es.selbezo.pftw.mtrp.puente.ITablaMotorEntrada;
import es.selbezo.pftw.mtrp.tipos.ITipoDatosCampoValor;
import es.selbezo.pftw.mtrp.tipos.ITipoDatosCampoValorEx;
import es.selbezo.pftw.mtrp.tipos.ITipoDatosRegistro;

import java.io.ByteArrayInputStream;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.math.BigDecimal;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.xml.sax.InputSource;

/**
 * The session and both caches are transient, so after deserialization they are null. The
 * positioning cache is rebuilt on demand by getCachePosicionamiento, but the session has to be set
 * again by the caller.
 */
public final  class OrigenDatosMem implements IOrigenDatos,Serializable {
    
    private static final long serialVersionUID = 1L;
    
	/**
	 * This flag is only stored and handed back through isControlOverflow. It starts as true.
	 */
	private boolean controlOverflow=true;
    
    private boolean origenDeDatosOrdenadoPorCriterio = false;
    
    /**
     * Created on first use by getGestorTransacciones. dispose and each abrirAlmacenamiento set it
     * back to null, so the next transaction call builds a new manager for the data currently
     * loaded.
     */
    private IGestorTransacciones gestorTransacciones = null;
    
    /**
     * A null root means no storage is open. Replace it only through setRaiz, which also resets
     * both caches.
     */
    private Tabla raiz = null;
    
    private boolean trabajandoConAtributo=false;
    
    /**
     * This mode is read only when the manager is created. Changing it afterwards has no effect
     * until the manager is discarded.
     */
    private int modoTransaccion=1;//POR DEFECTO TRANS POR BITACORA

    
    
    private transient ISesion sesion= null;


   
    /**
     * Maps a location's toString form to the Tabla found for it. It is consulted only while
     * cacheHabilitada is true.
     */
    private transient CachePosicionamientos    cachePosicionamiento=null;
    
    /**
     * It is false by default, so every lookup walks the tree from the root unless a caller enables
     * the cache.
     */
    private boolean cacheHabilitada=false;
    
  /**
   * Stores the location string of the table as the name and that table's list of sibling records
   * as the value. Indexed reads in obtenerPartidaString use it.
   */
  private transient ITipoDatosCampoValorEx    cacheListaRegistrosIndexada=null;

 /**
  *  limpiarCaches
  */
     protected void limpiarCaches() throws ExceptionMotor{
    	 // Only the indexed-list cache is dropped here. Callers that change the tree's shape also
    	 // null cachePosicionamiento themselves.
    	 try{ 
    		 setCacheListaRegistrosIndexada(null);
    	 }catch(Exception ex){
    		 throw new ExceptionMotor(ex);
    	 }
     }

     /**
      *  dispose
    * @throws ExceptionMotor 
      */
     public void dispose() throws ExceptionMotor{
            try{ 
            	// The storage is closed and the caches cleared before the manager is disposed.
            	// After that the session is released as well, so the object needs init or
            	// setSesion before it can be reused.
            	cerrarAlmacenamiento();
            	limpiarCaches();
                if(this.gestorTransacciones!=null){
                    this.gestorTransacciones.dispose();
                    this.gestorTransacciones = null;
                }

                this.cachePosicionamiento = null;
                raiz=null;
                sesion=null;
            }catch(ExceptionMotor em){
            	throw em;
            }catch(Exception ex){
            	throw new ExceptionMotor(ex);
            }
            
    }

     /**
    * @return ISesion
    */
   public ISesion getSesion(){
        return sesion;
    }
    /**
     * 
     *  setSesion
     * 
     * @param sesion
     */
        public void setSesion(ISesion sesion){
            // A new session can carry a different configuration, so the cached sibling list is
            // discarded. Any failure while clearing it is ignored.
            this.sesion = sesion;
        try{ 
        	limpiarCaches();
        }catch(ExceptionMotor em){
        }
    }
/**
 * Devuelve la cache de posicionamientos, creandola si no existe
 * 
 * @return
 */    
    protected CachePosicionamientos getCachePosicionamiento(){
        // The cache is recreated lazily, which also covers the field being null after
        // deserialization.
        if(this.cachePosicionamiento==null)this.cachePosicionamiento = new CachePosicionamientos(5);
        return cachePosicionamiento;
    }
    
/**
 * init
 * nos viene un array de objetos en donde el primer parametro es una sesion.
 * 
 * @param parametros
 * @throws ExceptionMotor 
 * 
 */


public void init(Object[] parametros) throws ExceptionMotor{
    
    try{
       // Only the first element is used and it must be an ISesion. An empty array or an element of
       // another type raises an exception, which is wrapped in ExceptionMotor.
       this.sesion = (ISesion)parametros[0];

    
    }catch(Exception ex){
    
      throw new ExceptionMotor(ex);
    
    }

}
/**
 * crearDeclaracionPorDefecto
 * 
* @return
* @throws ExceptionMotor 
*/
     public Object crearDeclaracionPorDefecto() throws ExceptionMotor{
        
        try{
            // Builds a document holding only an empty element named after the level-0 table, in
            // upper case. For example, table id "expediente" gives <EXPEDIENTE></EXPEDIENTE>.
            IRegTabla regTabla = this.getSesion().getModelo().getGestorConfiguracion().getTablaNivel(0);
            if(regTabla==null)throw new ExceptionMotor("No se han recuperado la tabla de nivel 0.");
            String nombreTablaRaiz = regTabla.getIdTabla();
            if(nombreTablaRaiz==null)throw new ExceptionMotor("No se ha recuperado nombre de la tabla raíz.");   
            String nombreCodificacion = "ISO-8859-1";
            String sDatos = "<?xml version=\"1.0\" encoding=\"iso-8859-1\"?>"+"<"+nombreTablaRaiz.toUpperCase()+"></"+nombreTablaRaiz.toUpperCase()+">";
            // The text is encoded to ISO-8859-1 bytes and read back with the same charset, so the
            // bytes agree with the encoding the declaration states.
            InputSource iso = new org.xml.sax.InputSource(new InputStreamReader (new ByteArrayInputStream(sDatos.getBytes(nombreCodificacion)),Charset.forName(nombreCodificacion)));
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            DocumentBuilder builder = factory.newDocumentBuilder();
            // The parsed DOM document is returned as a plain Object, which is the form
            // abrirAlmacenamiento(Object) accepts as an origin.
            return builder.parse(iso);
        }catch(ExceptionMotor e){
            throw e;
        }catch(Exception ex){
          throw new ExceptionMotor(ex);        
        }
        

        
    }
    
    
  
    /**
    * abrirAlmacenamiento
    * 
    * @return
    */
    public boolean abrirAlmacenamiento(){
        // This overload loads nothing. It clears the list cache, discards the transaction manager
        // and reports whether a root is already present.
        try{ 
        	limpiarCaches();
        }catch(ExceptionMotor em){
        }
        if (this.gestorTransacciones!=null) {
                try{this.gestorTransacciones.dispose();
                }catch(Exception ex){
                    
                }
                this.gestorTransacciones = null;				
        }
    	return this.getRaiz()!=null;
    }

    /**
     * 
     *  abrirAlmacenamiento
     * 
     * @param origen
     * @return
     * @throws ExceptionMotor 
     */
      public boolean abrirAlmacenamiento(Object origen) throws ExceptionMotor{
        try{ 
        	limpiarCaches();
            // A null origin is replaced by the empty default document, so opening without data
            // still yields a root table.
            if(origen==null)origen=this.crearDeclaracionPorDefecto();
            if(origen==null)return this.abrirAlmacenamiento();
            // The old manager is discarded before new data is loaded, so that no transaction state
            // from the previous tree carries over.
            if (this.gestorTransacciones!=null) {
                    try{this.gestorTransacciones.dispose();
                    }catch(Exception ex){
                        
                    }
                    this.gestorTransacciones = null;				
            }
            // The persistence object from the session model fills this source from the origin, and
            // its boolean result becomes the result of the open.
            return this.getPersist().establece(this,this,origen);
        }catch(ExceptionMotor ex){
            throw ex;
        }catch(Exception e){
            throw new ExceptionMotor(e);
        }
        
    }

       
    /*
     * abrirAlmacenamiento
     * 
     * @see es.selbezo.pftw.mtrc.origenDatos.IOrigenDatos#abrirAlmacenamiento(java.lang.Object, java.util.Map)
     */
    public boolean abrirAlmacenamiento(Object origen, Map<String, String> parametrosInicializacion)throws ExceptionMotor{
    	// los parametros de inicializacion no se usan
    	return this.abrirAlmacenamiento(origen);
    }

    @Override
    public IGestorConfiguracion getGestorConfiguracion() throws ExceptionMotor{
        // This needs a session. With none set, the NullPointerException is not caught here.
        return this.getSesion().getModelo().getGestorConfiguracion();
    }

	/**
     * cerrarAlmacenamiento
     * 
     * @return
     */
    public boolean cerrarAlmacenamiento(){
        
        // Clears the existing root before dropping it. setRaiz(null) then resets both caches.
        if(this.getRaiz()!=null)this.getRaiz().clear();
        this.setRaiz(null);
        
        return true;
    }

    /**
     * beginTrans
     * 
    * @return
     * @throws ExceptionMotor 
    */
   public boolean beginTrans() throws ExceptionMotor{
       try{
           // Also creates the transaction manager the first time it is called, using
           // modoTransaccion.
           return this.getGestorTransacciones().addEventoInicioTransaccion();
       }catch(ExceptionMotor ex){
           throw ex;
       }catch(Exception e){
           throw new ExceptionMotor(e);
       }
}

    /**
     * 
     * commitTrans
     *
     * @return
     * @throws ExceptionMotor
     */
    public boolean commitTrans() throws ExceptionMotor{        
        try{

            return this.getGestorTransacciones().addEventoCommitTransaccion();

           
        }catch(ExceptionMotor ex){
            throw ex;
        }catch(Exception e){
            throw new ExceptionMotor(e);
        }

    }

    /**
     * 
     * rollBack
     * @param force
     * @return
     * @throws ExceptionMotor 
     */

    public boolean rollBack(boolean force) throws ExceptionMotor{

        // The force flag is ignored, so this behaves the same as rollBack().
        return this.rollBack();
    }
   

    /**
     * 
     * rollBack
     *
     * @return
     * @throws ExceptionMotor 
     */

    public boolean rollBack() throws ExceptionMotor{
        try{
        	// A failing rollback still passes through the finally block below, so both caches are
        	// reset either way.
        	return this.getGestorTransacciones().addEventoRollBackTransaccion();
        }catch(ExceptionMotor ex){
            throw ex;
        }catch(Exception e){
            throw new ExceptionMotor(e);
        }finally{
            // The log manager undoes in place, without setRaiz, so both caches are dropped here.
            this.cachePosicionamiento=null;
            limpiarCaches();
        }
    }

    /**
     * 
     * comunPosicionarPuntero
     *
     * @param loc
     * @return
     * @throws ExceptionMotor 
     */
    protected Tabla comunPosicionarPuntero(List<ITipoDatosCampoValor>  loc) throws ExceptionMotor {
        try {
            Tabla paraPosicionar = null;
            if(this.isCacheHabilitada()){
                  // The cache key is the list's toString, so two locations with the same string
                  // form share one entry.
                  paraPosicionar = this.getCachePosicionamiento().getElemento(loc.toString());
              if(paraPosicionar!=null)return paraPosicionar;
            }
            // The walk starts at the root. For example, with root RAIZ and location [RAIZ=1,
            // HIJO=2], the first level is skipped and the second descends to the second HIJO
            // child.
            paraPosicionar = this.getRaiz();
            for (int i = 0; i < loc.size(); i++) {

                    // el nivel que coincide con la tabla actual no desciende
                    if (loc.get(i).getNombreCampo().equalsIgnoreCase(paraPosicionar.getTabla()))continue;

                    // A level naming a table that the current node has no children of ends the
                    // lookup with null instead of an exception.
                    if (!paraPosicionar.hasTabla(loc.get(i).getNombreCampo()))  return null;

                    // The level's value is parsed as an int position. A non-numeric value throws
                    // NumberFormatException, which is wrapped in ExceptionMotor by the catch
                    // below.
                    paraPosicionar = paraPosicionar.getTablaHija(loc.get(i)
                                    .getNombreCampo(), Integer.valueOf(loc.get(i)
                                    .getValor()).intValue());
                    // A missing child at position "0" ends the walk at once with null.
                    if(paraPosicionar==null&&loc.get(i).getValor().equalsIgnoreCase("0")) return null;
            }
            // The result is stored under the same string key, so later lookups of that location
            // skip the walk until setRaiz, borrarRegistro or rollBack drops the cache.
            if(this.isCacheHabilitada())  this.getCachePosicionamiento().añade(loc.toString(), paraPosicionar); 
            return paraPosicionar;
        } catch (Exception e) {
            throw new ExceptionMotor(e);
        }
    }

    protected Tabla posicionarPuntero(ITablaMotor tab) throws ExceptionMotor{
        
        // Walks the full location, down to the record itself.
        return this.comunPosicionarPuntero(tab.getLocalizacion());
        
    }
    
    protected Tabla posicionarPunteroEnPadre(ITablaMotor tab) throws ExceptionMotor{
    
        List<ITipoDatosCampoValor>  loc = tab.getLocalizacion();
        // Dropping the last level leaves the path of the parent. An empty location makes remove
        // throw.
        loc.remove(loc.size()-1);
        
        return this.comunPosicionarPuntero(loc);

    }

    /**
     * 
     * anniadirRegistro
     *
     * @param tab
     * @return
     * @throws ExceptionMotor 
     */
    public long anniadirRegistro(ITablaMotor tab) throws ExceptionMotor{

        try{
          // Adding needs the parent node. When it is missing, 0 is returned and nothing is logged.
          Tabla paraPosicionar = this.posicionarPunteroEnPadre(tab);
          if(paraPosicionar==null)return 0;
          // The id returned by the parent for the new child is logged as an added record and
          // handed back to the caller.
          long id = paraPosicionar.addTablaHija(tab.getNombre());
          this.getGestorTransacciones().addEventoAddedRecord(tab,id);
          return id;
        }catch(ExceptionMotor ex){
            throw ex;
        }catch(Exception e){
            throw new ExceptionMotor(e);
        }
    }
    
    /**
     * 
     *  borrarRegistro
     * 
     * @param tab
     * @return
     * @throws ExceptionMotor
     */
    public boolean borrarRegistro(ITablaMotor tab) throws ExceptionMotor{
        try{ 
                limpiarCaches();
            Tabla  paraPosicionar = this.posicionarPunteroEnPadre(tab);
            if(paraPosicionar==null)return false;
           // The deletion is logged while the child still exists, before it is removed from its
           // parent.
           this.getGestorTransacciones().addEventoDeletedRecord(tab);
           // Cached paths could still lead to the removed node, so the positioning cache is
           // discarded.
           this.cachePosicionamiento=null;
            // The active key is cast to int and used as the child's position among siblings with
            // the same name.
            return paraPosicionar.borrarTablaHija(tab.getNombre(),  (int)tab.getClaveActiva());
        }catch(ExceptionMotor ex){
            throw ex;
        }catch(Exception e){
            throw new ExceptionMotor(e);
        }
    }
    
    public boolean limpiaRegistro(ITablaMotor tab) throws ExceptionMotor{
        try{ 
                limpiarCaches();
                
            // A location that resolves to no node ends in a NullPointerException below, which
            // reaches the caller wrapped as ExceptionMotor rather than as false.
            Tabla  paraPosicionar = this.posicionarPuntero(tab);
            // Every field is logged before the row is emptied, so that a rollback restores it.
            if (paraPosicionar.getRegistro()!=null)
                for (ITablaMotorEntrada e : paraPosicionar.getRegistro().values())
                    this.getGestorTransacciones().addEventoValueChanged(tab, e);
           return paraPosicionar.limpiaRegistro();
        }catch(ExceptionMotor ex){
            throw ex;
        }catch(Exception e){
            throw new ExceptionMotor(e);
        }
    }
    
    public long recordCount(ITablaMotor tab) {
        try{
        // The root table always reports one record. Any failure, including having no root, is
        // reported as 0.
        if (tab.getNombre().equalsIgnoreCase(this.getRaiz().getTabla())) {
                            return 1;
        }

        Tabla  paraPosicionar = this.posicionarPunteroEnPadre(tab);
        if(paraPosicionar==null)return  0;
        // Counts the children with this table's name under the located parent.
        return paraPosicionar.recordCount(tab.getNombre());
            
        }catch (Exception ex){
            return 0;
        }
    }

    /**
     * establecerPartida
     */
    public boolean establecerPartida(ITablaMotor tab,String nombrePartida,double valorDouble) throws ExceptionMotor{
         // The double is turned into text with FuncionesUtiles. The int, long and boolean
         // overloads box the value instead, and the Object overload stores its toString, so 5
         // becomes "5" and true becomes "true".
         return this.establecerPartida(tab,nombrePartida,FuncionesUtiles.getFuncionesUtiles().doubleToString(valorDouble));
    }
    /**
    * establecerPartida
    */
   public boolean establecerPartida(ITablaMotor tab,String nombrePartida,int valorInt) throws ExceptionMotor{
        return this.establecerPartida(tab,nombrePartida,Integer.valueOf(valorInt));
    }
   /**
    * establecerPartida
    */
   public boolean establecerPartida(ITablaMotor tab,String nombrePartida,long valorLong) throws ExceptionMotor{
       return this.establecerPartida(tab,nombrePartida,Long.valueOf(valorLong));
   }
   /**
    * establecerPartida
    */
   public boolean establecerPartida(ITablaMotor tab,String nombrePartida,boolean valorBooleano) throws ExceptionMotor{
      return this.establecerPartida(tab,nombrePartida,Boolean.valueOf(valorBooleano));
   }


/**
 * 
 *  establecerPartida
 * 
 * @param tab
 * @param nombrePartida
 * @param valorString
 * @return
 * @throws ExceptionMotor 
 */
  public boolean establecerPartida(ITablaMotor tab,String nombrePartida,String valorString) throws ExceptionMotor{
      try{
          Tabla  paraPosicionar =this.posicionarPuntero(tab);
                if (paraPosicionar == null) {
                
                    return false;
                }
                // ID and IDINF changes are never logged. For other fields, even with no value, the
                // old value and state are captured before being overwritten and logged once the
                // change is accepted.
                TablaMotorEntrada anterior = null;
                if(!nombrePartida.equalsIgnoreCase("ID")&&!nombrePartida.equalsIgnoreCase("IDINF")) 
                       anterior = new TablaMotorEntrada(nombrePartida,paraPosicionar.obtenerPartidaString(nombrePartida),paraPosicionar.obtenerEstado(nombrePartida)); 
                boolean ret = paraPosicionar.establecerPartida(nombrePartida,valorString);
                if(anterior!=null) this.getGestorTransacciones().addEventoValueChanged(tab,anterior);
                return ret;
      }catch(ExceptionMotor ex){
          throw ex;
      }catch(Exception e){
          throw new ExceptionMotor(e);
      }
  }


/**
 * establecerEstado
 * 
 * @param tab
 * @param nombrePartida
 * @param estado
 * @return
 * @throws ExceptionMotor 
 */
  public boolean establecerEstado(ITablaMotor tab,String nombrePartida,int estado) throws ExceptionMotor{
        try{
            Tabla  paraPosicionar =this.posicionarPuntero(tab);
                  if (paraPosicionar == null) {
                             return false;
        }
          // As in establecerPartida, the previous value and state are logged, even when the field
          // has no value, once the change is accepted.
          TablaMotorEntrada anterior = 
                new TablaMotorEntrada(nombrePartida,paraPosicionar.obtenerPartidaString(nombrePartida),paraPosicionar.obtenerEstado(nombrePartida));                 
          boolean ret = paraPosicionar.establecerEstado(nombrePartida, estado);
          this.getGestorTransacciones().addEventoValueChanged(tab, anterior);
          return ret;
        }
        catch(ExceptionMotor ex){
            throw ex;
        }catch(Exception e){
            throw new ExceptionMotor(e);
        }
    }
    /**
     * establecerEstado
     * 
     * @param tab
     * @param nombrePartida
     * @param estado
     * @return
     * @throws ExceptionMotor 
     */
    public boolean establecerEstado(ITablaMotor tab,String nombrePartida,String estado) throws ExceptionMotor{
                // The status text is parsed as an int. A non-numeric value throws
                // NumberFormatException, which is not wrapped here.
                return this.establecerEstado(tab,nombrePartida,Integer.valueOf(estado).intValue());
        }

    /**
     * establecerPartida
     *
     * @param tab
     * @param nombrePartida
     * @param valorObject
     * @return
     * @throws ExceptionMotor 
     */
    public boolean establecerPartida(ITablaMotor tab,String nombrePartida,Object valorObject) throws ExceptionMotor{
        // A null value throws NullPointerException here before any logging happens.
        return this.establecerPartida(tab,nombrePartida,valorObject.toString());
    }
    /**
     * obtenerPartida
     *
     * @param tab
     * @param nombrePartida
     * @return
     * @throws ExceptionMotor 
     */
    public Object obtenerPartida(ITablaMotor tab,String nombrePartida) throws ExceptionMotor{
        // Always returns the field's String value, or null, typed as Object.
        return this.obtenerPartidaString(tab, nombrePartida);
    }

    
    



    /**
     * 
     * 
     * obtenerPartidaString
      *
     * @param tab
     * @param nombrePartida
     * @param index
     * @return
     * @throws ExceptionMotor 
     */
        public String obtenerPartidaString(ITablaMotor tab,String nombrePartida,int index) throws ExceptionMotor {
        try{
            // A positive index is a 1-based position in the list of sibling records with this
            // table's name. For example, index 3 reads list element 2.
            if(index>0){
                // The cached list is reused only while its key equals tab's current location
                // string. Otherwise the parent is located again and the cache is refreshed.
                if( this.getCacheListaRegistrosIndexada()!=null && this.getCacheListaRegistrosIndexada().getNombreCampo().equalsIgnoreCase(tab.getLocalizacion().toString())){
                    return ((List<Tabla>)this.getCacheListaRegistrosIndexada().getValor()).get(index-1).obtenerPartidaString(nombrePartida);
                }
                  Tabla padre = this.posicionarPunteroEnPadre(tab);
                  if(padre.hasTabla(tab.getNombre())){
                      TipoHijoTabla tht = padre.getTablasHijas().get(tab.getNombre());
                      // When the parent has no list or the list is empty, the index is ignored and
                      // the lookup falls through to the location walk below.
                      if(tht.getListaRegistros()!=null&&tht.getListaRegistros().size()>0){
                          this.setCacheListaRegistrosIndexada(new TipoDatosCampoValorEx(tab.getLocalizacion().toString(),tht.getListaRegistros()));
                          return tht.getListaRegistros().get(index-1).obtenerPartidaString(nombrePartida);
                      }
                  }
              }
            // This also serves index 0: the record is found by walking its location, and null is
            // returned when it does not exist.
            Tabla  paraPosicionar =this.posicionarPuntero(tab);
            if(paraPosicionar==null)return null;
            return paraPosicionar.obtenerPartidaString(nombrePartida);
        }catch(ExceptionMotor ex){
            throw ex;
        }catch(Exception e){
            throw new ExceptionMotor(e);
        }
    }
        
    /**
     * 
     *  obtenerPartidaString
     * 
     * @param tab
     * @param nombrePartida
     * @return
     * @throws ExceptionMotor
     */
    public String obtenerPartidaString(ITablaMotor tab,String nombrePartida) throws ExceptionMotor {
          // Index 0 skips the indexed sibling lookup.
          return this.obtenerPartidaString(tab, nombrePartida, 0);
    }
        
        /**
         * obtenerEstado
         *
         * @param tab
         * @param nombrePartida
         * @return
         * @throws ExceptionMotor 
         */
        public int obtenerEstado(ITablaMotor tab, String nombrePartida) throws ExceptionMotor{
        try{
            Tabla  paraPosicionar =this.posicionarPuntero(tab);
                if (paraPosicionar == null) {
                    // -1 signals that the record was not found, as opposed to a stored status.
                    return -1;
            }
            return paraPosicionar.obtenerEstado(nombrePartida);
        }
        catch(ExceptionMotor ex){
            throw ex;
        }catch(Exception e){
            throw new ExceptionMotor(e);
        }
    }

    /**
     * obtenerPartida
     *
     * @param tab
     * @param nombrePartida
     * @return
     */
    public Integer obtenerPartidaInteger(ITablaMotor tab,String nombrePartida){
        try{
                // A null or non-numeric value yields 0 instead of an exception.
                return Integer.valueOf(this.obtenerPartidaString(tab,nombrePartida));
        }catch(Exception ex){
                return 0;
        }
    }
    /**
     * obtenerPartida
     *
     * @param tab
     * @param nombrePartida
     * @return
     * @throws ExceptionMotor 
     */
    public Double obtenerPartidaDouble(ITablaMotor tab,String nombrePartida) throws ExceptionMotor{
    	// A null value throws an exception that is not caught here. A non-numeric value throws
    	// NumberFormatException.
    	return Double.valueOf(this.obtenerPartidaString(tab,nombrePartida));
    }

    /**
     * obtenerPartida
     *
     * @param tab
     * @param nombrePartida
     * @return
     * @throws ExceptionMotor 
     */
    public BigDecimal obtenerPartidaBigDecimal(ITablaMotor tab,String nombrePartida) throws ExceptionMotor{
            // Surrounding spaces are trimmed before parsing. A null value throws
            // NullPointerException.
            return new BigDecimal(this.obtenerPartidaString(tab,nombrePartida).trim());
    }



    /**
     * obtenerPartida
     *
     * @param tab
     * @param nombrePartida
     * @return
     * @throws ExceptionMotor
     */
    public Boolean obtenerPartidaBoolean(ITablaMotor tab,String nombrePartida) throws ExceptionMotor{
        // A null or unrecognised value gives false. Only "true", in any case, gives true.
        return Boolean.valueOf(this.obtenerPartidaString(tab,nombrePartida));
    }

    /**
     * dameIDDeTablaMotor
     *
     * @param tAux
     * @return
     * @throws ExceptionMotor 
     */
    protected long dameIDDeTablaMotor(ITablaMotor tAux) throws ExceptionMotor{

       try{
        // The ID is read through the table engine itself. A null value means 0, and a non-numeric
        // value is wrapped in ExceptionMotor.
        String ret = tAux.obtenerPartidaString("ID");        
                if (ret == null) {
                        return 0L;}
             return Long.valueOf(ret).longValue();
       }catch(ExceptionMotor e){
       	   throw e;
       	}catch(Exception e){
       	   throw new ExceptionMotor(e);
       	}
    }


    /**
     * obtenerTabla
     *
     * @param tAux
     * @return
     * @throws ExceptionMotor 
     */
    public List<List<ITipoDatosRegistro>> obtenerTabla(ITablaMotor tAux) throws ExceptionMotor {

        if(tAux==null)return null;
        
        List<List<ITipoDatosRegistro>> ret = new ArrayList<List<ITipoDatosRegistro>>();
        
            // The caller's active key is saved here and restored in the finally block, because the
            // loop moves tAux over every record.
            long posicion = tAux.getClaveActiva();
            
        try{           
            
            ITipoDatosRegistro registro;
                        
            Map<String,ITablaMotorEntrada> d;
            
            // This uses the engine's own record count. Keys run from 1 to rc, and the unique key
            // is set to 0 before the record's ID is read and stored.
            long rc = tAux.getRecordCount();
                for (int i = 0; i < rc; i++) {
                    
                    List<ITipoDatosRegistro> dato = new ArrayList<ITipoDatosRegistro>();
                    
                    tAux.setClaveActiva(i + 1);
                    
                    tAux.setClaveUnica(0);
                    tAux.setClaveUnica(this.dameIDDeTablaMotor(tAux));

                    d = tAux.getRsDatosReferencia();
                    
                    Set<String> claves = d.keySet();
                    String clave = "";                    
                    Iterator<String> it = claves.iterator();
                    while (it.hasNext()) {
                        clave = it.next();
                        registro = new TipoDatosRegistro(clave);
                        
                        // ID and IDINF are always typed ENTERO. Other fields take their type from
                        // the configuration entry of the same name.
                        if (clave.equalsIgnoreCase("IDINF")||clave.equalsIgnoreCase("ID")) {
                        	registro.setTipoDato("ENTERO");
                        } else {
                        	registro.setTipoDato(this.sesion.getModelo().getGestorConfiguracion().getEntrada(clave).getTipoDato());        
                        }
                        registro.setValor( d.get(clave).getValor());
                            registro.setEstado( d.get(clave).getEstado());
                    
                        dato.add(registro);                       
                    registro = null;
                    }
                    d = null;
                    ret.add(dato);
                    dato=null;
                    
            }
            
            return ret;
            
        } catch (ExceptionMotor ex) {
        	// The table name and parent key are appended to the exception's extra information
        	// before it is rethrown.
        	ex.setInformacionExtra(ex.getInformacionExtra()+ "Tabla "  + tAux.getNombre()+ " idPadre " +  tAux.getClaveSuperior());
             throw ex;
        }
        catch (Exception ex) {
         throw new ExceptionMotor(ex,"Tabla "  + tAux.getNombre()+ " idPadre " +  tAux.getClaveSuperior());
      } finally{
              // The saved position is restored and its ID read again. If that read throws, the
              // exception replaces any exception already in flight.
              tAux.setClaveActiva(posicion);
              tAux.setClaveUnica(0);
          tAux.setClaveUnica(this.dameIDDeTablaMotor(tAux));
      }
    }

    
    /**
     * 
     * obtenerTablaHashMap
     *
     * @param tAux
     * @return
     * @throws ExceptionMotor 
     */
    public List<Map<String,ITablaMotorEntrada> > obtenerTablaHashMap(ITablaMotor tAux) throws ExceptionMotor {
         
         if(tAux==null)return null;
         // The parent key is read once, before the loop, and used in any error message.
         long claveSuperior = tAux.getClaveSuperior();
         List<Map<String,ITablaMotorEntrada> > ret = new ArrayList<Map<String,ITablaMotorEntrada> >();
         
             long posicion = tAux.getClaveActiva();
            
         try{           
                // The count comes from this in-memory tree rather than from tAux, and a failed
                // count gives 0, which leaves the list empty.
                long  numRegistros = this.recordCount(tAux);
                 for (int i = 1; i <= numRegistros; i++) {
                     tAux.setClaveActiva(i);
                     tAux.setClaveUnica(0);
                     tAux.setClaveUnica(this.dameIDDeTablaMotor(tAux));
                     // A record that is missing or has no fields is added as a null entry, so list
                     // positions still match record keys.
                     ret.add(this.obtenerRegistroFiltroEnPosicion(tAux));
                           
                   }
                 
             
                 
             
         } catch (ExceptionMotor ex) {
         	ex.setInformacionExtra(ex.getInformacionExtra()+ "Tabla "  + tAux.getNombre()+ " idPadre " +  claveSuperior);
              throw ex;
         }
         catch (Exception ex) {
          throw new ExceptionMotor(ex,"Tabla "  + tAux.getNombre()+ " idPadre " +  claveSuperior);
       } finally{
               tAux.setClaveActiva(posicion);
               tAux.setClaveUnica(0);
           tAux.setClaveUnica(this.dameIDDeTablaMotor(tAux));
       }
       return ret;
     }


    /**
     * Devuelve el registro de la tabla posicionada, o null si no existe o esta vacio
     */
    protected Map<String,ITablaMotorEntrada> obtenerRegistroDeTabla(ITablaMotor tab) throws ExceptionMotor{

        try{

             Tabla paraPosicionar = this.posicionarPuntero(tab);
                   if (paraPosicionar == null) {
                       return null;
             }
            // A record with no fields is reported as null, the same as a missing one.
            if(paraPosicionar.getRegistro().size()==0)return null; 
            return paraPosicionar.getRegistro();  
        }
        catch(ExceptionMotor ex){
            throw  ex;
        }
        catch(Exception ex){
            throw new ExceptionMotor(ex);
        }


    }

    /**
     * Convierte el valor al tipo de dato configurado para el campo
     */
    protected Object obtenerValorSegunSuTipoDeDatos(String campo,String valor){
        // Converts by configured type: DOBLE to Double, BIGDECIMAL to BigDecimal, LOGICO or Lógico
        // to Boolean, ENTERO to Integer. An empty value takes the field's initial value instead,
        // for example LOGICO with initial "1" gives true.
        try{

            IRegEntrada ent = this.getSesion().getModelo().getGestorConfiguracion().getEntrada(campo);
            String porDefecto = ent.getValorInicial();
            String tipo = ent.getTipoDato();
            if(tipo.equalsIgnoreCase("DOBLE")){
                    if(valor.length()==0){
                            if(porDefecto.length()==0)porDefecto="0";
                             return Double.valueOf(porDefecto);
                    }
                    else{
                                 return Double.valueOf(valor);
                    }
            }
            else if(tipo.equalsIgnoreCase("BIGDECIMAL")){
               // Unlike the other types, an empty BIGDECIMAL gives zero without looking at the
               // initial value.
               return valor.length()==0 ? BigDecimal.ZERO : new BigDecimal(valor);
            }
            else if(tipo.equalsIgnoreCase("LOGICO")||tipo.equalsIgnoreCase("Lógico")){
                    if(valor.length()==0){
                            if(porDefecto.length()==0)porDefecto="false";
                                    if(porDefecto.equalsIgnoreCase("0"))porDefecto="false";
                                    if(porDefecto.equalsIgnoreCase("1"))porDefecto="true";
                                    return Boolean.valueOf(porDefecto);
                    }
                    else {
                                    return Boolean.valueOf(valor);
                    }
            }
            else if(tipo.equalsIgnoreCase("ENTERO")){
                    if(valor.length()==0){
                            if(porDefecto==null||porDefecto.length()==0)porDefecto="0";
                            return Integer.valueOf(porDefecto);
                    }
                    else {
                            return Integer.valueOf(valor);
                    }
            }
            else {
                    // Any other type is returned as the unchanged string. So is the value when
                    // lookup or parsing fails, through the catch below.
                    return valor;
            }
        
        }catch(Exception ex){
                return valor;
        }
        
    }


    /**
     *
     * @param tAux
     * @return
     * @throws ExceptionMotor
     */

	public Map<String,ITablaMotorEntrada> obtenerRegistroFiltroEnPosicion(
			ITablaMotor tAux) throws ExceptionMotor {
		try{
			// A thin wrapper that keeps the interface's checked-exception contract and returns the
			// same map or null.
			return this.obtenerRegistroDeTabla(tAux);
		} catch(ExceptionMotor ex){
			throw ex;
		}catch(Exception ex){
			throw new ExceptionMotor(ex);
		}
	}

	/**
	 * 
	 * inTrans
	 * 
	 * @return
	 * @throws ExceptionMotor 
	 */
	public boolean inTrans() throws ExceptionMotor{
		try{
                 
		    // Asks the manager whether a transaction is open, creating the manager if none exists
		    // yet.
		    return this.getGestorTransacciones().enTransaccion();
                 
                 
		}catch(ExceptionMotor ex){
		    throw ex;
		}catch(Exception ex){
		  throw new ExceptionMotor(ex);
		}
	}
    
    public void setRaiz(Tabla raiz){
        // Any change of root, including to null, drops both caches, because cached paths and lists
        // belong to the old tree.
        this.cachePosicionamiento=null; //CACHE INVALIDA
        this.raiz = raiz;
    try{ 
    	limpiarCaches();
    }catch(ExceptionMotor em){}
    }
    
    public Tabla getRaiz(){
        return this.raiz;
    }

    public Object clona() throws ExceptionMotor{
    	try{
    		  // Returns a clone of the whole tree. With no root, the NullPointerException is
    		  // wrapped in ExceptionMotor.
    		  return this.getRaiz().clone();
    	}catch(Exception ex){
    		throw new ExceptionMotor(ex);
    	}
    }


    public boolean restauraDocumento(Object datos) {
        // The root is first cleared, then replaced by the supplied tree. An argument that is not a
        // Tabla throws ClassCastException, which is not caught.
        this.setRaiz(null);
        this.setRaiz((Tabla)datos);
        datos=null;
        return true;
        
    }
    

    /**
     * The persistence object comes from the session's model, so a session must be set first.
     */
    protected IPersistencia getPersist() throws ExceptionMotor {
        try{
            return this.getSesion().getModelo().getPersistenciaObj();
        }catch(ExceptionMotor ex){
            throw ex;
        }catch(Exception ex){
            throw new ExceptionMotor(ex);
        }
    }


    

    protected void setTrabajandoConAtributo(boolean trabajandoConAtributo){
        this.trabajandoConAtributo = trabajandoConAtributo;
    }

    protected boolean isTrabajandoConAtributo(){
        return this.trabajandoConAtributo;
    }
    
  	
 /**
  * Modo de transacciones:
  *   0 transacciones por clonado
  *   1 transacciones por bitacora
  */
  
  	
  	public void setModoTransacciones(int modoTransaccion){
  		this.modoTransaccion = modoTransaccion;
  	}	

    public int getModoTransacciones() throws ExceptionMotor{
    	return this.modoTransaccion;
    }

    protected IGestorTransacciones getGestorTransacciones() throws ExceptionMotor{
        if(gestorTransacciones ==null){    	
        	// Mode 0 builds a cloning manager and mode 1 a log-based one, each created through
        	// FuncionesUtiles with this source as its only constructor argument. Any other mode
        	// throws.
        	switch(getModoTransacciones()){
	        	case 0:gestorTransacciones= 
                	(IGestorTransacciones)FuncionesUtiles.getFuncionesUtiles().getInstancia(GestorTransaccionesClonado.class,new Object[]{this});
                break;
	        	case 1:gestorTransacciones =
                	(IGestorTransacciones)FuncionesUtiles.getFuncionesUtiles().getInstancia(GestorTransaccionesBitacora.class,new Object[]{this});
                break;
	        	default:
	                throw new ExceptionMotor("Modo("+ getModoTransacciones() +") de transaccion desconocido!!! ");
	            }
        }
        return gestorTransacciones;          
    }

    public Object getPunteroADatos(){
      return this.getRaiz();  
    }
    
	public List<Long> listaIdsTabla(ITablaMotor tab) {
    	  long rc = recordCount(tab);
    	  List<Long> ids = new ArrayList<Long>();
    	  // These ids are positions 1 to rc, not the records' ID fields. A failed count gives an
    	  // empty list.
    	  for(int i=1;i<=rc;i++)ids.add(new Long(i));
    	     return ids;
	}

   public void setOrigenDeDatosOrdenadoPorCriterio(boolean origenDeDatosOrdenadoPorCriterio){
        this.origenDeDatosOrdenadoPorCriterio = origenDeDatosOrdenadoPorCriterio;
    }
   public boolean isOrigenDeDatosOrdenadoPorCriterio(){
        return this.origenDeDatosOrdenadoPorCriterio;
    }

    /**
     * @return the cacheHabilitada
     */
    public boolean isCacheHabilitada() {
        return cacheHabilitada;
    }

    /**
     * @param cacheHabilitada the cacheHabilitada to set
     */
    public void setCacheHabilitada(boolean cacheHabilitada) {
        this.cacheHabilitada = cacheHabilitada;
    }

	/**
	 * Deferred writing is always reported as 0, and the setter below ignores its argument.
	 */
	public int getDifferedWrite() {
		return 0;
	}

	public void setDifferedWrite(int modo) {
		
	}


	   public void setControlOverflow(boolean controlOverflow){
	        this.controlOverflow = controlOverflow;
	    }

	   @Override
	    public boolean isControlOverflow(){
	        return this.controlOverflow;
	    }

	public boolean establecerPartidas(ITablaMotor tab)
			throws ExceptionMotor, NotImplementedException {
		// Bulk field setting is not supported here and always throws.
		throw new NotImplementedException();
	}

	/**
	 * SQL is not supported by this source. ejecutaSQL and ejecutaAccion always throw.
	 */
	public boolean getSopportsSQL() {
		return false;
	}

	public Object ejecutaSQL(String sql) throws ExceptionMotor {
		 throw new ExceptionMotor("Opcion no soportada en este origen de datos!!!!");
	}

	public boolean ejecutaAccion(String sql) throws ExceptionMotor {
		throw new ExceptionMotor("Opcion no soportada en este origen de datos!!!!");
	}

	/**
	 * The root table's id is always 1.
	 */
	public long getIdTablaRaiz() {
		return 1;
	}

	public boolean isCreacionIDUnicoAutomatico() {
		return true;
	}

	/**
	 * The IDINF table cache is always reported as off, and its setter below does nothing.
	 */
	public boolean getTablaIdInfCacheHabilitada() throws ExceptionMotor {
		return false;
	}

	public void setTablaIdInfCacheHabilitada(boolean b) {
		return;
	}

	public int getRecordCountTotal() throws ExceptionMotor {
		// With no root, this throws NullPointerException, which is not caught.
		return getRaiz().getRecordCountTotal() - 1;
	}

	/**
	 * This cache is filled by indexed obtenerPartidaString calls and cleared by limpiarCaches.
	 */
	public ITipoDatosCampoValorEx getCacheListaRegistrosIndexada() {
		return cacheListaRegistrosIndexada;
	}

	public void setCacheListaRegistrosIndexada(
			ITipoDatosCampoValorEx cacheListaRegistrosIndexada) {
		this.cacheListaRegistrosIndexada = cacheListaRegistrosIndexada;
	}

    
}
