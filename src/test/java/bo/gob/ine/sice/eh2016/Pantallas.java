package bo.gob.ine.sice.eh2016;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.ContextMenu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import bo.gob.ine.sice.eh2016.entidades.DataBase;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * Lo que hace un usuario en las pantallas de listas (abrirlas, tocar una fila, el menú contextual,
 * los diálogos) y la base de la app leída o cambiada por otra conexión.
 */
class Pantallas {

    /** Abre la pantalla; sus tareas de fondo (AsyncTask) corren en el acto y su resultado al esperar. */
    static <T extends Activity> T abrir(Class<T> clase, Intent intent) {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        T activity = Robolectric.buildActivity(clase, intent.setClass(RuntimeEnvironment.getApplication(), clase)).setup().get();
        shadowOf(getMainLooper()).idle();
        return activity;
    }

    /** Escribe en el buscador; el filtro de la lista corre en su propio hilo, y luego publica. */
    static void filtrar(Activity activity, String texto) {
        ((EditText) activity.findViewById(R.id.edt_filtro)).setText(texto);
        for (Looper looper : ShadowLooper.getAllLoopers()) {
            shadowOf(looper).idle();
        }
        shadowOf(getMainLooper()).idle();
    }

    static void tocar(Activity activity, int fila) {
        ListView lista = activity.findViewById(R.id.list_view);
        lista.getAdapter().getView(fila, null, lista).performClick();
        shadowOf(getMainLooper()).idle();
    }

    static void contexto(Activity activity, int item, final int fila) {
        activity.onContextItemSelected(new RoboMenuItem(item) {
            @Override
            public ContextMenu.ContextMenuInfo getMenuInfo() {
                return new AdapterView.AdapterContextMenuInfo(null, fila, 0);
            }
        });
        shadowOf(getMainLooper()).idle();
    }

    /** La pantalla que se abrió, que debe ser de esa clase, con sus datos. */
    static Intent siguiente(Activity activity, Class<?> pantalla) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(pantalla.getName(), intent.getComponent().getClassName());
        return intent;
    }

    static View dialogo() {
        return ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView();
    }

    static String texto(View vista) {
        StringBuilder res = new StringBuilder(vista instanceof TextView ? ((TextView) vista).getText() + "\n" : "");
        for (int i = 0; vista instanceof ViewGroup && i < ((ViewGroup) vista).getChildCount(); i++) {
            res.append(texto(((ViewGroup) vista).getChildAt(i)));
        }
        return res.toString();
    }

    static <V extends View> V buscar(View vista, Class<V> clase) {
        for (int i = 0; vista instanceof ViewGroup && i < ((ViewGroup) vista).getChildCount(); i++) {
            V res = buscar(((ViewGroup) vista).getChildAt(i), clase);
            if (res != null) {
                return res;
            }
        }
        return clase.isInstance(vista) ? clase.cast(vista) : null;
    }

    static void aceptar() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
    }

    static void escribir(String texto) {
        buscar(dialogo(), EditText.class).setText(texto);
        aceptar();
    }

    static String valor(String consulta, Object... args) {
        try (SQLiteDatabase db = SQLiteDatabase.openDatabase(DataBase.getFilePathDB(), null, SQLiteDatabase.OPEN_READWRITE)) {
            String[] parametros = new String[args.length];
            for (int i = 0; i < args.length; i++) {
                parametros[i] = String.valueOf(args[i]);
            }
            return DatabaseUtils.stringForQuery(db, consulta, parametros);
        }
    }

    static void sql(String sentencia) {
        try (SQLiteDatabase db = SQLiteDatabase.openDatabase(DataBase.getFilePathDB(), null, SQLiteDatabase.OPEN_READWRITE)) {
            db.execSQL(sentencia);
        }
    }
}
