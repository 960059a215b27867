/*
 * Tests of the login dialog shown by SplashActivity on a device prepared by Datos.dispositivo. The
 * cases cover a first login with no local data, a device the server has no data for, the ine user,
 * and restoring a backup file chosen at login. Each case follows the chain of dialogs by their
 * titles and messages, and ends on either the LOGIN dialog or MainActivity.
 */
package bo.gob.ine.sice.eh2016;

import static bo.gob.ine.sice.eh2016.Pantalla.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.net.Uri;

import bo.gob.ine.sice.eh2016.entidades.DataBase;
import bo.gob.ine.sice.eh2016.entidades.Informante;
import bo.gob.ine.sice.eh2016.entidades.Usuario;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class LoginRedTest {

    @Before
    public void dispositivo() throws Exception {
        Datos.dispositivo();
    }

    @Test
    public void sinDatosOfreceDescargarlosYEntra() {
        // A null intent opens the launch screen as the launcher would.
        SplashActivity splash = abrir(SplashActivity.class, null);
        aceptar("enc01", "clave01");
        // With no local data, the first login offers a download instead of entering.
        assertEquals("No se encontraron datos", titulo());
        aceptar();
        assertEquals("LOGIN", titulo());
        // After the download, the same credentials open MainActivity and the splash finishes.
        aceptar("enc01", "clave01");
        siguiente(splash, MainActivity.class);
        assertTrue(splash.isFinishing());
    }

    @Test
    public void unDispositivoSinDatosEnElServidorVuelveAlLogin() {
        // Changes the Bluetooth address the device reports before logging in; with it, the flow
        // ends with the "No se encontraron datos" message and returns to LOGIN.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setAddress("00:00:00:00:00:00");
        abrir(SplashActivity.class, null);
        aceptar("enc01", "clave01");
        aceptar();
        assertTrue(mensaje().contains("No se encontraron datos"));
        aceptar();
        assertEquals("LOGIN", titulo());
    }

    @Test
    public void ineDescargaLosDatosYVuelveAlLogin() {
        SplashActivity splash = abrir(SplashActivity.class, null);
        AlertDialog login = dialogo();
        aceptar("ine", "");
        // The user ine with an empty password gets a new login dialog, not the same one, and
        // afterwards enc02 can authenticate locally.
        assertNotSame(login, dialogo());
        assertEquals("LOGIN", titulo());
        assertEquals("Ok", Usuario.autenticar("enc02", "clave02"));
    }

    /** The restore at login: the file picked for user restore447, then what the task leaves. */
    private static SplashActivity restaurar(Uri archivo) {
        SplashActivity splash = abrir(SplashActivity.class, null);
        aceptar("restore447", "");
        // Logging in as restore447 starts a picker for result, and the test hands it back the
        // chosen Uri.
        ShadowActivity.IntentForResult elegir = shadowOf(splash).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, elegir.intent.getAction());
        shadowOf(splash).receiveResult(elegir.intent, Activity.RESULT_OK, new Intent().setData(archivo));
        // Lets the restore task finish before the caller checks what it left.
        esperar();
        return splash;
    }

    @Test
    public void restaurarUnaCopiaReemplazaLaBase() throws Exception {
        Datos.cargar();
        // Counts the rows, saves a backup, empties the user and informante tables and logs out, so
        // the restore has something to bring back and the login dialog shows again.
        int antes = new Informante().obtenerListado("1 = 1", null).size();
        File copia = new File(DataBase.backup("1"));
        DataBase.aplicar("@seg_usuario|id_usuario\n@enc_informante|id_asignacion\n");
        Usuario.cerrarSesion();
        SplashActivity splash = restaurar(Uri.parse("file:///sdcard/otra.zip"));
        // The picked file is refused and the splash closes.
        assertTrue(mensaje().contains("Archivo denegado."));
        aceptar();
        assertTrue(splash.isFinishing());
        splash = restaurar(Uri.fromFile(copia));
        // Restoring the saved backup brings back the same number of rows, and login works again.
        assertEquals(antes, new Informante().obtenerListado("1 = 1", null).size());
        aceptar("enc01", "clave01");
        siguiente(splash, MainActivity.class);
    }
}
