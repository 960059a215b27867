package bo.gob.ine.sice.eh2016;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.EditText;
import android.widget.LinearLayout;

import bo.gob.ine.sice.eh2016.entidades.Usuario;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    private static String entrar(String usuario, String clave) {
        assertEquals("LOGIN", shadowOf(Pantalla.dialogo()).getTitle().toString());
        LinearLayout campos = (LinearLayout) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
        ((EditText) campos.getChildAt(0)).setText(usuario);
        ((EditText) campos.getChildAt(1)).setText(clave);
        Pantalla.pulsar(BUTTON_POSITIVE);
        return Pantalla.mensaje();
    }

    @Test
    public void elLoginPideLaClaveCorrectaYAbreLasCargas() throws Exception {
        Datos.cargar();
        Usuario.cerrarSesion();
        SplashActivity activity = Pantalla.abrir(SplashActivity.class, null);
        assertTrue(entrar("enc01", "mala").contains("Contraseña incorrecta."));
        Pantalla.pulsar(BUTTON_POSITIVE);
        entrar("enc01", "clave01");
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
        assertEquals("enc01", Usuario.getLogin());
    }

    @Test
    public void sinDatosOfreceDescargarlos() throws Exception {
        Datos.dispositivo();
        SplashActivity activity = Pantalla.abrir(SplashActivity.class, null);
        assertTrue(entrar("enc01", "clave01").contains("¿Desea descargar la base de datos?"));
        assertEquals("No se encontraron datos", shadowOf(Pantalla.dialogo()).getTitle().toString());
        Pantalla.pulsar(BUTTON_NEGATIVE);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void conLaSesionAbiertaVaALasCargas() throws Exception {
        Datos.cargar();
        SplashActivity activity = Pantalla.abrir(SplashActivity.class, null);
        Thread.sleep(2500);
        Pantalla.esperar();
        Intent siguiente = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), siguiente.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void sinLosPermisosLosPideYSinEllosSale() {
        SplashActivity activity = Pantalla.abrir(SplashActivity.class, null);
        String[] pedidos = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        assertTrue(Arrays.asList(pedidos).contains(Manifest.permission.CAMERA));
        activity.onRequestPermissionsResult(1, pedidos, new int[]{PackageManager.PERMISSION_DENIED});
        assertTrue(Pantalla.mensaje().contains("Sin permisos!"));
        Pantalla.pulsar(BUTTON_POSITIVE);
        assertTrue(activity.isFinishing());
    }
}
