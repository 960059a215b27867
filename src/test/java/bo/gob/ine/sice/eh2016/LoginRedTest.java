package bo.gob.ine.sice.eh2016;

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
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class LoginRedTest {

    @Before
    public void dispositivo() throws Exception {
        Red.directo();
    }

    @Test
    public void sinDatosOfreceDescargarlosYEntra() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Red.aceptar("enc01", "clave01");
        assertEquals("No se encontraron datos", Red.titulo());
        Red.aceptar();
        assertEquals("LOGIN", Red.titulo());
        Red.aceptar("enc01", "clave01");
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void unDispositivoSinDatosEnElServidorVuelveAlLogin() {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setAddress("00:00:00:00:00:00");
        Robolectric.buildActivity(SplashActivity.class).setup();
        Red.aceptar("enc01", "clave01");
        Red.aceptar();
        assertTrue(Red.mensaje().contains("No se encontraron datos"));
        Red.aceptar();
        assertEquals("LOGIN", Red.titulo());
    }

    @Test
    public void ineDescargaLosDatosYVuelveAlLogin() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        AlertDialog login = Red.dialogo();
        Red.aceptar("ine", "");
        assertNotSame(login, Red.dialogo());
        assertEquals("LOGIN", Red.titulo());
        assertEquals("Ok", Usuario.autenticar("enc02", "clave02"));
    }

    /** The restore at login: the file picked for user restore447, then what the task leaves. */
    private static SplashActivity restaurar(Uri archivo) {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Red.aceptar("restore447", "");
        ShadowActivity.IntentForResult elegir = shadowOf(splash).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, elegir.intent.getAction());
        shadowOf(splash).receiveResult(elegir.intent, Activity.RESULT_OK, new Intent().setData(archivo));
        Red.esperar();
        return splash;
    }

    @Test
    public void restaurarUnaCopiaReemplazaLaBase() throws Exception {
        Datos.cargar();
        int antes = new Informante().obtenerListado("1 = 1", null).size();
        File copia = new File(DataBase.backup("1"));
        DataBase.aplicar("@seg_usuario|id_usuario\n@enc_informante|id_asignacion\n");
        Usuario.cerrarSesion();
        SplashActivity splash = restaurar(Uri.parse("file:///sdcard/otra.zip"));
        assertTrue(Red.mensaje().contains("Archivo denegado."));
        Red.aceptar();
        assertTrue(splash.isFinishing());
        splash = restaurar(Uri.fromFile(copia));
        assertEquals(antes, new Informante().obtenerListado("1 = 1", null).size());
        Red.aceptar("enc01", "clave01");
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }
}
