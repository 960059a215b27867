package bo.gob.ine.sice.eh2016;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import bo.gob.ine.sice.eh2016.entidades.DataBase;

import java.time.Duration;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * Test helper of the screen tests: a screen opened as a user opens it, its tasks run at once, then
 * the posted results and callbacks; the texts a view shows (a field's hint while it is empty); the
 * dialog on top and its buttons; a count in the device's database.
 */
public class Pantalla {

    public static <T extends Activity> T abrir(Class<T> clase, Intent intent) {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        T activity = Robolectric.buildActivity(clase, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return activity;
    }

    public static void esperar() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static String texto(View view) {
        StringBuilder texto = new StringBuilder();
        if (view.getVisibility() != View.VISIBLE) {
            return "";
        } else if (view instanceof TextView) {
            TextView campo = (TextView) view;
            texto.append(campo.length() == 0 && campo.getHint() != null ? campo.getHint() : campo.getText()).append('\n');
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texto.append(texto(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texto.toString();
    }

    public static AlertDialog dialogo() {
        esperar();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    public static String mensaje() {
        AlertDialog dialog = dialogo();
        return dialog == null || !dialog.isShowing() ? "" : texto(dialog.getWindow().getDecorView());
    }

    public static void pulsar(int boton) {
        dialogo().getButton(boton).performClick();
        esperar();
    }

    public static long contar(String sql, String... args) {
        SQLiteDatabase db = SQLiteDatabase.openDatabase(DataBase.getFilePathDB(), null, SQLiteDatabase.OPEN_READONLY);
        long cuenta = DatabaseUtils.longForQuery(db, sql, args);
        db.close();
        return cuenta;
    }
}
