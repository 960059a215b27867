package bo.gob.ine.sice.eh2016;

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
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MenuRedTest {
    private MainActivity main;

    @Before
    public void principal() throws Exception {
        Red.directo();
        Datos.cargar();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private void menu(int id) {
        shadowOf(main).clickMenuItem(id);
        Red.esperar();
    }

    private int informantes() {
        return new Informante().obtenerListado("1 = 1", null).size();
    }

    @Test
    public void descargaAsignacionesYBoleta() throws Exception {
        DataBase.aplicar("@ope_asignacion|id_asignacion\n@enc_flujo|id_flujo\n");
        menu(R.id.action_asignacion);
        assertEquals(2, ((ListView) main.findViewById(R.id.list_view)).getAdapter().getCount());
        menu(R.id.action_preguntas);
        assertEquals(-2, new Flujo().siguiente(new IdInformante(1, 2), 25362).idSiguiente);
    }

    @Test
    public void consolidaYElServidorLoGuarda() throws Exception {
        Red.marcar(1, "consolidado");
        menu(R.id.action_upload);
        Red.aceptar();
        assertTrue(Red.mensaje().contains("Los datos se consolidaron correctamente."));
        assertTrue(Datos.descargar("http://survey.example/sice_ipc/index.php/c_export/restaurar?serie=" + Datos.SERIE).contains("|consolidado|"));
    }

    @Test
    public void restauraConElCodigoDeDesbloqueo() throws Exception {
        int antes = informantes();
        DataBase.aplicar("@enc_informante|id_asignacion\n");
        menu(R.id.action_restaurar);
        Red.aceptar("1234");
        assertTrue(Red.mensaje().contains("Código incorrecto"));
        Red.aceptar();
        assertEquals(0, informantes());
        menu(R.id.action_restaurar);
        Red.aceptar("7391");
        assertEquals(antes, informantes());
    }

    @Test
    public void actualizaLaAplicacionYDescargaElMapa() {
        menu(R.id.action_apk);
        Red.aceptar();
        Intent instalar = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, instalar.getAction());
        assertEquals("application/vnd.android.package-archive", instalar.getType());
        assertTrue(new File(instalar.getData().getPath()).getPath().startsWith(new File(Parametros.DIR_APK).getPath()));
        assertTrue(new File(instalar.getData().getPath()).length() > 0);
        menu(R.id.action_mapa);
        Red.aceptar();
        assertTrue(new File(Parametros.DIR_MAP, "bolivia.map").length() > 0);
        menu(R.id.action_mapa);
        assertTrue(Red.mensaje().contains("Usted ya tiene el mapa"));
    }

    @Test
    public void cerrarSesionConsolidaYCierra() {
        menu(R.id.action_cerrar);
        Red.aceptar();
        assertTrue(Red.mensaje().contains("Los datos se consolidaron correctamente."));
        Red.aceptar();
        assertNull(Usuario.getLogin());
        assertTrue(main.isFinishing());
        Robolectric.buildActivity(SplashActivity.class).setup();
        assertEquals("LOGIN", Red.titulo());
    }

    @Test
    public void sinServidorLaSesionSigueAbierta() {
        String puerto = System.getProperty("http.proxyPort");
        System.setProperty("http.proxyPort", "1");
        try {
            menu(R.id.action_cerrar);
            Red.aceptar();
        } finally {
            System.setProperty("http.proxyPort", puerto);
        }
        assertEquals("Error!", Red.titulo());
        Red.aceptar();
        assertEquals("enc01", Usuario.getLogin());
        assertFalse(main.isFinishing());
    }
}
