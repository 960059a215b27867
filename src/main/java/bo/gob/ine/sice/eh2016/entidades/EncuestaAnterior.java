/*
 * Maps the enc_encuesta_anterior table through EntidadCorr: each getter reads one column by name
 * from the current row held in filaActual, and each setter puts a value into filaNueva for the
 * inherited write. Column types follow the accessors: id_encuesta is a Long, the other ids are
 * Integer, codigo_respuesta, respuesta and observacion are String, and fila is a primitive int.
 */
package bo.gob.ine.sice.eh2016.entidades;

public class EncuestaAnterior extends EntidadCorr {

    public EncuestaAnterior() {
        super("enc_encuesta_anterior");
    }

    /**
     * Read as Long, so ids too large for an int are kept whole.
     */
    public Long get_id_encuesta() {
        return filaActual.getLong(filaActual.getColumnIndex("id_encuesta"));
    }

    public void set_id_encuesta(Long value) {
        filaNueva.put("id_encuesta", value);
    }

    public Integer get_id_informante() {
        return filaActual.getInt(filaActual.getColumnIndex("id_informante"));
    }

    public void set_id_informante(Integer value) {
        filaNueva.put("id_informante", value);
    }

    public Integer get_id_pregunta() {
        return filaActual.getInt(filaActual.getColumnIndex("id_pregunta"));
    }

    public void set_id_pregunta(Integer value) {
        filaNueva.put("id_pregunta", value);
    }

    public Integer get_id_respuesta() {
        return filaActual.getInt(filaActual.getColumnIndex("id_respuesta"));
    }

    public void set_id_respuesta(Integer value) {
        filaNueva.put("id_respuesta", value);
    }

    public String get_codigo_respuesta() {
        return filaActual.getString(filaActual.getColumnIndex("codigo_respuesta"));
    }

    public void set_codigo_respuesta(String value) {
        filaNueva.put("codigo_respuesta", value);
    }

    public String get_respuesta() {
        return filaActual.getString(filaActual.getColumnIndex("respuesta"));
    }

    public void set_respuesta(String value) {
        filaNueva.put("respuesta", value);
    }

    /**
     * Unlike the other integer accessors, fila uses primitive int, so the getter cannot return
     * null and the setter boxes the value when it is put.
     */
    public int get_fila() {
        return filaActual.getInt(filaActual.getColumnIndex("fila"));
    }

    public void set_fila(int value) {
        filaNueva.put("fila", value);
    }

    public String get_observacion() {
        return filaActual.getString(filaActual.getColumnIndex("observacion"));
    }

    public void set_observacion(String value) {
        filaNueva.put("observacion", value);
    }
}
