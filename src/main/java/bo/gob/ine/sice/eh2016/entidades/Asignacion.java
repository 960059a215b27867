/*
 * Maps the ope_asignacion table: instance getters read a column by name from the current row in
 * filaActual, and setters stage values in filaNueva for the inherited save logic. Static helpers
 * run SQL directly on the shared inherited connection, building each query by appending integer
 * ids to the text. They find an assignment's upm, find the assignment for an upm and user pair,
 * check whether an assignment has active level-1 informants linked to previous informants, and
 * delete an assignment's informants and surveys.
 */
package bo.gob.ine.sice.eh2016.entidades;

import android.database.Cursor;

public class Asignacion extends EntidadId {

    public Asignacion() {
        super("ope_asignacion");
    }

    /**
     * Walks every matching row and keeps the last id_upm read; with no matching row it returns
     * null.
     */
    public static Integer getUpm(int id_asignacion) {
        Integer res = null;
        String query =
                "SELECT id_upm\n" +
                        "FROM ope_asignacion\n" +
                        "WHERE id_asignacion = " + id_asignacion;

        Cursor cursor = conn.rawQuery(query, null);

        if (cursor.moveToFirst()) {

            do {
                res = cursor.getInt(0);
            } while (cursor.moveToNext());
        }

        cursor.close();

        return res;
    }

    /**
     * Returns the id_asignacion of the last row matching this upm and user, or null if none.
     */
    public static Integer getAsignacion(int idUpm, int idUsuario) {
        Integer res = null;
        String query =
                "SELECT id_asignacion\n" +
                        "FROM ope_asignacion\n" +
                        "WHERE id_upm = " + idUpm + "\n" +
                        "AND id_usuario = " + idUsuario;

        Cursor cursor = conn.rawQuery(query, null);

        if (cursor.moveToFirst()) {

            do {
                res = cursor.getInt(0);
            } while (cursor.moveToNext());
        }

        cursor.close();

        return res;
    }

    /**
     * Returns true when at least one informant of the assignment has id_nivel 1, is not ANULADO,
     * and points through id_asignacion_anterior and correlativo_anterior to an existing row in
     * enc_informante_anterior.
     */
    public static boolean tieneEstablecimientosAnteriores(int idAsignacion) {
        String query =
                "SELECT i.id_asignacion\n" +
                        "FROM ope_asignacion a, enc_informante i, enc_informante_anterior ia\n" +
                        "WHERE a.id_asignacion = " + idAsignacion + "\n" +
                        "AND a.id_asignacion = i.id_asignacion\n" +
                        "AND i.id_nivel = 1\n" +
                        "AND i.id_asignacion_anterior IS NOT NULL\n" +
                        "AND ia.id_asignacion = i.id_asignacion_anterior\n" +
                        "AND ia.correlativo = i.correlativo_anterior\n" +
                        "AND i.apiestado <> 'ANULADO'";

        Cursor cursor = conn.rawQuery(query, null);

        // moveToFirst returns false for an empty result, so the answer needs no row count.
        boolean res = cursor.moveToFirst();
        cursor.close();

        return res;
    }

    /**
     * Informant rows are deleted before survey rows, each in its own transaction. The first delete
     * commits before the second starts, so an error in the second leaves the informants deleted
     * and the surveys in place.
     */
    public static void eliminarEstablecimientos(int idAsignacion) {
        String query =
                "DELETE FROM enc_informante\n" +
                        "WHERE id_asignacion = " + idAsignacion;
        conn.beginTransaction();
        try {
            conn.execSQL(query);
            // Marking success before endTransaction commits the delete; if execSQL throws, the
            // finally block ends the transaction without it, so the delete rolls back and the
            // exception propagates.
            conn.setTransactionSuccessful();
        } finally {
            conn.endTransaction();
        }

        query =
                "DELETE FROM enc_encuesta\n" +
                        "WHERE id_asignacion = " + idAsignacion;
        conn.beginTransaction();
        try {
            conn.execSQL(query);
            conn.setTransactionSuccessful();
        } finally {
            conn.endTransaction();
        }
    }

