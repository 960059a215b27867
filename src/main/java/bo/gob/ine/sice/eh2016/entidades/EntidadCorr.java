/*
 * Numbers correlativo automatically within an id_asignacion and turns the saved rowid back into
 * the informant key, for tables keyed by (id_asignacion, correlativo).
 */
package bo.gob.ine.sice.eh2016.entidades;

import android.database.Cursor;

/**
 * Tabla con la llave de un informante (id_asignacion, correlativo). Al insertar con correlativo 0
 * se asigna el siguiente de la asignación.
 */
public class EntidadCorr extends Entidad {

    public EntidadCorr(String tabla) {
        super(tabla);
    }

    @Override
    public IdInformante guardar() {
        Integer correlativo = filaNueva.getAsInteger("correlativo");
        Integer idAsignacion = filaNueva.getAsInteger("id_asignacion");
        // Example: if the assignment already holds correlativos 1, 2 and 5, a new row with
        // correlativo 0 or none gets 6. Without an id_asignacion, no correlativo is assigned.
        if (idAsignacion != null && (correlativo == null || correlativo == 0)) {
            Cursor cursor = conn.rawQuery("SELECT IFNULL(MAX(correlativo), 0) + 1 FROM " + tabla
                    + " WHERE id_asignacion = ?", new String[]{String.valueOf(idAsignacion)});
            cursor.moveToFirst();
            filaNueva.put("correlativo", cursor.getInt(0));
            cursor.close();
        }
        long rowid = (Long) super.guardar();
        // Both the insert and the update path of Entidad.guardar return a rowid, so reading the
        // row back by that rowid gives the stored key. The result is null if no row has that
        // rowid.
        Cursor cursor = conn.rawQuery("SELECT id_asignacion, correlativo FROM " + tabla + " WHERE rowid = " + rowid, null);
        IdInformante res = cursor.moveToFirst() ? new IdInformante(cursor.getInt(0), cursor.getInt(1)) : null;
        cursor.close();
        return res;
    }
}
