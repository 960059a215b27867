/*
 * Maps rows of the enc_observacion table to Java. The static methods run raw SQL on the shared
 * conn. They return either lists of rows, each copied into a map keyed by column name, or row
 * counts. The first returns the observation history of one informant. The others work on the most
 * recent observation of each (id_asignacion, correlativo) pair. Each get_ method reads a column of
 * the row filaActual points at, so that cursor must sit on a row first. Each set_ method only
 * stages a value in filaNueva under the same column name.
 */
package bo.gob.ine.sice.eh2016.entidades;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class Observacion extends Entidad {

    public Observacion() {
        super("enc_observacion");
    }

    /**
     * Returns every non-ANULADO observation of the informant, joined with cat_tipo_obs so each row
     * carries the type's descripcion. Rows come sorted by the first selected column,
     * id_observacion. An informant with no observations gives an empty list.
     */
    public static ArrayList<Map<String, Object>> obtenerHistorial(
            IdInformante idInformante) {
        ArrayList<Map<String, Object>> res = new ArrayList<>();
        String query = "SELECT o.id_observacion, o.id_tipo_obs, o.id_asignacion, o.correlativo, o.observacion, o.feccre, o.apiestado, co.descripcion\n" +
                "FROM enc_observacion o, cat_tipo_obs co\n" +
                "WHERE o.apiestado <> 'ANULADO'\n" +
                "AND o.id_tipo_obs = co.id_tipo_obs\n" +
                "AND o.id_asignacion = " + idInformante.id_asignacion
                + " AND o.correlativo = " + idInformante.correlativo + "\n" +
                "ORDER BY 1";
        Cursor cursor = conn.rawQuery(query, null);
        // moveToFirst already places the cursor on the first row, so the loop tests moveToNext
        // only after reading; when there are no rows the body never runs.
        if (cursor.moveToFirst()) {
            do {
                // LinkedHashMap keeps keys in insertion order, so iterating a row yields the
                // columns in the same order as the SELECT.
                Map<String, Object> row = new LinkedHashMap<>();
                row.put("id_observacion", cursor.getInt(0));
                row.put("id_tipo_obs", cursor.getInt(1));
                row.put("id_asignacion", cursor.getInt(2));
                row.put("correlativo", cursor.getInt(3));
                row.put("observacion", cursor.getString(4));
                row.put("feccre", cursor.getLong(5));
                row.put("apiestado", cursor.getString(6));
                row.put("descripcion", cursor.getString(7));
                res.add(row);
            } while (cursor.moveToNext()); // Mover cursor a siguiente fila.
        }
        cursor.close();
        return res;
    }

    /**
     * Returns the latest observation of each informant at id_nivel 1 whose informant row is not
     * ANULADO. The observation's own apiestado is not filtered. If two observations of one pair
     * share the same maximum feccre, both rows are returned.
     */
    public static ArrayList<Map<String, Object>> obtenerObservacionesRecientes() {
        ArrayList<Map<String, Object>> res = new ArrayList<>();
        // Subquery a keeps the highest feccre per (id_asignacion, correlativo), and b is joined
        // back on that timestamp. For example, pair (5, 1) with observations at feccre 100 and 200
        // keeps only the one at 200.
        String query = "SELECT b.id_tipo_obs, i.id_asignacion, i.correlativo, b.observacion, b.feccre, b.apiestado, i.codigo\n" +
                "FROM (SELECT id_asignacion AS a, correlativo AS c, MAX(feccre) AS max\n" +
                "FROM enc_observacion\n" +
                "GROUP BY id_asignacion, correlativo) AS a,\n" +
                "(SELECT id_tipo_obs, id_asignacion, correlativo, observacion, feccre, apiestado\n" +
                "FROM enc_observacion) AS b,\n" +
                "enc_informante i\n" +
                "WHERE a.a = b.id_asignacion AND a.c = b.correlativo AND a.max = b.feccre AND i.id_asignacion = a.a AND i.correlativo = a.c AND i.apiestado <> 'ANULADO' AND i.id_nivel = 1";
        Cursor cursor = conn.rawQuery(query, null);
        if (cursor.moveToFirst()) {
            // The type descriptions are loaded once, and only when there is at least one row,
            // instead of joining cat_tipo_obs in SQL.
            Map<Integer, String> map = TipoObservacion.obtenerTipoObservacion();
            do {
                Map<String, Object> row = new LinkedHashMap<>();
                // A type id absent from the map gives a null descripcion.
                row.put("descripcion", map.get(cursor.getInt(0)));
                row.put("id_asignacion", cursor.getInt(1));
                row.put("correlativo", cursor.getInt(2));
                row.put("observacion", cursor.getString(3));
                row.put("feccre", cursor.getLong(4));
                row.put("apiestado", cursor.getString(5));
                row.put("codigo", cursor.getString(6));
                res.add(row);
            } while (cursor.moveToNext()); // Mover cursor a siguiente fila.
        }
        cursor.close();
        return res;
    }

    /**
     * Runs the same query as obtenerObservacionesRecientes and returns only its row count, so it
     * matches the size of that list without building the maps.
     */
    public static int countObs() {
        String query = "SELECT b.id_tipo_obs, i.id_asignacion, i.correlativo, b.observacion, b.feccre, b.apiestado, i.codigo\n" +
                "FROM (SELECT id_asignacion AS a, correlativo AS c, MAX(feccre) AS max\n" +
                "FROM enc_observacion\n" +
                "GROUP BY id_asignacion, correlativo) AS a,\n" +
                "(SELECT id_tipo_obs, id_asignacion, correlativo, observacion, feccre, apiestado\n" +
                "FROM enc_observacion) AS b,\n" +
                "enc_informante i\n" +
                "WHERE a.a = b.id_asignacion AND a.c = b.correlativo AND a.max = b.feccre AND i.id_asignacion = a.a AND i.correlativo = a.c AND i.apiestado <> 'ANULADO' AND i.id_nivel = 1";
        Cursor cursor = conn.rawQuery(query, null);
        int res = cursor.getCount();
        cursor.close();
        return res;
    }

    /**
     * Counts the distinct (id_asignacion, correlativo) pairs that have any observation, including
     * ANULADO ones and without checking enc_informante, so it can exceed countObs.
     */
    public static int countObservacionesRecientes1() {
        String query = "SELECT id_asignacion AS a, correlativo AS c, MAX(feccre) AS max\n" +
                "FROM enc_observacion\n" +
                "GROUP BY id_asignacion, correlativo";
        Cursor cursor = conn.rawQuery(query, null);
        int c = cursor.getCount();
        cursor.close();
        return c;
    }

    public static int countObservacionesRecientes2() {
        int res = 0;
        String query = "SELECT COUNT(*), id_asignacion AS a, correlativo AS c, MAX(feccre) AS max\n" +
                "FROM enc_observacion\n" +
                "GROUP BY id_asignacion, correlativo";
        Cursor cursor = conn.rawQuery(query, null);
        if (cursor.moveToFirst()) {
            do {
                // res is overwritten on each row, so the result is the COUNT(*) of the last group
                // read, or 0 with no observations. With groups counting 3 and 1, it is whichever
                // comes last; the query has no ORDER BY, so that order is left to the database.
                res = cursor.getInt(0);
            } while (cursor.moveToNext()); // Mover cursor a siguiente fila.
        }
        cursor.close();
        return res;
    }


    /**
     * The column index is looked up by name on every call, so the getter works whatever column
     * order filaActual has, as long as it includes id_observacion.
     */
    public Integer get_id_observacion() {
        return filaActual.getInt(filaActual.getColumnIndex("id_observacion"));

    }

    /**
     * Only stages the value in filaNueva; nothing is written to the database here.
     */
    public void set_id_observacion(Integer value) {
        filaNueva.put("id_observacion", value);
    }

    public Integer get_id_tipo_obs() {
        return filaActual.getInt(filaActual.getColumnIndex("id_tipo_obs"));

    }

    public void set_id_tipo_obs(Integer value) {
        filaNueva.put("id_tipo_obs", value);
    }

    public Integer get_id_usuario() {
        return filaActual.getInt(filaActual.getColumnIndex("id_usuario"));

    }

    public void set_id_usuario(Integer value) {
        filaNueva.put("id_usuario", value);
    }

    public String get_apiestado() {
        return filaActual.getString(filaActual.getColumnIndex("apiestado"));

    }

    public void set_apiestado(String value) {
        filaNueva.put("apiestado", value);
    }

    public Integer get_id_asignacion() {
        return filaActual.getInt(filaActual.getColumnIndex("id_asignacion"));

    }

    public void set_id_asignacion(Integer value) {
        filaNueva.put("id_asignacion", value);
    }

    public Integer get_correlativo() {
        return filaActual.getInt(filaActual.getColumnIndex("correlativo"));

    }

    public void set_correlativo(Integer value) {
        filaNueva.put("correlativo", value);
    }

    public String get_observacion() {
        return filaActual.getString(filaActual.getColumnIndex("observacion"));

    }

    public void set_observacion(String value) {
        filaNueva.put("observacion", value);
    }

    public String get_usucre() {
        return filaActual.getString(filaActual.getColumnIndex("usucre"));

    }

    public void set_usucre(String value) {
        filaNueva.put("usucre", value);
    }

    public Long get_feccre() {
        return filaActual.getLong(filaActual.getColumnIndex("feccre"));

    }

    public void set_feccre(Long value) {
        filaNueva.put("feccre", value);
    }

    /**
     * Returns null for a NULL column instead of reading it as text.
     */
    public String get_usumod() {
        return filaActual.isNull(filaActual.getColumnIndex("usumod")) ? null : filaActual.getString(filaActual.getColumnIndex("usumod"));

    }

    public void set_usumod(String value) {
        filaNueva.put("usumod", value);
    }

    /**
     * The isNull check returns null for an unmodified row instead of reading the NULL as a number.
     */
    public Long get_fecmod() {
        return filaActual.isNull(filaActual.getColumnIndex("fecmod")) ? null : filaActual.getLong(filaActual.getColumnIndex("fecmod"));

    }

    public void set_fecmod(Long value) {
        filaNueva.put("fecmod", value);
    }
}
