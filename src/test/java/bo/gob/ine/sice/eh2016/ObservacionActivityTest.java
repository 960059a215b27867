/*
 * Opens the observations screen and checks that its list shows a single row, whose text starts
 * with observation 3 and names its state type, and that tapping the row opens a dialog listing the
 * earlier observations 1 and 2 with their fields.
 */
package bo.gob.ine.sice.eh2016;

import static bo.gob.ine.sice.eh2016.Pantalla.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ObservacionActivityTest {

    @Test
    public void laUltimaObservacionDeCadaEstablecimientoAbreSuHistorial() throws Exception {
        Datos.cargar();
        ObservacionActivity activity = abrir(ObservacionActivity.class, null);
        ListView list = activity.findViewById(R.id.list_view);
        assertEquals(1, list.getAdapter().getCount());
        View fila = fila(activity, 0);
        // texto() joins the row's visible texts one per line, so the row begins with the
        // observation id and then its text.
        assertTrue(texto(fila).startsWith("3\nSe trasladó al local contiguo.\n"));
        assertTrue(texto(fila).contains("CAMBIO DE DIRECCION"));
        fila.performClick();
        // mensaje() idles the main looper first, so the dialog opened by the click is already
        // showing; it yields an empty string when none is.
        String historial = mensaje();
        assertTrue(historial.contains("ID OBSERVACION: 1\nASIG-CORR: 1-1\n"));
        assertTrue(historial.contains("OBSERVACION: El propietario atiende solo por las tardes.\nTIPO ESTADO: HORARIO DE ATENCION"));
        assertTrue(historial.contains("ID OBSERVACION: 2"));
    }
}
