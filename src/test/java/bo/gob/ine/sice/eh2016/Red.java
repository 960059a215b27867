package bo.gob.ine.sice.eh2016;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import bo.gob.ine.sice.eh2016.entidades.DataBase;

import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * The screens' network tasks run at once when started (no background thread), and their results,
 * dialogs and callbacks when the main looper idles.
 */
public class Red {

    public static void directo() throws Exception {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Datos.dispositivo();
    }

    /** Marks the informant (1, correlativo) with usumod, to find it afterwards in what the server holds. */
    public static void marcar(int correlativo, String marca) {
        SQLiteDatabase db = SQLiteDatabase.openDatabase(DataBase.getFilePathDB(), null, SQLiteDatabase.OPEN_READWRITE);
        db.execSQL("UPDATE enc_informante SET usumod = ? WHERE id_asignacion = 1 AND correlativo = ?", new Object[]{marca, correlativo});
        db.close();
    }

    public static void esperar() {
        for (int i = 0; i < 5; i++) {
            shadowOf(getMainLooper()).idle();
        }
    }

    public static AlertDialog dialogo() {
        esperar();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    public static String titulo() {
        return shadowOf(dialogo()).getTitle().toString();
    }

    /** The texts shown in the latest dialog. */
    public static String mensaje() {
        return textos((ViewGroup) shadowOf(dialogo()).getView());
    }

    private static String textos(ViewGroup grupo) {
        String texto = "";
        for (int j = 0; j < grupo.getChildCount(); j++) {
            View vista = grupo.getChildAt(j);
            texto += vista instanceof TextView ? ((TextView) vista).getText() + "\n" : vista instanceof ViewGroup ? textos((ViewGroup) vista) : "";
        }
        return texto;
    }

    /** Writes the texts in the latest dialog's text fields, in order, and presses the button. */
    public static void pulsar(int boton, String... textos) {
        AlertDialog dialogo = dialogo();
        escribir((ViewGroup) shadowOf(dialogo).getView(), textos);
        dialogo.getButton(boton).performClick();
        esperar();
    }

    public static void aceptar(String... textos) {
        pulsar(AlertDialog.BUTTON_POSITIVE, textos);
    }

    /** Writes the texts in the text fields under the view, in order. */
    public static void escribir(ViewGroup grupo, String... textos) {
        escribir(grupo, textos, 0);
    }

    private static int escribir(ViewGroup grupo, String[] textos, int i) {
        for (int j = 0; j < grupo.getChildCount() && i < textos.length; j++) {
            if (grupo.getChildAt(j) instanceof EditText) {
                ((EditText) grupo.getChildAt(j)).setText(textos[i++]);
            } else if (grupo.getChildAt(j) instanceof ViewGroup) {
                i = escribir((ViewGroup) grupo.getChildAt(j), textos, i);
            }
        }
        return i;
    }
}
