/*
 * Handles tables with a single integer key whose column name is found at run time from the schema.
 * Opening a row by key and returning the key after a save both go through llave().
 */
package bo.gob.ine.sice.eh2016.entidades;

import android.database.Cursor;

/**
 * Tabla con una llave entera; la llave es la columna pk de la tabla (o la primera).
 */
public class EntidadId extends Entidad {

    public EntidadId(String tabla) {
        super(tabla);
    }

    protected String llave() {
        String res = null;
        Cursor cursor = conn.rawQuery("PRAGMA table_info(" + tabla + ")", null);
        while (cursor.moveToNext()) {
            // The first column is taken as a fallback and replaced by any column flagged pk = 1.
            // Example: columns id_flujo (pk 1) and orden give id_flujo; a table with no pk column
            // gives its first column.
            if (res == null || cursor.getInt(cursor.getColumnIndex("pk")) == 1) {
                res = cursor.getString(cursor.getColumnIndex("name"));
            }
        }
        cursor.close();
        return res;
    }

    public boolean abrir(Integer id) {
        // A null key closes the current cursor and reports no row, without running a query.
        if (id == null) {
            free();
            return false;
        }
        return abrir(llave() + " = " + id, null);
    }

    @Override
    public Integer guardar() {
        long rowid = (Long) super.guardar();
        // Reads back the key column of the row just inserted or updated, found by its rowid.
        Cursor cursor = conn.rawQuery("SELECT " + llave() + " FROM " + tabla + " WHERE rowid = " + rowid, null);
        Integer res = cursor.moveToFirst() ? cursor.getInt(0) : null;
        cursor.close();
        return res;
    }
}
