/*
 * Two-part informant key, with the same where/toArray contract as IdEncuesta.
 */
package bo.gob.ine.sice.eh2016.entidades;

/**
 * Llave de un informante; correlativo 0 quiere decir "ninguno" o "nuevo".
 */
public class IdInformante extends Identificador {
    public int id_asignacion;
    public int correlativo;

    public IdInformante(int id_asignacion, int correlativo) {
        this.id_asignacion = id_asignacion;
        this.correlativo = correlativo;
    }

    /**
     * Expects at least two values, in the order toArray returns them.
     */
    public IdInformante(int[] values) {
        this(values[0], values[1]);
    }

    @Override
    public String where() {
        // Example: assignment 12, correlativo 3 gives "id_asignacion = 12 AND correlativo = 3".
        return "id_asignacion = " + id_asignacion + " AND correlativo = " + correlativo;
    }

    @Override
    public int[] toArray() {
        return new int[]{id_asignacion, correlativo};
    }
}
