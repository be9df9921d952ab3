/*
 * Holds one in-memory record as a tree: a map of field entries keyed by field name, and a map of
 * named child groups, each an ordered list of child records. init fills the fields with typed
 * initial values read from the data source's configuration, so the data source must be among its
 * parameters. The setters check that a field belongs to this table and, for numeric fields, that
 * the value fits the configured digits. The getters fall back to configuration defaults for fields
 * never set. Child positions in the public methods here are 1-based and are shifted to the 0-based
 * positions TipoHijoTabla uses.
 */
package es.selbezo.pftw.mtrc.origenDatos.mem;

import es.selbezo.pftw.mtrc.IAop;
import es.selbezo.pftw.mtrc.configuracion.RegEntrada;
import es.selbezo.pftw.mtrc.origenDatos.IOrigenDatos;
import es.selbezo.pftw.mtrc.utilidades.FuncionesUtiles;
import es.selbezo.pftw.mtrp.configuracion.IRegEntrada;
import es.selbezo.pftw.mtrp.excepciones.ExceptionMotor;
import es.selbezo.pftw.mtrp.puente.ITablaMotorEntrada;

import java.io.Serializable;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class Tabla implements Serializable, IAop {
    
    private static final long serialVersionUID = 1L;
        
    /**
     * Field entries keyed by field name without parentheses; holds only the fields that init
     * created or that a setter has written.
     */
    private Map<String, ITablaMotorEntrada>        registro       = null;
    private String                                 tabla          = "";
    /**
     * Child groups keyed by table name; hasTabla, getTablaHija, recordCount and borrarTablaHija
     * look names up upper-cased, so they do not find a group stored under a lower-case key.
     */
    private Map<String, TipoHijoTabla>             tablasHijas    = null;
    private IOrigenDatos                           io             = null;

    /**
     * Parameters are matched by type, so their order does not matter, and the last String wins as
     * the table name. getIo() is used right after the loop, so without an IOrigenDatos the call
     * fails and is rethrown as ExceptionMotor.
     */
    public void init(Object[] parametros) throws ExceptionMotor
    {
        try
        {
            for (Object object : parametros)
            {
                if (object instanceof IOrigenDatos)
                    io = (IOrigenDatos)object;
                else if (object instanceof String)
                    tabla = object.toString();
            }
            // init always starts with an empty child map, dropping any children already held.
            tablasHijas = new HashMap<String, TipoHijoTabla>();

            Map<String, ITablaMotorEntrada>        rg = new HashMap<String, ITablaMotorEntrada>();
            List<String>                           listaCampos = getIo().getGestorConfiguracion().getCamposDeTabla(tabla);

            IRegEntrada                                regEnt = null;
            String                                     tipoDato = "";
            String                                     nombreCampo = "";

            if (listaCampos!=null){
                for (int i = 0; i < listaCampos.size(); i++)
                {
                    nombreCampo = listaCampos.get(i).toString();
                    if (nombreCampo != null){
                        regEnt = getIo().getGestorConfiguracion().getEntrada(nombreCampo);
                        // A null configuration entry here makes this call throw a
                        // NullPointerException, which surfaces as ExceptionMotor.
                        tipoDato = regEnt.getTipoDato();
                        // The initial value string is converted by type name, ignoring case:
                        // ENTERO to Integer, DOBLE to Double, LOGICO to Boolean, while BIGDECIMAL
                        // and any other type keep the string. A non-numeric initial value for
                        // ENTERO or DOBLE throws NumberFormatException, rethrown as
                        // ExceptionMotor.
                        if(tipoDato.equalsIgnoreCase("ENTERO")){
                            rg.put(nombreCampo,new es.selbezo.pftw.mtrc.puente.TablaMotorEntrada( nombreCampo, Integer.valueOf(regEnt.getValorInicial()), regEnt.getEstadoInicial()+""));
                        }else if(tipoDato.equalsIgnoreCase("DOBLE")){
                            rg.put(nombreCampo,new es.selbezo.pftw.mtrc.puente.TablaMotorEntrada( nombreCampo, Double.valueOf(regEnt.getValorInicial()), regEnt.getEstadoInicial()+""));
                        }else if(tipoDato.equalsIgnoreCase("BIGDECIMAL")){
                            rg.put(nombreCampo,new es.selbezo.pftw.mtrc.puente.TablaMotorEntrada( nombreCampo, regEnt.getValorInicial(), regEnt.getEstadoInicial()+""));
                        }else if(tipoDato.equalsIgnoreCase("LOGICO")){
                            rg.put(nombreCampo,new es.selbezo.pftw.mtrc.puente.TablaMotorEntrada( nombreCampo, Boolean.valueOf(regEnt.getValorInicial()), regEnt.getEstadoInicial()+""));
                        }else{
                            rg.put(nombreCampo,new es.selbezo.pftw.mtrc.puente.TablaMotorEntrada( nombreCampo, regEnt.getValorInicial(), regEnt.getEstadoInicial()+""));
                        }
                        regEnt=null;
                    }
                }
            }
            regEnt=null;
            // The map is built in full before it is assigned, so a failure part-way through leaves
            // the previous registro in place.
            registro = rg;
            rg=null;
        }
        catch (ExceptionMotor ex) { throw ex; }
        catch (Exception ex) { throw new ExceptionMotor(ex); }
    }

    @Override 
    public void dispose() throws ExceptionMotor {
        registro       = null;
        tablasHijas    = null;
        io             = null;
    }

    public Tabla() {}

    /**
     * Used by clone; setIo runs while tablasHijas is still null, so only io is set, and registro
     * and tablasHijas stay null until they are set explicitly.
     */
    protected Tabla( IOrigenDatos io, String nombre ) 
    {
        setIo(io);
        tabla    = nombre;
    }

    public String getTabla()
    {
        return tabla;
    }

    public boolean hasTabla( String tablaHija )
    {
        if (getTablasHijas()==null) return false;
        return getTablasHijas().containsKey(tablaHija.toUpperCase());
    }

    /**
     * indice is 1-based: indice 1 returns the first record, and 0 or a value past the count
     * returns null because getItem swallows the index error.
     */
    public Tabla getTablaHija( String tablaHija, long indice)
    {
        if (!hasTabla(tablaHija)) return null;

        return getTablasHijas().get(tablaHija.toUpperCase()).getItem( (int) indice - 1);
    }

    public int recordCount( String tablaHija )
    {
        if (!hasTabla(tablaHija)) return 0;

        return getTablasHijas().get(tablaHija.toUpperCase()).getRecordCount();
    }

    /**
     * Needs a non-null child map, since unlike registro it is not null-checked; the groups
     * themselves are removed, not just emptied.
     */
    public void clear() 
    {
        if (getRegistro()!=null) 
            this.getRegistro().clear();

        this.getTablasHijas().clear();
    }

    /**
     * Clears only the field values and leaves the children intact; always returns true.
     */
    public boolean limpiaRegistro() 
    {
        if (getRegistro()!=null) 
            this.getRegistro().clear();

        return true;
    }

    public void setRegistro(Map<String, ITablaMotorEntrada> registro)
    {
        this.registro = registro;
    }

    public Map<String, ITablaMotorEntrada> getRegistro()
    {
        return registro;
    }

    protected void setTablasHijas(Map<String, TipoHijoTabla> tablasHijas)
    {
        this.tablasHijas = tablasHijas;
    }

    public Map<String, TipoHijoTabla> getTablasHijas()
    {
        return tablasHijas;
    }
    
    /**
     * The configuration is queried with the raw name, and parentheses are stripped only afterwards
     * for the registro key. A field not yet in registro is created from its configuration entry.
     */
    public boolean establecerPartida(String partida, String valor)
            throws ExceptionMotor
    {
        try
        {
        	IRegEntrada ent = getIo().getGestorConfiguracion().getEntrada(partida);

            partida = FuncionesUtiles.getFuncionesUtiles().dameNombrePartidaSinParentesis(partida);

            ITablaMotorEntrada e = registro.get(partida);
            if (e == null)
            {
            	// ID and IDINF get a synthetic ENTERO entry when the configuration has none. Any
            	// other unconfigured name leaves ent null, and the resulting NullPointerException
            	// is rethrown as ExceptionMotor.
            	if ( (ent==null) && (partida.equalsIgnoreCase("ID") || partida.equalsIgnoreCase("IDINF")) ) {
                	ent = new RegEntrada();
                	ent.inicializaRegEntrada(partida, this.getTabla(), "ENTERO", "1");
            	}

            	// Fields of another table are refused before anything is stored.
            	if (!ent.getIdTabla().equalsIgnoreCase(getTabla()))
            		throw new ExceptionMotor("La partida " + partida + " no pertenece a la tabla " + getTabla());

            	e = new es.selbezo.pftw.mtrc.puente.TablaMotorEntrada( partida, ent.getValorInicial(), ent.getEstadoInicial() );
            } 

            // The overflow check runs only for configured numeric fields and only when the data
            // source enables overflow control; a field already in registro that has no
            // configuration entry skips it.
            if ((ent!=null) && (ent.esTipoNumerico())) {
            	String maximo = "";
               	int max = 0;

        		// The digit limit comes from NUMEROENTEROS for BIGDECIMAL, otherwise from LONGITUD
        		// and then NUMEROENTEROS; a missing or unparsable property leaves max at 0, which
        		// disables the check.
        		if(ent.getTipoDato().equalsIgnoreCase("BIGDECIMAL"))
        		{
        			try 
                    {
        				max = Integer.valueOf(ent.getPropiedad("NUMEROENTEROS").toString() );
                    } catch (Exception e2) {}

        		} else
        		{
        			try 
                    {
        				max = Integer.valueOf(ent.getPropiedad("LONGITUD").toString() );
                    } catch (Exception e2) {}

        			if (max==0) {
        				try 
                        {
        					max = Integer.valueOf(ent.getPropiedad("NUMEROENTEROS").toString() );
                        } catch (Exception e2) {}
        			}
        		}

            	if (max!=0) {
            		// For example, max 3 with 2 decimals builds 999.99, so 1000 or -1000 overflow
            		// while 999.99 and -999.99 pass.
            		maximo = FuncionesUtiles.getFuncionesUtiles().rellena("", '9', max );
            		int numeroDecimales = ent.getNumDecimales();
            		if (numeroDecimales>0)
            			maximo += "." + FuncionesUtiles.getFuncionesUtiles().rellena("", '9', numeroDecimales);
            		
            		if (maximo.trim().length() == 0) maximo = "0";
            		if (getIo().isControlOverflow() && FuncionesUtiles.getFuncionesUtiles().mayorQue(valor, (maximo) )) {
            			FuncionesUtiles.getFuncionesUtiles().muestraError("OVERFLOW partida " + partida);
             			throw new ExceptionMotor("OVERFLOW_MOTOR");
            		}
            		if (getIo().isControlOverflow() && FuncionesUtiles.getFuncionesUtiles().menorQue(valor, ("-" + maximo) )) {
            			FuncionesUtiles.getFuncionesUtiles().muestraError("OVERFLOW partida " + partida);
             			throw new ExceptionMotor("OVERFLOW_MOTOR");
            		}
            	}
            }

            // The put is needed for a newly created entry; for an existing one it stores the same
            // object again.
            e.setValor(valor);
            registro.put(partida, e);
            return true;
        }
        catch (ExceptionMotor ex) { throw ex; }
        catch (Exception ex) { throw new ExceptionMotor(ex); }
    }
    
    /**
     * Uses the same lookup as establecerPartida but without the ID/IDINF fallback or the overflow
     * check, so a new field always needs a configuration entry.
     */
    public boolean establecerEstado(String partida, int valor)
            throws ExceptionMotor
    {
        try
        {
            partida = FuncionesUtiles.getFuncionesUtiles().dameNombrePartidaSinParentesis(partida);
            
            ITablaMotorEntrada e = registro.get(partida);
            if (e == null)
            {
                IRegEntrada ent = getIo().getGestorConfiguracion().getEntrada(partida);
                if (!ent.getIdTabla().equalsIgnoreCase(getTabla()))
                    throw new ExceptionMotor("La partida no pertenece a esta tabla");

                e = new es.selbezo.pftw.mtrc.puente.TablaMotorEntrada( partida, ent.getValorInicial(), ent.getEstadoInicial() );    
                ent = null;
            }

            e.setEstado(valor);
            registro.put(partida, e);
            return true;
        }
        catch (ExceptionMotor ex) { throw ex; }
        catch (Exception ex) { throw new ExceptionMotor(ex); }
    }

    /**
     * Reads do not strip parentheses, so the name must match the registro key exactly. An unset
     * field returns its configured initial value without storing it, and an unset ID or IDINF
     * returns -1.
     */
    public String obtenerPartidaString(String partida)
            throws ExceptionMotor
    {
        try
        {
            ITablaMotorEntrada e = registro.get(partida);
            if (e == null)
            {
                if (partida.equalsIgnoreCase("ID") || partida.equalsIgnoreCase("IDINF"))
                	return "-1";

                IRegEntrada ent = getIo().getGestorConfiguracion().getEntrada(partida);
                if (ent == null) throw new ExceptionMotor("Entrada " + partida + " no se encuentra en entradas!!!");

                return ent.getValorInicial();
            }
            return e.getValor().toString();
        }
        catch (ExceptionMotor ex) { throw ex; }
        catch (Exception ex) { throw new ExceptionMotor(ex); }
    }
    
    /**
     * Unset fields return the configured initial state. A stored state is parsed from its string
     * form, so a non-integer state throws and is rethrown as ExceptionMotor.
     */
    public int obtenerEstado(String partida) throws ExceptionMotor
    {
        try
        {
            ITablaMotorEntrada e = registro.get(partida);
            if (e == null)
            {
                IRegEntrada ent = getIo().getGestorConfiguracion().getEntrada(partida);
                if (ent == null) throw new ExceptionMotor("Entrada " + partida + " no se encuentra en entradas!!!");

                return ent.getEstadoInicial();
            }

            return Integer.valueOf(e.getEstado().toString());
        }
        catch (ExceptionMotor ex) { throw ex; }
        catch (Exception ex) { throw new ExceptionMotor(ex); }
    }

    @Override
    public Tabla clone() throws CloneNotSupportedException
    {
        try
        {
            Tabla clon = new Tabla(getIo(),getTabla());
            
            Map<String, TipoHijoTabla> relacionadas = null;            
            TipoHijoTabla           tht       = null;
            Iterator<String>        i         = null;
            String                  tab       = "";
            
            if (getTablasHijas()!=null)
            {
                relacionadas = new HashMap<String, TipoHijoTabla>();
            
                i = getTablasHijas().keySet().iterator();
            
                while( i.hasNext() )
                {
                    tab = i.next();
                    
                    tht = new TipoHijoTabla();
                    tht.init(new Object[] {this.io, tab});
                    
                    // Each clone is added at position j, which equals the current count, so it is
                    // appended and the original order is kept.
                    for (int j=0; j< getTablasHijas().get(tab).getRecordCount() ; j++)
                    {
                        tht.addTablaHija( getTablasHijas().get(tab).getItem( j ).clone(), j);
                    }
                    
                    relacionadas.put(tab, tht);
                    tht = null;
                }
            }
            clon.setTablasHijas(relacionadas);
            
            Map<String, ITablaMotorEntrada> reg = null;            
            ITablaMotorEntrada      t         = null;
            Iterator<ITablaMotorEntrada> i2   = null;

            if (getRegistro()!=null)
            {
                reg = new HashMap<String, ITablaMotorEntrada>();
            
                Collection<ITablaMotorEntrada> col = getRegistro().values();

                i2 = col.iterator();
            
                while( i2.hasNext() )
                {
                    t = i2.next();
                    // Copied entries are keyed by getNombreEntrada rather than by the original map
                    // key.
                    reg.put(t.getNombreEntrada(),t.clone());
                    t=null;
                }
                t=null;
            }
            clon.setRegistro(reg);            
            
            return clon;
        } catch( Exception ex ) {
            FuncionesUtiles.getFuncionesUtiles().muestraError(ex);
            return null;
        }
    }

    @Override
    public String toString()
    {
        return this.getTabla();
    }

    /**
     * Pushes the data source down to every descendant record recursively; the TipoHijoTabla groups
     * keep the io they were created with.
     */
    public void setIo(IOrigenDatos io)
    {
        this.io = io;

        if (getTablasHijas()!=null)
        {
            Iterator<String> i = getTablasHijas().keySet().iterator();
        
            String tab = "";
            while( i.hasNext() )
            {
                tab = i.next();
                for (int j=0; j< getTablasHijas().get(tab).getRecordCount() ; j++)
                {
                        getTablasHijas().get(tab).getItem( j ).setIo(io);
                }
            }
        }
    }

    public IOrigenDatos getIo()
    {
        return io;
    }
    
    /**
     * Creates the group under the upper-cased name on first use, then appends a new empty record.
     * Returns the new count, which is the 1-based position of that record.
     */
    public long addTablaHija( String nTabla ) throws ExceptionMotor
    {
        if (getTablasHijas().get(nTabla.toUpperCase())==null)
        {
            TipoHijoTabla     tht= new TipoHijoTabla();
            tht.init(new Object[] {this.io, nTabla.toUpperCase()});
            
            getTablasHijas().put(nTabla.toUpperCase(), tht);
        }

        return getTablasHijas().get(nTabla.toUpperCase()).addTablaHija();
    }

    /**
     * Unlike the String overload, the group key is the child's name as it stands. pos is 1-based:
     * with 3 records, pos 2 inserts at index 1 and returns 1, while pos 4 or more appends and
     * returns 4.
     */
    public long addTablaHija( Tabla tTabla, long pos ) throws ExceptionMotor
    {
        if (getTablasHijas().get(tTabla.getTabla())==null)
        {
            TipoHijoTabla     tht= new TipoHijoTabla();
            tht.init(new Object[] {this.io, tTabla.getTabla()});

            getTablasHijas().put(tTabla.getTabla(), tht);
        }
        
        return getTablasHijas().get(tTabla.getTabla()).addTablaHija( tTabla, pos - 1);
    }
    
    /**
     * pos is 1-based. A missing group or a pos past the count returns false, while a pos of 0 or
     * less reaches List.remove with a negative index, which throws and is rethrown as
     * ExceptionMotor.
     */
    public boolean borrarTablaHija( String nombreTabla, int pos) throws ExceptionMotor
    {
        if (getTablasHijas().get(nombreTabla.toUpperCase())==null)
        {
            return false;
        }
                
        return getTablasHijas().get(nombreTabla.toUpperCase()).borrarTablaHija(pos - 1);
    }

    /**
     * Counts this record plus every descendant: a record with one group of two childless records
     * gives 1 + 1 + 1 = 3.
     */
    public int getRecordCountTotal() throws ExceptionMotor {
        try {
            int ret = 1; // Registro de esta tabla

            Set<String> s = this.getTablasHijas().keySet();
            Iterator<String> it = s.iterator();

            while (it.hasNext()) {
                String tabla = it.next();

                TipoHijoTabla hijo = this.getTablasHijas().get(tabla);
                for (int i = 0; i < hijo.getRecordCount(); i++) {
                        ret += hijo.getItem(i).getRecordCountTotal();
                }
            }

            return ret;
        }
        catch (ExceptionMotor em) { throw em; }
        catch (Exception e) { throw new ExceptionMotor(e); }
    }
}
