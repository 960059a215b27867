package bo.gob.ine.sice.eh2016.entidades;

import android.database.Cursor;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Unidades de una UPM (cat_upm_hijo), opciones de las preguntas de tipo Upm.
 */
public class UpmHijo extends Entidad {

    public UpmHijo() {
        super("cat_upm_hijo");
    }

    /**
     * id_upm_hijo a "codigo|descripcion|0.0", como Respuesta.getRespuestas.
     */
    public static Map<Integer, String> getRespuestas(int idUpm) {
        Map<Integer, String> res = new LinkedHashMap<>();
        Cursor cursor = conn.rawQuery("SELECT id_upm_hijo, codigo, descripcion FROM cat_upm_hijo WHERE id_upm = ? ORDER BY codigo", parametros(idUpm));
        while (cursor.moveToNext()) {
            // The LinkedHashMap keeps the codigo order for display. Every value ends in "|0.0" to
            // match the format of Respuesta.getRespuestas.
            res.put(cursor.getInt(0), cursor.getString(1) + "|" + cursor.getString(2) + "|0.0");
        }
        cursor.close();
        return res;
    }
}
