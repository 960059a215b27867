/*
 * Drives the splash screen through its start paths: the login dialog rejecting a bad password and
 * then opening the main screen, the offer to download when no data is present, a direct jump to
 * the main screen when a session is open, and exit when permissions are denied. Every path ends by
 * checking that the splash activity is finishing.
 */
package bo.gob.ine.sice.eh2016;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static bo.gob.ine.sice.eh2016.Pantalla.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;

import bo.gob.ine.sice.eh2016.entidades.Usuario;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    /**
     * Checks that the latest dialog is the login one, types user and password into its visible
     * fields in order, presses OK and returns the text of whichever dialog follows.
     */
    private static String entrar(String usuario, String clave) {
        assertEquals("LOGIN", titulo());
        aceptar(usuario, clave);
        return mensaje();
    }

    @Test
    public void elLoginPideLaClaveCorrectaYAbreLasCargas() throws Exception {
        Datos.cargar();
        // With the session closed the splash shows the login dialog instead of moving on.
        Usuario.cerrarSesion();
        SplashActivity activity = abrir(SplashActivity.class, null);
        assertTrue(entrar("enc01", "mala").contains("Contraseña incorrecta."));
        // Dismissing the error dialog brings the login dialog back for a second try.
        aceptar();
        entrar("enc01", "clave01");
        siguiente(activity, MainActivity.class);
        assertTrue(activity.isFinishing());
        assertEquals("enc01", Usuario.getLogin());
    }

    @Test
    public void sinDatosOfreceDescargarlos() throws Exception {
        Datos.dispositivo();
        SplashActivity activity = abrir(SplashActivity.class, null);
        // Here the login dialog is reached by clicking the name view.
        activity.findViewById(R.id.txt_sice_nombre_completo).performClick();
        assertTrue(entrar("enc01", "clave01").contains("¿Desea descargar la base de datos?"));
        assertEquals("No se encontraron datos", titulo());
        pulsar(BUTTON_NEGATIVE);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void conLaSesionAbiertaVaALasCargas() throws Exception {
        Datos.cargar();
        SplashActivity activity = abrir(SplashActivity.class, null);
        // The test waits in real time before idling the looper, and the jump to the main screen is
        // only checked after that wait.
        Thread.sleep(2500);
        esperar();
        siguiente(activity, MainActivity.class);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void sinLosPermisosLosPideYSinEllosSale() {
        SplashActivity activity = abrir(SplashActivity.class, null);
        String[] pedidos = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        assertTrue(Arrays.asList(pedidos).contains(Manifest.permission.CAMERA));
        // Feeds back a denial for the requested permissions with request code 1, as the system
        // would after its prompt.
        activity.onRequestPermissionsResult(1, pedidos, new int[]{PackageManager.PERMISSION_DENIED});
        assertTrue(mensaje().contains("Sin permisos!"));
        aceptar();
        assertTrue(activity.isFinishing());
    }
}
