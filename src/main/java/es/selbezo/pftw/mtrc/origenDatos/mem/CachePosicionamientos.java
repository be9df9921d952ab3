/*
 * Keeps a fixed-size ring of key-to-Tabla pairs. añade writes at the cursor and wraps the cursor
 * back to slot 0, overwriting the oldest entry, while getElemento does a linear search over the
 * keys.
 */
package es.selbezo.pftw.mtrc.origenDatos.mem;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CachePosicionamientos implements Serializable {

    private static final long serialVersionUID = 1L;

    protected int     capacity    = 0;
    protected int     siguiente   = 0;

    protected List<String> cacheClaves = new ArrayList<String>();
    protected List<Tabla>  cacheDatos  = new ArrayList<Tabla>();

    public CachePosicionamientos( int capacity )
    {
        this.capacity = capacity;
    }

    public Tabla getElemento(String localizacion)
    {
        int    pos = cacheClaves.indexOf(localizacion);

        if (pos>-1) return cacheDatos.get(pos);

        return null;
    }

    public void añade(String localizacion, Tabla puntero)
    {
        if (cacheClaves.size()<=siguiente)
        {
            cacheClaves.add(null);
            cacheDatos.add(null);
        }
        cacheClaves.set(siguiente, localizacion);
        cacheDatos.set(siguiente, puntero);

        // With capacity 3, inserts land in slots 0, 1, 2, then 0 again; with a capacity of 0 this
        // test never matches, so the lists grow without limit.
        if (siguiente == capacity - 1)
            siguiente = 0;
        else
            siguiente ++; 
    }

}
