package bo.gob.ine.sice.eh2016;

import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.SearchView;

import bo.gob.ine.sice.eh2016.entidades.DataBase;
import bo.gob.ine.sice.eh2016.entidades.Usuario;
import bo.gob.ine.sice.eh2016.herramientas.Parametros;

import java.io.File;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private static void eliminarEstablecimientos(ListView list) {
        Pantalla.esperar();
        list.getChildAt(0).performLongClick();
        assertTrue(Pantalla.mensaje().contains("Eliminar establecimientos"));
        shadowOf(Pantalla.dialogo()).clickOnItem(0);
        assertTrue(Pantalla.mensaje().contains("¿Desea eliminar todos los establecimientos?"));
        Pantalla.pulsar(BUTTON_POSITIVE);
        assertTrue(Pantalla.mensaje().contains("Se eliminaron todos los establecimientos"));
        Pantalla.pulsar(BUTTON_POSITIVE);
    }

    @Test
    public void laBusquedaFiltraLasCargasYLaActivaSeAbre() throws Exception {
        Datos.cargar();
        MainActivity activity = Pantalla.abrir(MainActivity.class, null);
        ListView list = activity.findViewById(R.id.list_view);
        assertEquals(2, list.getAdapter().getCount());
        RoboMenu menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        ((SearchView) menu.findItem(R.id.search_item).getActionView()).setQuery("lanza", false);
        for (int i = 0; i < 100 && list.getAdapter().getCount() != 1; i++) {
            Thread.sleep(10);
            Pantalla.esperar();
        }
        assertTrue(Pantalla.texto(list.getAdapter().getView(0, null, list)).startsWith("LP-102"));
        list.getAdapter().getView(0, null, list).performClick();
        Pantalla.esperar();
        assertEquals("Carga de trabajo inactiva", ShadowToast.getTextOfLatestToast());
        eliminarEstablecimientos(list);
        assertEquals(3, Pantalla.contar("SELECT COUNT(*) FROM enc_informante WHERE id_upm = 101"));
        assertEquals(2, list.getAdapter().getCount());
        list.getAdapter().getView(0, null, list).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(InformanteActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(1, intent.getIntExtra("IdAsignacion", 0));
        assertEquals(101, intent.getIntExtra("IdUpm", 0));
        assertEquals(1, intent.getIntExtra("IdNivel", 0));
    }

    @Test
    public void elMenuCopiaAbreAjustesObservacionesAcercaDeYEliminaEstablecimientos() throws Exception {
        Datos.cargar();
        assertTrue(Pantalla.contar("SELECT COUNT(*) FROM enc_encuesta WHERE id_asignacion = 1") > 0);
        MainActivity activity = Pantalla.abrir(MainActivity.class, null);
        shadowOf(activity).clickMenuItem(R.id.action_backup);
        assertTrue(Pantalla.mensaje().contains("La copia de seguridad se guardó correctamente"));
        File base = new File(DataBase.getFilePathDB());
        boolean copia = false;
        for (File zip : new File(Parametros.DIR_BAK).listFiles()) {
            if (zip.getName().startsWith("sice_ipc_enc01_")) {
                ZipEntry entrada = new ZipFile(zip).entries().nextElement();
                copia |= entrada.getName().equals("sice_ipc.db") && entrada.getSize() == base.length();
            }
        }
        assertTrue(copia);
        Pantalla.pulsar(BUTTON_POSITIVE);
        shadowOf(activity).clickMenuItem(R.id.action_ajustes);
        assertEquals(ConfiguracionActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        shadowOf(activity).clickMenuItem(R.id.action_observacion);
        assertEquals(ObservacionActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        shadowOf(activity).clickMenuItem(R.id.action_about);
        assertTrue(Pantalla.mensaje().contains("Usuario: enc01"));
        Pantalla.pulsar(BUTTON_POSITIVE);

        eliminarEstablecimientos(activity.findViewById(R.id.list_view));
        assertEquals(0, Pantalla.contar("SELECT COUNT(*) FROM enc_informante WHERE id_upm = 101"));
        assertEquals(0, Pantalla.contar("SELECT COUNT(*) FROM enc_encuesta WHERE id_asignacion = 1"));
    }

    @Test
    public void elMenuSigueLosPermisosDelRol() throws Exception {
        Datos.cargar();
        Usuario.autenticar("enc02", "clave02");
        MainActivity activity = Pantalla.abrir(MainActivity.class, null);
        RoboMenu menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        assertTrue(menu.findItem(R.id.action_backup).isVisible() && menu.findItem(R.id.action_upload).isVisible());
        assertFalse(menu.findItem(R.id.action_restaurar).isVisible() || menu.findItem(R.id.action_mapa).isVisible());
    }
}
