package bo.gob.ine.sice.eh2016.entidades;

/**
 * Identificador abstraído. Un ID puede ser sustentado por una llave primaria o por una llave foránea,
 * o incluso por varios campos.
 *
 */

public abstract class Identificador {
    /**
     * SQL condition that picks the record out by its key fields.
     */
    public abstract String where();
    /**
     * Key values as ints, possibly more than one for a composite key.
     */
    public abstract int[] toArray();
}
