/*
 * Prepares each test the way a device starts: the shadow Bluetooth address serves as the device
 * serial and the runtime permissions are granted. The export for that serial is then downloaded
 * and applied, the rules are refreshed and enc01 logs in. cargar fixes this order, since the
 * download is keyed by the serial set in dispositivo.
 */
package bo.gob.ine.sice.eh2016;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;

import bo.gob.ine.sice.eh2016.entidades.DataBase;
import bo.gob.ine.sice.eh2016.entidades.Flujo;
import bo.gob.ine.sice.eh2016.entidades.Pregunta;
import bo.gob.ine.sice.eh2016.entidades.Regla;
import bo.gob.ine.sice.eh2016.entidades.Usuario;

import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;

import org.robolectric.RuntimeEnvironment;

/**
 * Test setup: the device of enc01 with the permissions a user grants, and its data downloaded from
 * the server stand-in and applied as the app does after a download, with enc01's session open.
 */
public class Datos {
    public static final String SERIE = "00:11:22:33:44:55";

    public static void dispositivo() throws Exception {
        Servidor.iniciar();
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setAddress(SERIE);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_PHONE_STATE, Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.BLUETOOTH_CONNECT);
    }

    public static String descargar(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            // The \A delimiter matches only at the start of input, so next() returns the whole
            // stream, and an empty stream returns an empty string.
            Scanner scanner = new Scanner(in, "UTF-8").useDelimiter("\\A");
            return scanner.hasNext() ? scanner.next() : "";
        }
    }

    public static void cargar() throws Exception {
        dispositivo();
        DataBase.aplicar(descargar("https://data-server.example/app_export/index.php/c_export?serie=" + SERIE));
        // The three updateRegla calls run on the data just applied, and login happens last, after
        // them.
        new Flujo().updateRegla();
        new Pregunta().updateRegla();
        new Regla().updateRegla();
        Usuario.autenticar("enc01", "clave01");
    }
}
