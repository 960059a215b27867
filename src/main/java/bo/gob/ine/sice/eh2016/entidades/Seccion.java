package bo.gob.ine.sice.eh2016.entidades;

/**
 * Secciones de la boleta (enc_seccion).
 */
public class Seccion extends EntidadId {

    public Seccion() {
        super("enc_seccion");
    }

    /**
     * La primera pregunta de la sección por codigo_pregunta, fuera de la ventana inicial.
     */
    public int getPrimeraPregunta(int idSeccion) {
        // Only questions with mostrar_ventana = 0 count. codigo_pregunta sorts as stored, without
        // a cast, and only the first one is taken.
        return entero("SELECT id_pregunta FROM enc_pregunta WHERE id_seccion = ? AND mostrar_ventana = 0 ORDER BY codigo_pregunta LIMIT 1", idSeccion);
    }

    public Integer get_id_seccion() {
        return filaActual.getInt(filaActual.getColumnIndex("id_seccion"));
    }

    public Integer get_id_nivel() {
        return filaActual.getInt(filaActual.getColumnIndex("id_nivel"));
    }

    public String get_seccion() {
        return filaActual.getString(filaActual.getColumnIndex("seccion"));
    }

    public Integer get_abierta() {
        return filaActual.getInt(filaActual.getColumnIndex("abierta"));
    }
}
