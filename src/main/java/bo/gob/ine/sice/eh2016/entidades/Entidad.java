package bo.gob.ine.sice.eh2016.entidades;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Envoltorio de una tabla: abrir() lee filas en filaActual, los set_ preparan filaNueva, y
 * guardar() inserta (tras nuevo()) o actualiza la fila actual (tras editar()).
 */
public abstract class Entidad {
    /**
     * La conexión compartida; DataBase la abre y la vuelve a abrir tras una restauración.
     */
    protected static android.database.sqlite.SQLiteDatabase conn;
    /**
     * Rows read by abrir; free closes it.
     */
    protected Cursor filaActual;
    protected ContentValues filaNueva;
    protected String tabla;
    /**
     * -1 makes guardar insert. Any other value is the rowid of the row being edited.
     */
    private long rowid = -1;

    public Entidad(String tabla) {
        this.tabla = tabla;
    }

    /**
     * Closes the previous cursor first. where and orderBy are pasted into the SQL, so they must
     * carry literal values. Returns false when nothing matches.
     */
    public boolean abrir(String where, String orderBy) {
        free();
        // rowid va al final para no mover las columnas de SELECT *.
        filaActual = conn.rawQuery("SELECT *, rowid AS rowid_ FROM " + tabla + " WHERE " + where
                + (orderBy == null ? "" : " ORDER BY " + orderBy), null);
        return filaActual.moveToFirst();
    }

    public boolean abrir(Identificador id) {
        return abrir(id.where(), null);
    }

    public boolean siguiente() {
        return filaActual.moveToNext();
    }

    public boolean nuevo() {
        filaNueva = new ContentValues();
        rowid = -1;
        return true;
    }

    public boolean editar() {
        // Needs an open cursor placed on a row, because the rowid is taken from that row.
        if (filaActual == null || filaActual.isBeforeFirst() || filaActual.isAfterLast()) {
            return false;
        }
        filaNueva = new ContentValues();
        rowid = filaActual.getLong(filaActual.getColumnIndex("rowid_"));
        return true;
    }

    /**
     * Inserta o actualiza filaNueva y devuelve el rowid; el cursor actual no se mueve.
     */
    public Object guardar() {
        if (rowid == -1) {
            // Both branches give a Long, which the subclasses cast to.
            return conn.insertOrThrow(tabla, null, filaNueva);
        }
        conn.update(tabla, filaNueva, "rowid = ?", new String[]{String.valueOf(rowid)});
        return rowid;
    }

    public void free() {
        if (filaActual != null) {
            filaActual.close();
            filaActual = null;
        }
    }

    public ArrayList<Map<String, Object>> obtenerListado(String where, String orderBy) {
        return listado("SELECT * FROM " + tabla + " WHERE " + where
                + (orderBy == null ? "" : " ORDER BY " + orderBy), null);
    }

    protected static String[] parametros(Object... valores) {
        String[] res = new String[valores.length];
        for (int i = 0; i < valores.length; i++) {
            // A null becomes the text "null", not SQL NULL.
            res[i] = String.valueOf(valores[i]);
        }
        return res;
    }

    /**
     * La primera columna de cada fila de la consulta.
     */
    protected static ArrayList<String> columna(String query, Object... args) {
        ArrayList<String> res = new ArrayList<>();
        Cursor cursor = conn.rawQuery(query, parametros(args));
        while (cursor.moveToNext()) {
            res.add(cursor.getString(0));
        }
        cursor.close();
        return res;
    }

    /**
     * La primera columna de la primera fila, o null.
     */
    protected static String valor(String query, Object... args) {
        ArrayList<String> res = columna(query, args);
        return res.isEmpty() ? null : res.get(0);
    }

    /**
     * Como valor, como entero; 0 cuando no hay valor.
     */
    protected static int entero(String query, Object... args) {
        String res = valor(query, args);
        // Text that is not an integer makes parseInt throw. NULL or no row gives 0.
        return res == null ? 0 : Integer.parseInt(res);
    }

    /**
     * Una fila por mapa, en el orden de las columnas, con el tipo que tiene cada valor.
     */
    protected static ArrayList<Map<String, Object>> listado(String query, String[] args) {
        ArrayList<Map<String, Object>> res = new ArrayList<>();
        Cursor cursor = conn.rawQuery(query, args);
        while (cursor.moveToNext()) {
            Map<String, Object> row = new LinkedHashMap<>();
            for (int i = 0; i < cursor.getColumnCount(); i++) {
                switch (cursor.getType(i)) {
                    case Cursor.FIELD_TYPE_NULL:
                        row.put(cursor.getColumnName(i), null);
                        break;
                    case Cursor.FIELD_TYPE_INTEGER:
                        long valor = cursor.getLong(i);
                        // Integers that fit in an int come out as Integer and larger ones as Long.
                        // Callers cast ids with (Integer).
                        row.put(cursor.getColumnName(i), valor == (int) valor ? (Object) (int) valor : (Object) valor);
                        break;
                    case Cursor.FIELD_TYPE_FLOAT:
                        row.put(cursor.getColumnName(i), cursor.getDouble(i));
                        break;
                    default:
                        row.put(cursor.getColumnName(i), cursor.getString(i));
                }
            }
            res.add(row);
        }
        cursor.close();
        return res;
    }
}
