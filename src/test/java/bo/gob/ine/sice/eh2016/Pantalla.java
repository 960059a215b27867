package bo.gob.ine.sice.eh2016;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.os.SystemClock;
import android.view.ContextMenu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import bo.gob.ine.sice.eh2016.entidades.DataBase;

import java.time.Duration;
import java.util.ArrayList;

import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * Lo que hace un usuario en las pantallas, con sus tareas de fondo (AsyncTask) corridas en el acto y
 * lo que publican al esperar; y la base de la app leída o cambiada por una segunda conexión.
 */
public class Pantalla {

    /** Abre la pantalla (intent puede ser null) y espera lo que publica al abrirse. */
    public static <T extends Activity> T abrir(Class<T> clase, Intent intent) {
        // AsyncTasks run on the calling thread as soon as they are executed, and their results are
        // posted to the main looper. This is set before the activity is built so that tasks
        // started in onCreate also run in place.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // setup() drives the activity through create, start, postCreate, resume and visible before
        // it is returned.
        T activity = Robolectric.buildActivity(clase, intent).setup().get();
        esperar();
        return activity;
    }

    /** Corre lo pendiente en el hilo de la pantalla: resultados de tareas, diálogos, llamadas. */
    public static void esperar() {
        // This runs only what is already due on the fake clock. Delayed posts stay queued until
        // the clock is moved, as gesto() does.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Pulsa ese item del menú de la pantalla y espera. */
    public static void menu(Activity activity, int item) {
        // This calls onOptionsItemSelected with a menu item of that id; no real menu is opened.
        shadowOf(activity).clickMenuItem(item);
        esperar();
    }

    /** La vista de esa fila de la lista (R.id.list_view) de la pantalla. */
    public static View fila(Activity activity, int fila) {
        ListView lista = activity.findViewById(R.id.list_view);
        // A null convertView builds a new row on every call, and that row is not attached to the
        // list. Clicking it fires the row's own listeners, not the ListView's OnItemClickListener.
        return lista.getAdapter().getView(fila, null, lista);
    }

    /** Toca esa fila de la lista y espera. */
    public static void tocar(Activity activity, int fila) {
        fila(activity, fila).performClick();
        esperar();
    }

    /** Un dedo sobre la vista: baja en x = desde, pasa a x = hasta, se queda esos milisegundos y sube; espera. */
    public static void gesto(View vista, float desde, float hasta, long ms) {
        // All three events share this down time, and MOVE happens at the same instant as DOWN. For
        // example, gesto(v, 300, 50, 100) is a 250 px leftward move held for 100 ms.
        long inicio = SystemClock.uptimeMillis();
        vista.dispatchTouchEvent(MotionEvent.obtain(inicio, inicio, MotionEvent.ACTION_DOWN, desde, 10, 0));
        vista.dispatchTouchEvent(MotionEvent.obtain(inicio, inicio, MotionEvent.ACTION_MOVE, hasta, 10, 0));
        // This advances the fake clock by ms and runs anything that falls due meanwhile. That is
        // why the UP event's time comes out ms later.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
        vista.dispatchTouchEvent(MotionEvent.obtain(inicio, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, hasta, 10, 0));
        esperar();
    }

    /** Elige el item del menú contextual de esa fila de la lista. */
    public static void contexto(Activity activity, int item, final int fila) {
        // The handler is called directly without opening a context menu. The activity gets only
        // the position: targetView is null and the id is 0.
        activity.onContextItemSelected(new RoboMenuItem(item) {
            @Override
            public ContextMenu.ContextMenuInfo getMenuInfo() {
                return new AdapterView.AdapterContextMenuInfo(null, fila, 0);
            }
        });
        esperar();
    }

    /** La pantalla que se abrió, que debe ser de esa clase, con sus datos. */
    public static Intent siguiente(Activity activity, Class<?> pantalla) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // This takes the next intent from the queue, so each launch can be checked only once. With
        // no launch, or an intent without a component, the next line throws a
        // NullPointerException.
        assertEquals(pantalla.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** El último diálogo, después de esperar. */
    public static AlertDialog dialogo() {
        esperar();
        // This may be a dialog that was already dismissed, or null if none was ever shown.
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** El título del último diálogo. */
    public static String titulo() {
        return shadowOf(dialogo()).getTitle().toString();
    }

    /** Los textos del último diálogo, si se muestra; si no, "". */
    public static String mensaje() {
        AlertDialog dialog = dialogo();
        // The text includes the title, message and button labels, since buttons are TextViews too.
        return dialog == null || !dialog.isShowing() ? "" : texto(dialog.getWindow().getDecorView());
    }

    /** Escribe los textos, en orden, en los campos del último diálogo y pulsa el botón. */
    public static void pulsar(int boton, String... textos) {
        AlertDialog dialog = dialogo();
        escribir(dialog.getWindow().getDecorView(), textos);
        // The result is null if the dialog has no such button.
        dialog.getButton(boton).performClick();
        esperar();
    }

    /** Escribe los textos en el último diálogo y pulsa Aceptar. */
    public static void aceptar(String... textos) {
        pulsar(AlertDialog.BUTTON_POSITIVE, textos);
    }

    /** Escribe los textos, en orden, en los campos visibles bajo la vista; null deja el campo como está. */
    public static void escribir(View vista, String... textos) {
        ArrayList<EditText> campos = campos(vista, EditText.class);
        // Only visible fields count for the index, so hidden fields do not shift the order.
        // Passing more texts than visible fields throws IndexOutOfBoundsException.
        campos.removeIf(campo -> campo.getVisibility() != View.VISIBLE);
        for (int i = 0; i < textos.length; i++) {
            if (textos[i] != null) {
                campos.get(i).setText(textos[i]);
            }
        }
    }

    /** Los textos visibles bajo la vista, uno por línea (de un campo vacío, su pista). */
    public static String texto(View vista) {
        StringBuilder texto = new StringBuilder();
        // A hidden view, whether GONE or INVISIBLE, hides its whole subtree.
        if (vista.getVisibility() != View.VISIBLE) {
            return "";
        } else if (vista instanceof TextView) {
            TextView campo = (TextView) vista;
            // Every TextView adds a line, even when empty. For example, a row showing "3" and a
            // note gives "3\nnote\n".
            texto.append(campo.length() == 0 && campo.getHint() != null ? campo.getHint() : campo.getText()).append('\n');
        } else if (vista instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) vista).getChildCount(); i++) {
                texto.append(texto(((ViewGroup) vista).getChildAt(i)));
            }
        }
        return texto.toString();
    }

