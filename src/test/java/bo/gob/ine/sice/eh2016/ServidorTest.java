/*
 * Downloads the export for a device serial through the local HTTPS server that Servidor starts,
 * applies it to the app database, and checks that only that device's users and their data arrive.
 * Counts are read through a second connection, and an unknown serial yields an empty download.
 */
package bo.gob.ine.sice.eh2016;

import static bo.gob.ine.sice.eh2016.Pantalla.valor;
import static org.junit.Assert.assertEquals;

import bo.gob.ine.sice.eh2016.entidades.DataBase;
import bo.gob.ine.sice.eh2016.entidades.Usuario;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ServidorTest {

    private static String descargar(String serie) throws Exception {
        // iniciar() runs before each download; it starts the server only once per JVM and points
        // the HTTPS proxy at it, so the app's URL reaches it unchanged.
        Servidor.iniciar();
        return Datos.descargar("https://data-server.example/app_export/index.php/c_export?serie=" + serie);
    }

    @Test
    public void losDatosDelDispositivoLleganSoloParaSusUsuarios() throws Exception {
        DataBase.aplicar(descargar("00:11:22:33:44:55"));
        assertEquals("Ok", Usuario.autenticar("enc02", "clave02"));
        assertEquals("Ok", Usuario.autenticar("enc01", "clave01"));
        // After the import both users authenticate, and the serial of the export is kept.
        assertEquals("00:11:22:33:44:55", Usuario.getSerie());
        // Only user 1's two assignments and three informants arrive, and previous informants only
        // for UPMs 101 and 102.
        assertEquals("2", valor("SELECT COUNT(*) FROM ope_asignacion WHERE id_usuario = 1"));
        assertEquals("0", valor("SELECT COUNT(*) FROM ope_asignacion WHERE id_usuario <> 1"));
        assertEquals("0", valor("SELECT COUNT(*) FROM enc_informante_anterior WHERE id_upm NOT IN (101, 102)"));
        assertEquals("3", valor("SELECT COUNT(*) FROM enc_informante WHERE id_usuario = 1"));
        assertEquals("0", valor("SELECT COUNT(*) FROM enc_informante WHERE id_usuario <> 1"));
        assertEquals("1", valor("SELECT COUNT(*) FROM enc_flujo WHERE rpn = 'B_03:1:='"));
        assertEquals("", descargar("00:00:00:00:00:00"));
    }
}
