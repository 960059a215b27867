package bo.gob.ine.sice.eh2016.entidades;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.Map;

/**
 * Saltos entre preguntas (enc_flujo): de id_pregunta a id_pregunta_destino cuando se cumple rpn;
 * el destino -2 concluye el informante.
 */
public class Flujo extends EntidadId {

    public Flujo() {
        super("enc_flujo");
    }

    /**
     * La pregunta que sigue a idPregunta (0: la primera del nivel del informante) y su fila;
     * idSiguiente 0 cuando no hay más preguntas.
     */
    public Siguiente siguiente(IdInformante id, int idPregunta) {
        // fila starts at 1. nivel stays 0 when idSiguiente has no enc_pregunta row.
        int fila = 1, nivel = 0, idSiguiente;
        if (idPregunta == 0) {
            // Picks the first question of the informant's level by codigo_pregunta, skipping the
            // initial-window ones.
            idSiguiente = entero("SELECT p.id_pregunta FROM enc_pregunta p, enc_informante i WHERE i.id_asignacion = ? AND i.correlativo = ?"
                    + " AND p.id_nivel = i.id_nivel AND p.mostrar_ventana = 0 ORDER BY p.codigo_pregunta LIMIT 1", id.id_asignacion, id.correlativo);
        } else {
            // Takes the fila of the latest answer to idPregunta. entero gives 0 when there is
            // none, hence the floor of 1.
            fila = Math.max(1, entero("SELECT fila FROM enc_encuesta WHERE id_asignacion = ? AND correlativo = ? AND id_pregunta = ?"
                    + " ORDER BY id_last DESC LIMIT 1", id.id_asignacion, id.correlativo, idPregunta));
            Integer destino = null;
            Cursor cursor = conn.rawQuery("SELECT id_pregunta_destino, rpn FROM enc_flujo WHERE id_pregunta = ? ORDER BY orden", parametros(idPregunta));
            // Rules are tried in orden and the first that holds wins. An empty rpn always holds.
            while (destino == null && cursor.moveToNext()) {
                if (Encuesta.cumple(cursor.getString(1), id, fila, null, null, null)) {
                    destino = cursor.getInt(0);
                }
            }
            cursor.close();
            // When no rule holds, this falls back to the next question by code.
            idSiguiente = destino == null ? siguienteDirecta(idPregunta) : destino;
        }
        // Un bucle sigue en la fila actual, o pasa a la siguiente si vuelve hacia atrás.
        Cursor cursor = conn.rawQuery("SELECT d.bucle, d.codigo_pregunta > IFNULL(a.codigo_pregunta, ''), d.id_nivel"
                + " FROM enc_pregunta d LEFT JOIN enc_pregunta a ON a.id_pregunta = ? WHERE d.id_pregunta = ?", parametros(idPregunta, idSiguiente));
        if (cursor.moveToFirst()) {
            nivel = cursor.getInt(2);
            // A non-loop question goes to fila 1. A forward move by code keeps the fila. A move
            // back to an earlier code takes the next fila, e.g. from P10 to P05 at fila 2 gives 3.
            // With idPregunta 0 the missing origin compares as '', so it counts as forward.
            fila = cursor.getInt(0) != 1 ? 1 : cursor.getInt(1) == 1 ? fila : fila + 1;
        }
        cursor.close();
        return new Siguiente(id, idSiguiente, fila, nivel);
    }

    /**
     * {id_pregunta, fila} de la última respuesta en el camino respondido, {0, 0} si no hay.
     */
    public int[] anterior(IdInformante id) {
        // id_last > 0 leaves out answers saved with -1.
        Cursor cursor = conn.rawQuery("SELECT id_pregunta, fila FROM enc_encuesta WHERE id_asignacion = ? AND correlativo = ? AND id_last > 0"
                + " ORDER BY id_last DESC LIMIT 1", parametros(id.id_asignacion, id.correlativo));
        int[] res = cursor.moveToFirst() ? new int[]{cursor.getInt(0), cursor.getInt(1)} : new int[]{0, 0};
        cursor.close();
        return res;
    }

    /**
     * La siguiente pregunta del proyecto por codigo_pregunta que no es de la ventana inicial, 0 si no hay.
     */
    public int siguienteDirecta(int idPregunta) {
        // Codes compare in text order within the same project.
        return entero("SELECT s.id_pregunta FROM enc_pregunta s, enc_pregunta a WHERE a.id_pregunta = ? AND s.id_proyecto = a.id_proyecto"
                + " AND s.mostrar_ventana = 0 AND s.codigo_pregunta > a.codigo_pregunta ORDER BY s.codigo_pregunta LIMIT 1", idPregunta);
    }

    public ArrayList<Map<String, Object>> flujoDestino(int idPregunta) {
        return listado("SELECT id_pregunta_destino, orden, IFNULL(regla, '') AS regla FROM enc_flujo WHERE id_pregunta = ? ORDER BY orden",
                parametros(idPregunta));
    }

    public ArrayList<Map<String, Object>> flujoOrigen(int idPregunta) {
        return listado("SELECT id_pregunta, orden, id_pregunta_destino, IFNULL(regla, '') AS regla FROM enc_flujo WHERE id_pregunta_destino = ? ORDER BY orden",
                parametros(idPregunta));
    }

    public void updateRegla() {
        // Como Pregunta.updateRegla: el archivo de datos trae ":" en lugar de "|".
        conn.beginTransaction();
        try {
            // Runs in one transaction. Repeating it changes nothing once no ':' is left.
            conn.execSQL("UPDATE enc_flujo SET regla = replace(regla, ':', '|'), rpn = replace(rpn, ':', '|')");
            conn.setTransactionSuccessful();
        } finally {
            conn.endTransaction();
        }
    }
}