    /** Las vistas de la clase dada bajo la vista (ella incluida), en orden. */
    public static <T extends View> ArrayList<T> campos(View vista, Class<T> clase) {
        ArrayList<T> res = new ArrayList<>();
        // The search is depth-first with parents before children, and a matching ViewGroup is
        // still searched inside.
        if (clase.isInstance(vista)) {
            res.add(clase.cast(vista));
        }
        for (int i = 0; vista instanceof ViewGroup && i < ((ViewGroup) vista).getChildCount(); i++) {
            res.addAll(campos(((ViewGroup) vista).getChildAt(i), clase));
        }
        return res;
    }

    /** El valor de la consulta en la base de la app, leído por otra conexión. */
    public static String valor(String consulta) {
        // A separate read-only connection reads what is in the file. stringForQuery returns the
        // first column of the first row and throws if there are no rows.
        try (SQLiteDatabase db = SQLiteDatabase.openDatabase(DataBase.getFilePathDB(), null, SQLiteDatabase.OPEN_READONLY)) {
            return DatabaseUtils.stringForQuery(db, consulta, null);
        }
    }

    /** Cambia la base de la app por otra conexión. */
    public static void sql(String sentencia) {
        // This writes straight to the file, bypassing the app's entity classes.
        try (SQLiteDatabase db = SQLiteDatabase.openDatabase(DataBase.getFilePathDB(), null, SQLiteDatabase.OPEN_READWRITE)) {
            db.execSQL(sentencia);
        }
    }
}
