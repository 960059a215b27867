package bo.gob.ine.sice.eh2016.entidades;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Abre una copia de la base que está en otra ruta.
 */
public class DataBaseReader extends SQLiteOpenHelper {

    /**
     * Version 1 with empty onCreate and onUpgrade, so the file at ruta is opened as it is and no
     * schema is created or changed.
     */
    public DataBaseReader(Context context, String ruta) {
        super(context, ruta, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
