/*
 * Tests of MainActivity, the list of workloads, on the loaded fixture. The tests cover searching
 * the list, opening a workload, deleting its establishments from a row's long press, the options
 * menu, and the items shown for a user's role. A private helper runs the four-dialog delete flow
 * that two of the tests share.
 */
package bo.gob.ine.sice.eh2016;

import static bo.gob.ine.sice.eh2016.Pantalla.*;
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

    /**
     * Long-presses the first visible row, so the list must be laid out first, hence esperar. Then
     * it chooses the first menu item, confirms, and acknowledges the result.
     */
    private static void eliminarEstablecimientos(ListView list) {
        esperar();
        list.getChildAt(0).performLongClick();
        assertTrue(mensaje().contains("Eliminar establecimientos"));
        shadowOf(dialogo()).clickOnItem(0);
        assertTrue(mensaje().contains("¿Desea eliminar todos los establecimientos?"));
        aceptar();
        assertTrue(mensaje().contains("Se eliminaron todos los establecimientos"));
        aceptar();
    }

    @Test
    public void laBusquedaFiltraLasCargasYLaActivaSeAbre() throws Exception {
        Datos.cargar();
        MainActivity activity = abrir(MainActivity.class, null);
        ListView list = activity.findViewById(R.id.list_view);
        assertEquals(2, list.getAdapter().getCount());
        RoboMenu menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        ((SearchView) menu.findItem(R.id.search_item).getActionView()).setQuery("lanza", false);
        for (int i = 0; i < 100 && list.getAdapter().getCount() != 1; i++) {
            Thread.sleep(10);
            esperar();
        }
        assertTrue(texto(fila(activity, 0)).startsWith("LP-102"));
        tocar(activity, 0);
        // The remaining row is an inactive workload: tapping it only shows a toast.
        assertEquals("Carga de trabajo inactiva", ShadowToast.getTextOfLatestToast());
        eliminarEstablecimientos(list);
        // Deleting through that row leaves the three establishments of UPM 101 in place, and the
        // list shows both workloads again.
        assertEquals("3", valor("SELECT COUNT(*) FROM enc_informante WHERE id_upm = 101"));
        assertEquals(2, list.getAdapter().getCount());
        tocar(activity, 0);
        // Tapping the active workload opens the establishment list with the same extras that
        // InformanteActivityTest.lista sends.
        Intent intent = siguiente(activity, InformanteActivity.class);
        assertEquals(1, intent.getIntExtra("IdAsignacion", 0));
        assertEquals(101, intent.getIntExtra("IdUpm", 0));
        assertEquals(1, intent.getIntExtra("IdNivel", 0));
    }

    @Test
    public void elMenuCopiaAbreAjustesObservacionesAcercaDeYEliminaEstablecimientos() throws Exception {
        Datos.cargar();
        // There must be answers first, so that the zero count at the end proves they were deleted.
        assertTrue(Integer.parseInt(valor("SELECT COUNT(*) FROM enc_encuesta WHERE id_asignacion = 1")) > 0);
        MainActivity activity = abrir(MainActivity.class, null);
        menu(activity, R.id.action_backup);
        assertTrue(mensaje().contains("La copia de seguridad se guardó correctamente"));
        File base = new File(DataBase.getFilePathDB());
        boolean copia = false;
        // Any backup zip named for enc01 counts if its first entry is the database file with the
        // database's current size.
        for (File zip : new File(Parametros.DIR_BAK).listFiles()) {
            if (zip.getName().startsWith("sice_ipc_enc01_")) {
                ZipEntry entrada = new ZipFile(zip).entries().nextElement();
                copia |= entrada.getName().equals("sice_ipc.db") && entrada.getSize() == base.length();
            }
        }
        assertTrue(copia);
        aceptar();
        menu(activity, R.id.action_ajustes);
        siguiente(activity, ConfiguracionActivity.class);
        menu(activity, R.id.action_observacion);
        siguiente(activity, ObservacionActivity.class);
        menu(activity, R.id.action_about);
        assertTrue(mensaje().contains("Usuario: enc01"));
        aceptar();

        // From the menu test, the delete also removes the answers of assignment 1, not only the
        // establishments.
        eliminarEstablecimientos(activity.findViewById(R.id.list_view));
        assertEquals("0", valor("SELECT COUNT(*) FROM enc_informante WHERE id_upm = 101"));
        assertEquals("0", valor("SELECT COUNT(*) FROM enc_encuesta WHERE id_asignacion = 1"));
    }

    @Test
    public void elMenuSigueLosPermisosDelRol() throws Exception {
        Datos.cargar();
        // As enc02, backup and upload are shown, while restore and map are hidden.
        Usuario.autenticar("enc02", "clave02");
        MainActivity activity = abrir(MainActivity.class, null);
        RoboMenu menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        assertTrue(menu.findItem(R.id.action_backup).isVisible() && menu.findItem(R.id.action_upload).isVisible());
        assertFalse(menu.findItem(R.id.action_restaurar).isVisible() || menu.findItem(R.id.action_mapa).isVisible());
    }
}
