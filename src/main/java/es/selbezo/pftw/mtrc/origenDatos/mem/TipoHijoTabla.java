/*
 * Holds the ordered list of child records for one child table name, with a counter that rcAdded
 * and rcRemoved keep in step with the list size. Positions here are 0-based; Tabla converts its
 * 1-based positions before calling. init must run first, since it creates the list that the add
 * and remove methods use.
 */
package es.selbezo.pftw.mtrc.origenDatos.mem;

import es.selbezo.pftw.mtrc.IAop;
import es.selbezo.pftw.mtrc.origenDatos.IOrigenDatos;
import es.selbezo.pftw.mtrc.utilidades.FuncionesUtiles;
import es.selbezo.pftw.mtrp.excepciones.ExceptionMotor;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class TipoHijoTabla implements Serializable, IAop {
    
    private static final long serialVersionUID = 1L;

    private String           nombreTabla = "";
    private List<Tabla>      tablasHijas = null;
    /**
     * Kept apart from the list size, so every add or remove must go through rcAdded or rcRemoved
     * to keep the two equal.
     */
    private int              recordCount = 0;
    private IOrigenDatos     io          = null;

    public void init(Object[] parametros) throws ExceptionMotor
    {
        try
        {
            for (Object object : parametros)
            {
                if (object instanceof IOrigenDatos)
                    io = (IOrigenDatos)object;
                else if (object instanceof String)
                    nombreTabla = object.toString();
            }

            tablasHijas = new ArrayList<Tabla>();
            recordCount = 0;
        }
        catch (Exception ex) { throw new ExceptionMotor(ex); }
    }

    @Override public void dispose() throws ExceptionMotor {
        tablasHijas = null;
        io          = null;
    }
    
    public IOrigenDatos getIo()
    {
        return io;
    }

    /**
     * Any out-of-range position, negatives included, returns null instead of throwing.
     */
    public Tabla getItem(int pos)
    {
        try
        {
            return tablasHijas.get(pos);
        } catch (Exception ex)
        {
            return null;
        }
    }

    public List<Tabla> getListaRegistros()
    {
        return tablasHijas;
    }

    public int getRecordCount()
    {
        return recordCount;
    }
    
    protected int rcAdded() throws ExceptionMotor
    {
        try { recordCount++; return getRecordCount();              }  
        catch (Exception ex) { throw new ExceptionMotor(ex);  }
    }

    protected int rcRemoved() throws ExceptionMotor
    {
        try 
        {
            if (getRecordCount()<1) throw new ExceptionMotor("Intentado borrar registro y no existe!!!");
            recordCount--; 
            return getRecordCount();
        }  
        catch (Exception ex) { throw new ExceptionMotor(ex);  }
    }

    /**
     * The new record is built by FuncionesUtiles.getInstancia from the table name and the data
     * source. The returned count is the 1-based position of the appended record, and any failure
     * carries the table name in its message.
     */
    public long addTablaHija() throws ExceptionMotor 
    {
        try
        {
            tablasHijas.add(
            		(Tabla)FuncionesUtiles.getFuncionesUtiles().getInstancia(Tabla.class, new Object[] {nombreTabla, this.getIo()}) );
            return rcAdded();
        }
        catch (ExceptionMotor ex)
        {
            ex.setInformacionExtra(ex.getInformacionExtra() + " Tabla " + this.nombreTabla);
            throw ex;
        }
        catch (Exception ex) { 
            throw new ExceptionMotor(ex,"Tabla " + this.nombreTabla);  
        }
    }

    /**
     * A pos below the count inserts there and returns pos. Otherwise, or when the group is empty,
     * the record is appended whatever pos is, and the new count is returned.
     */
    public long addTablaHija(Tabla tTabla, long pos) throws ExceptionMotor
    {
        try
        {
            if (getRecordCount() > 0) {
           		if (pos < this.getRecordCount()) {
            		tablasHijas.add((int)pos, tTabla);
            		this.rcAdded();
                	return pos;
            	}
            } 

            this.rcAdded();
            tablasHijas.add(tTabla); 
            return this.getRecordCount();
        }
        catch (ExceptionMotor ex) { throw ex; }
        catch (Exception ex) { 
            throw new ExceptionMotor(ex);  
        }
    }
    
    /**
     * Returns false for an empty group or for a pos at or past the count. Removal and decrement
     * happen together, so the list and the counter stay equal.
     */
    public boolean borrarTablaHija(int pos) throws ExceptionMotor
    {
        try
        {
            if (getRecordCount() <= 0 || pos >= this.getRecordCount()) return false;

            tablasHijas.remove(pos);
            this.rcRemoved();
            return true;
        }
        catch (ExceptionMotor ex) { throw ex; }
        catch (Exception ex) { 
            throw new ExceptionMotor(ex);  
        }
    }
}
