/*
 * Opens the summary screen for informant (1,1) and checks where each kind of row leads. A section
 * title reopens the summary with another IdSeccion, a quotation row opens the summary of its own
 * informant, and answer rows open either the initial survey or the survey at that question. The
 * second test checks the gate before a survey opens: a concluded form asks for a code, and an
 * incomplete one asks for confirmation.
 */
package bo.gob.ine.sice.eh2016;

import static bo.gob.ine.sice.eh2016.Pantalla.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ResumenActivityTest {

    /** El resumen del establecimiento (1,1) de enc01 con la sección abierta (0: todas). */
    private static ResumenActivity resumen(int idSeccion) {
        // Each call builds a new activity, so the tests reassign activity before tapping a freshly
        // opened screen.
        return abrir(ResumenActivity.class, new Intent().putExtra("IdInformante", new int[]{1, 1}).putExtra("IdSeccion", idSeccion));
    }

    private static void vaA(ResumenActivity activity, Class<?> pantalla, String extra, int... valor) {
        // siguiente() also asserts the class of the started screen before the extra is compared.
        assertArrayEquals(valor, siguiente(activity, pantalla).getIntArrayExtra(extra));
    }

    @Test
    public void seccionesSeAbrenYCierranYUnaRespuestaLlevaASuPregunta() throws Exception {
        Datos.cargar();
        ResumenActivity activity = resumen(0);
        assertEquals("IDENTIFICACION DEL ESTABLECIMIENTO", texto(fila(activity, 0)).trim());
        assertEquals("A_01: MINIMERCADO EL SOL", texto(fila(activity, 1)).trim());
        // With every section open (0), the list holds 22 rows for this data.
        assertEquals(22, ((ListView) activity.findViewById(R.id.list_view)).getAdapter().getCount());
        tocar(activity, 0);
        // With all sections shown, tapping the first title asks for section 1.
        assertEquals(1, siguiente(activity, ResumenActivity.class).getIntExtra("IdSeccion", 0));
        tocar(activity = resumen(1), 0);
        // With section 1 open, the same tap asks for -1 instead.
        assertEquals(-1, siguiente(activity, ResumenActivity.class).getIntExtra("IdSeccion", 0));
        assertEquals("COTIZACION (2 - AZUCAR GUABIRA 1 KG)", texto(fila(activity = resumen(1), 9)).trim());
        tocar(activity, 9);
        // Row 9 is a quotation of informant 1-3, so the tap opens that informant's summary.
        vaA(activity, ResumenActivity.class, "IdInformante", 1, 3);
        tocar(activity = resumen(1), 1);
        vaA(activity, EncuestaInicialActivity.class, "IdInformante", 1, 1);
        assertEquals("B_01: -16.4955;-68.1336", texto(fila(activity = resumen(2), 2)).trim());
        tocar(activity, 2);
        // The answer row leads to the survey with the four-int id of that answer.
        vaA(activity, EncuestaActivity.class, "IdEncuesta", 1, 1, 25404, 1);
    }

    @Test
    public void boletaConcluidaPideElCodigoEIncompletaPreguntaSiContinua() throws Exception {
        Datos.cargar();
        // The state is changed through a second connection before the screen opens, so the screen
        // reads the new state.
        sql("UPDATE enc_informante SET apiestado = 'CONCLUIDO' WHERE id_asignacion = 1 AND correlativo = 1");
        ResumenActivity activity = resumen(2);
        tocar(activity, 2);
        aceptar("1234");
        // A wrong code yields an error message; the tap is then repeated with the code the screen
        // accepts.
        assertTrue(mensaje().contains("Código incorrecto."));
        tocar(activity, 2);
        aceptar("7391");
        vaA(activity, EncuestaActivity.class, "IdEncuesta", 1, 1, 25404, 1);
        sql("UPDATE enc_informante SET apiestado = 'INCOMPLETO' WHERE id_asignacion = 1 AND correlativo = 1");
        tocar(activity = resumen(2), 2);
        // With INCOMPLETO the screen asks for confirmation instead of a code, and accepting with
        // no text opens the survey.
        assertTrue(mensaje().contains("La boleta se marcó como incompleta."));
        aceptar();
        vaA(activity, EncuestaActivity.class, "IdEncuesta", 1, 1, 25404, 1);
    }
}
