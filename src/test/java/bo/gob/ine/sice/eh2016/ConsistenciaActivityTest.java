/*
 * Checks the consistency report for the first establishment against the rules loaded with the
 * data. Clean data yields the all-clear text, two edits each trigger one rule message, and an
 * added rule with id 9 adds a line starting "9: " after them.
 */
package bo.gob.ine.sice.eh2016;

import static bo.gob.ine.sice.eh2016.Pantalla.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ConsistenciaActivityTest {

    /**
     * Opens the report for boleta {1, 1} and returns the summary text; each call opens a fresh
     * activity, so the text reflects the database at that moment.
     */
    private static String reporte() {
        ConsistenciaActivity activity = abrir(ConsistenciaActivity.class, new Intent().putExtra("IdBoleta", new int[]{1, 1}));
        return ((TextView) activity.findViewById(R.id.resumen)).getText().toString();
    }

    /** Reglas del proyecto: 1 del establecimiento (B_03, Z_01, CONTAR), 2 de sus productos (D_01, D_07). */
    @Test
    public void lasReglasDelProyectoDicenLasInconsistenciasDeLaBoleta() throws Exception {
        Datos.cargar();
        assertEquals("No se encontraron inconsistencias.", reporte());
        sql("UPDATE enc_encuesta SET codigo_respuesta = '2' WHERE id_asignacion = 1 AND correlativo = 1 AND id_pregunta = 25406");
        sql("INSERT INTO enc_encuesta (id_asignacion, correlativo, id_pregunta, fila, codigo_respuesta, respuesta, id_last)"
                + " VALUES (1, 2, 25368, 1, '5.50', '5.50', 4)");
        assertEquals("El establecimiento no vende o rechazó la visita, pero tiene productos.\nProducto 1: sin existencia pero con precio.\n", reporte());
        // The rule text has an unclosed parenthesis, and the report still lists the other findings
        // first.
        sql("INSERT INTO enc_regla VALUES (9, 1, 'if (B_03 == 2')");
        assertTrue(reporte().startsWith("El establecimiento no vende o rechazó la visita, pero tiene productos.\nProducto 1: sin existencia pero con precio.\n9: "));
    }
}
