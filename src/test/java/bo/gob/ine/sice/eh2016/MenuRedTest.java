/*
 * Tests of main-menu actions that use the server. @Before loads the fixture and opens a fresh
 * MainActivity into the field main before each test. The actions covered are downloading
 * assignments and the question flow, uploading, restoring with a code, updating the app, fetching
 * the map, and closing the session with and without a server.
 */
package bo.gob.ine.sice.eh2016;

import static bo.gob.ine.sice.eh2016.Pantalla.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import bo.gob.ine.sice.eh2016.entidades.DataBase;
import bo.gob.ine.sice.eh2016.entidades.Flujo;
import bo.gob.ine.sice.eh2016.entidades.IdInformante;
import bo.gob.ine.sice.eh2016.entidades.Informante;
import bo.gob.ine.sice.eh2016.entidades.Usuario;
import bo.gob.ine.sice.eh2016.herramientas.Parametros;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MenuRedTest {
    private MainActivity main;

    @Before
    public void principal() throws Exception {
        Datos.cargar();
        main = abrir(MainActivity.class, null);
    }

    private int informantes() {
        // The condition "1 = 1" selects every informante row, so this counts the whole table.
        return new Informante().obtenerListado("1 = 1", null).size();
    }

    @Test
    public void descargaAsignacionesYBoleta() throws Exception {
        // Empties the assignment and flow tables, so the two downloads are what refill them.
        DataBase.aplicar("@ope_asignacion|id_asignacion\n@enc_flujo|id_flujo\n");
        menu(main, R.id.action_asignacion);
        assertEquals(2, ((ListView) main.findViewById(R.id.list_view)).getAdapter().getCount());
        menu(main, R.id.action_preguntas);
        // The downloaded flow is used right away to answer a next-question lookup.
        assertEquals(-2, new Flujo().siguiente(new IdInformante(1, 2), 25362).idSiguiente);
    }

    @Test
    public void consolidaYElServidorLoGuarda() throws Exception {
        // A marker that is looked for in the server export after the upload.
        sql("UPDATE enc_informante SET usumod = 'consolidado' WHERE id_asignacion = 1 AND correlativo = 1");
        menu(main, R.id.action_upload);
        aceptar();
        assertTrue(mensaje().contains("Los datos se consolidaron correctamente."));
        assertTrue(Datos.descargar("https://survey.example/sice_ipc/index.php/c_export/restaurar?serie=" + Datos.SERIE).contains("|consolidado|"));
    }

    @Test
    public void restauraConElCodigoDeDesbloqueo() throws Exception {
        int antes = informantes();
        DataBase.aplicar("@enc_informante|id_asignacion\n");
        menu(main, R.id.action_restaurar);
        aceptar("1234");
        // A wrong code is refused and leaves the emptied table empty; the accepted code brings
        // back the original count.
        assertTrue(mensaje().contains("Código incorrecto"));
        aceptar();
        assertEquals(0, informantes());
        menu(main, R.id.action_restaurar);
        aceptar("7391");
        assertEquals(antes, informantes());
    }

    @Test
    public void actualizaLaAplicacionYDescargaElMapa() {
        menu(main, R.id.action_apk);
        aceptar();
        Intent instalar = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, instalar.getAction());
        assertEquals("application/vnd.android.package-archive", instalar.getType());
        // The installer is given a non-empty package file saved under DIR_APK.
        assertTrue(new File(instalar.getData().getPath()).getPath().startsWith(new File(Parametros.DIR_APK).getPath()));
        assertTrue(new File(instalar.getData().getPath()).length() > 0);
        menu(main, R.id.action_mapa);
        aceptar();
        assertTrue(new File(Parametros.DIR_MAP, "bolivia.map").length() > 0);
        menu(main, R.id.action_mapa);
        // Once the map file exists, a second request is refused.
        assertTrue(mensaje().contains("Usted ya tiene el mapa"));
    }

    @Test
    public void cerrarSesionConsolidaYCierra() {
        menu(main, R.id.action_cerrar);
        aceptar();
        // Closing the session first uploads, then clears the login and finishes the activity, so a
        // new splash shows LOGIN.
        assertTrue(mensaje().contains("Los datos se consolidaron correctamente."));
        aceptar();
        assertNull(Usuario.getLogin());
        assertTrue(main.isFinishing());
        abrir(SplashActivity.class, null);
        assertEquals("LOGIN", titulo());
    }

    @Test
    public void sinServidorLaSesionSigueAbierta() {
        String puerto = System.getProperty("https.proxyPort");
        // Port 1 makes the HTTPS connection fail. The old value is put back in finally, so later
        // tests keep the proxy even if this one throws.
        System.setProperty("https.proxyPort", "1");
        try {
            menu(main, R.id.action_cerrar);
            aceptar();
        } finally {
            System.setProperty("https.proxyPort", puerto);
        }
        // Without a server, an error dialog shows and the session and activity stay open.
        assertEquals("Error!", titulo());
        aceptar();
        assertEquals("enc01", Usuario.getLogin());
        assertFalse(main.isFinishing());
    }
}
