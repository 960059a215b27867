/*
 * Keeps a single SQLiteOpenHelper in a static field. abrir closes any previous helper and hands a
 * writable connection to Entidad.conn, which the entity classes query through. The schema is built
 * from assets/esquema.sql the first time the file is created. aplicar loads server data files
 * through that same connection. The backup methods copy the database file to Parametros.DIR_BAK,
 * optionally trim the copy, and zip it.
 */
package bo.gob.ine.sice.eh2016.entidades;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import bo.gob.ine.sice.eh2016.MyApplication;
import bo.gob.ine.sice.eh2016.herramientas.Movil;
import bo.gob.ine.sice.eh2016.herramientas.Parametros;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * La base del dispositivo (sice_ipc.db): su esquema, su conexión, sus copias y la carga de los
 * archivos de datos que envía el servidor.
 */
public class DataBase extends SQLiteOpenHelper {
    public static final String NOMBRE = "sice_ipc.db";
    /**
     * The current helper. abrir replaces it, and cerrar closes it.
     */
    private static DataBase helper;
    private final Context context;

    private DataBase(Context context) {
        // Fixed at version 1, so onUpgrade is never triggered for this file.
        super(context, NOMBRE, null, 1);
        this.context = context;
        // Sin WAL el archivo queda completo y se puede copiar tal cual.
        setWriteAheadLoggingEnabled(false);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        try {
            InputStream in = context.getAssets().open("esquema.sql");
            StringBuilder sql = new StringBuilder();
            BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
            String linea;
            while ((linea = reader.readLine()) != null) {
                sql.append(linea).append('\n');
            }
            reader.close();
            // The script is split on every ";", so no statement may contain a semicolon inside a
            // literal. Blank pieces, such as the one after the last ";", are skipped.
            for (String sentencia : sql.toString().split(";")) {
                if (!sentencia.trim().equals("")) {
                    db.execSQL(sentencia);
                }
            }
        } catch (IOException e) {
            // The IOException is rethrown unchecked, so opening the database fails rather than
            // leaving it without a schema.
            throw new RuntimeException(e);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Abre (o vuelve a abrir, tras reemplazar el archivo) la conexión de las entidades.
     */
    public static void abrir() {
        // The old helper is closed first so that a database file replaced on disk is opened fresh.
        if (helper != null) {
            helper.close();
        }
        helper = new DataBase(MyApplication.getContext());
        Entidad.conn = helper.getWritableDatabase();
    }

    public static void cerrar() {
        if (helper != null) {
            helper.close();
        }
    }

    public static String getFilePathDB() {
        return MyApplication.getContext().getDatabasePath(NOMBRE).getPath();
    }

    /**
     * Aplica un archivo de datos: por cada bloque "@tabla|col1|col2..." reemplaza las filas de la
     * tabla por las filas del bloque (campos separados por "|", vacío es NULL), en una transacción.
     */
    public static void aplicar(String datos) throws IOException {
        // The header "@cat|a|b" runs DELETE FROM cat and prepares "INSERT INTO cat (a, b) VALUES
        // (?, ?)". The line "1|" then inserts "1" and NULL. Lines before the first header, and
        // empty lines, are ignored. Any exception skips setTransactionSuccessful, so
        // endTransaction rolls back every block.
        BufferedReader reader = new BufferedReader(new StringReader(datos));
        SQLiteDatabase db = Entidad.conn;
        db.beginTransaction();
        try {
            String linea, insert = null;
            while ((linea = reader.readLine()) != null) {
                if (linea.startsWith("@")) {
                    String[] columnas = linea.substring(1).split("\\|");
                    db.execSQL("DELETE FROM " + columnas[0]);
                    StringBuilder cols = new StringBuilder(), valores = new StringBuilder();
                    for (int i = 1; i < columnas.length; i++) {
                        cols.append(i > 1 ? ", " : "").append(columnas[i]);
                        valores.append(i > 1 ? ", ?" : "?");
                    }
                    insert = "INSERT INTO " + columnas[0] + " (" + cols + ") VALUES (" + valores + ")";
                } else if (insert != null && !linea.equals("")) {
                    // The limit of -1 keeps trailing empty fields, so the argument count matches
                    // the columns.
                    String[] campos = linea.split("\\|", -1);
                    Object[] args = new Object[campos.length];
                    for (int i = 0; i < campos.length; i++) {
                        args[i] = campos[i].equals("") ? null : campos[i];
                    }
                    db.execSQL(insert, args);
                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Copia la base a Parametros.DIR_BAK y la comprime; devuelve la ruta del zip o null.
     */
    public static String backup(String sufijo) {
        File db = new File(getFilePathDB());
        // Produces a name such as sice_ipc_<login>_20240101_120000_<sufijo>.zip.
        String nombre = NOMBRE.replace(".db", "_") + Usuario.getLogin() + "_"
                + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.ENGLISH).format(new Date()) + "_" + sufijo + ".zip";
        // copyFile signals success with an empty string. Anything else makes this method return
        // null.
        if (!Movil.copyFile(db.getParent() + "/", db.getName(), Parametros.DIR_BAK).equals("")) {
            return null;
        }
        return Movil.zippea(Parametros.DIR_BAK, Parametros.DIR_BAK + db.getName(), nombre, "");
    }

    /**
     * Como backup, pero la copia solo lleva el informante, sus hijos y sus respuestas.
     */
    public static String backupActivos(IdInformante id) {
        File db = new File(getFilePathDB());
        String retorno = Movil.copyFile(db.getParent() + "/", db.getName(), Parametros.DIR_BAK);
        if (!retorno.equals("")) {
            return "Error:" + retorno;
        }
        try {
            // Only the copy in DIR_BAK is opened and trimmed, and the live database is untouched.
            SQLiteDatabase copia = SQLiteDatabase.openDatabase(Parametros.DIR_BAK + db.getName(), null, SQLiteDatabase.OPEN_READWRITE);
            String[] args = {String.valueOf(id.id_asignacion), String.valueOf(id.correlativo)};
            String otros = "NOT ((id_asignacion = ? AND correlativo = ?) OR (id_asignacion_padre = ? AND correlativo_padre = ?))";
            // Deletes every answer whose informant is neither the given one nor a direct child of
            // it, including answers with no informant row at all. The next statement then deletes
            // those other informants.
            copia.execSQL("DELETE FROM enc_encuesta WHERE NOT EXISTS (SELECT 1 FROM enc_informante i WHERE i.id_asignacion = enc_encuesta.id_asignacion AND i.correlativo = enc_encuesta.correlativo AND ((i.id_asignacion = ? AND i.correlativo = ?) OR (i.id_asignacion_padre = ? AND i.correlativo_padre = ?)))",
                    new Object[]{args[0], args[1], args[0], args[1]});
            copia.execSQL("DELETE FROM enc_informante WHERE " + otros, new Object[]{args[0], args[1], args[0], args[1]});
            copia.close();
        } catch (Exception e) {
            // Failures come back as text starting with "Error:" instead of being thrown.
            return "Error:" + e.getMessage();
        }
        // Produces a name such as sice_ipc_<login>_12-3.zip, from the asignación and the
        // correlativo.
        String nombre = NOMBRE.replace(".db", "_") + Usuario.getLogin() + "_" + id.id_asignacion + "-" + id.correlativo + ".zip";
        return Movil.zippea(Parametros.DIR_BAK, Parametros.DIR_BAK + db.getName(), nombre, "");
    }
}
