/*
 * Holds the four-part key of one answer row and turns it into a WHERE clause for Entidad.abrir or
 * into an int array.
 */
package bo.gob.ine.sice.eh2016.entidades;

/**
 * Llave de una respuesta: el informante, la pregunta y la fila.
 */
public class IdEncuesta extends Identificador {
    public int id_asignacion;
    public int correlativo;
    public int id_pregunta;
    public int fila;

    public IdEncuesta(int id_asignacion, int correlativo, int id_pregunta, int fila) {
        this.id_asignacion = id_asignacion;
        this.correlativo = correlativo;
        this.id_pregunta = id_pregunta;
        this.fila = fila;
    }

    /**
     * Expects at least four values, in the order toArray writes them, so toArray output rebuilds
     * the same key.
     */
    public IdEncuesta(int[] values) {
        this(values[0], values[1], values[2], values[3]);
    }

    /**
     * Returns a new object, so changing it leaves this key unchanged.
     */
    public IdInformante getIdInformante() {
        return new IdInformante(id_asignacion, correlativo);
    }

    public void setIdInformante(IdInformante idInformante) {
        id_asignacion = idInformante.id_asignacion;
        correlativo = idInformante.correlativo;
    }

    @Override
    public String where() {
        // The values are ints written straight into the SQL text, so no placeholders are needed.
        return "id_asignacion = " + id_asignacion + " AND correlativo = " + correlativo
                + " AND id_pregunta = " + id_pregunta + " AND fila = " + fila;
    }

    @Override
    public int[] toArray() {
        return new int[]{id_asignacion, correlativo, id_pregunta, fila};
    }
}
