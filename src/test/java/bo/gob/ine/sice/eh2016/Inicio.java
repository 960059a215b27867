package bo.gob.ine.sice.eh2016;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start command (README, "Start"): the app from its launcher, on a device whose user granted
 * the permissions, with HTTPS pointed at the server stand-in; prints the screen and saves it as
 * target/pantalla.png. Its name keeps it out of the test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Inicio {

    @Test
    public void iniciar() throws Exception {
        Datos.dispositivo();
        // The launcher intent comes from the manifest, so the start screen follows whatever
        // activity is declared there.
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity activity = Pantalla.abrir(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
        View pantalla = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's size. Real pixels need the NATIVE graphics mode set on
        // the class.
        Bitmap bitmap = Bitmap.createBitmap(pantalla.getWidth(), pantalla.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        pantalla.draw(canvas);
        System.out.println("== " + activity.getClass().getSimpleName() + "\n" + Pantalla.texto(pantalla));
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The latest dialog may already be dismissed, and only a showing one is drawn.
        if (dialog != null && dialog.isShowing()) {
            View ventana = dialog.getWindow().getDecorView();
            System.out.println("== Diálogo\n" + Pantalla.texto(ventana));
            // Centres the dialog on the screen. For example, a 480 px wide screen with a 400 px
            // dialog shifts it 40 px right.
            canvas.translate((pantalla.getWidth() - ventana.getWidth()) / 2f, (pantalla.getHeight() - ventana.getHeight()) / 2f);
            ventana.draw(canvas);
        }
        // The relative path resolves against the working directory, and FileOutputStream throws if
        // target/ is missing.
        try (FileOutputStream png = new FileOutputStream("target/pantalla.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        }
    }
}