    public Integer get_id_asignacion() {
        // Getters look up the column by name on filaActual each time, so it must be positioned on
        // a row that includes that column.
        return filaActual.getInt(filaActual.getColumnIndex("id_asignacion"));
    }

    public void set_id_asignacion(Integer value) {
        // Setters only stage values in filaNueva; nothing reaches the table until the inherited
        // save logic writes them.
        filaNueva.put("id_asignacion", value);
    }

    public Integer get_id_usuario() {
        return filaActual.getInt(filaActual.getColumnIndex("id_usuario"));
    }

    public void set_id_usuario(Integer value) {
        filaNueva.put("id_usuario", value);
    }

    public Integer get_id_upm() {
        return filaActual.getInt(filaActual.getColumnIndex("id_upm"));
    }

    public void set_id_upm(Integer value) {
        filaNueva.put("id_upm", value);
    }

    public Integer get_gestion() {
        return filaActual.getInt(filaActual.getColumnIndex("gestion"));
    }

    public void set_gestion(Integer value) {
        filaNueva.put("gestion", value);
    }

    public Integer get_mes() {
        return filaActual.getInt(filaActual.getColumnIndex("mes"));
    }

    public void set_mes(Integer value) {
        filaNueva.put("mes", value);
    }

    public String get_apiestado() {
        return filaActual.getString(filaActual.getColumnIndex("apiestado"));
    }

    public void set_apiestado(String value) {
        filaNueva.put("apiestado", value);
    }

    public String get_usucre() {
        return filaActual.getString(filaActual.getColumnIndex("usucre"));
    }

    public void set_usucre(String value) {
        filaNueva.put("usucre", value);
    }

    /**
     * feccre and fecmod are read and written as Long, unlike the other numeric columns, which use
     * Integer.
     */
    public Long get_feccre() {
        return filaActual.getLong(filaActual.getColumnIndex("feccre"));
    }

    public void set_feccre(Long value) {
        filaNueva.put("feccre", value);
    }

    public String get_usumod() {
        return filaActual.getString(filaActual.getColumnIndex("usumod"));
    }

    public void set_usumod(String value) {
        filaNueva.put("usumod", value);
    }

    public Long get_fecmod() {
        return filaActual.getLong(filaActual.getColumnIndex("fecmod"));
    }

    public void set_fecmod(Long value) {
        filaNueva.put("fecmod", value);
    }

    public Integer get_revisita() {
        return filaActual.getInt(filaActual.getColumnIndex("revisita"));
    }

    public void set_revisita(Integer value) {
        filaNueva.put("revisita", value);
    }

    public Integer get_pendiente() {
        return filaActual.getInt(filaActual.getColumnIndex("pendiente"));
    }

    public void set_pendiente(Integer value) {
        filaNueva.put("pendiente", value);
    }

    public Integer get_id_asignacion_origen() {
        return filaActual.getInt(filaActual.getColumnIndex("id_asignacion_origen"));
    }

    public void set_id_asignacion_origen(Integer value) {
        filaNueva.put("id_asignacion_origen", value);
    }

    public Integer get_adelantada() {
        return filaActual.getInt(filaActual.getColumnIndex("adelantada"));
    }

    public void set_adelantada(Integer value) {
        filaNueva.put("adelantada", value);
    }

    public String get_carga() {
        return filaActual.getString(filaActual.getColumnIndex("carga"));
    }

    public void set_carga(String value) {
        filaNueva.put("carga", value);
    }

    public Integer get_activo() {
        return filaActual.getInt(filaActual.getColumnIndex("activo"));
    }

    public void set_activo(Integer value) {
        filaNueva.put("activo", value);
    }
}
