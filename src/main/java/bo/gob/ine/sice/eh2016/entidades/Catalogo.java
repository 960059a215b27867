package bo.gob.ine.sice.eh2016.entidades;

import android.database.Cursor;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Catálogos de códigos (cat_catalogo) para las preguntas Autocompletar.
 */
public class Catalogo extends Entidad {

    public Catalogo() {
        super("cat_catalogo");
    }

    /**
     * Código a descripción de un catálogo, por código.
     */
    public static Map<String, String> getCatalogo(String catalogo) {
        // LinkedHashMap keeps the query order by codigo. An unknown catalog gives an empty map.
        Map<String, String> res = new LinkedHashMap<>();
        Cursor cursor = conn.rawQuery("SELECT codigo, descripcion FROM cat_catalogo WHERE catalogo = ? ORDER BY codigo",
                new String[]{catalogo});
        while (cursor.moveToNext()) {
            res.put(cursor.getString(0), cursor.getString(1));
        }
        cursor.close();
        return res;
    }
}
