package bo.gob.ine.sice.eh2016;

import static org.junit.Assert.assertEquals;

import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import bo.gob.ine.sice.eh2016.entidades.DataBase;
import bo.gob.ine.sice.eh2016.entidades.Usuario;

import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ServidorTest {

    private static String descargar(String serie) throws Exception {
        Servidor.iniciar();
        try (InputStream in = new URL("http://data-server.example/app_export/index.php/c_export?serie=" + serie).openStream()) {
            Scanner scanner = new Scanner(in, "UTF-8").useDelimiter("\\A");
            return scanner.hasNext() ? scanner.next() : "";
        }
    }

    private static long contar(SQLiteDatabase db, String sql) {
        return DatabaseUtils.longForQuery(db, sql, null);
    }

    @Test
    public void losDatosDelDispositivoLleganSoloParaSusUsuarios() throws Exception {
        DataBase.aplicar(descargar("00:11:22:33:44:55"));
        SQLiteDatabase db = SQLiteDatabase.openDatabase(DataBase.getFilePathDB(), null, SQLiteDatabase.OPEN_READONLY);
        assertEquals("Ok", Usuario.autenticar("enc02", "clave02"));
        assertEquals("Ok", Usuario.autenticar("enc01", "clave01"));
        assertEquals("00:11:22:33:44:55", Usuario.getSerie());
        assertEquals(2, contar(db, "SELECT COUNT(*) FROM ope_asignacion WHERE id_usuario = 1"));
        assertEquals(0, contar(db, "SELECT COUNT(*) FROM ope_asignacion WHERE id_usuario <> 1"));
        assertEquals(0, contar(db, "SELECT COUNT(*) FROM enc_informante_anterior WHERE id_upm NOT IN (101, 102)"));
        assertEquals(3, contar(db, "SELECT COUNT(*) FROM enc_informante WHERE id_usuario = 1"));
        assertEquals(0, contar(db, "SELECT COUNT(*) FROM enc_informante WHERE id_usuario <> 1"));
        assertEquals(1, contar(db, "SELECT COUNT(*) FROM enc_flujo WHERE rpn = 'B_03:1:='"));
        db.close();
        assertEquals("", descargar("00:00:00:00:00:00"));
    }
}
