/*
 * Tests the screen that copies an establishment from the previous period into UPM 101. The
 * activity lists two candidates, and tapping the first one copies it together with its answers and
 * its products. It then hands control to InformanteActivity, whose list shows the copy under its
 * label.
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
public class InformanteAnteriorActivityTest {
    /**
     * Shared tail of two counts: it joins the copy of previous-period row (901, 1) to its product
     * rows p and to their answer rows r.
     */
    private static final String COPIA = " FROM enc_informante e, enc_informante p, enc_encuesta r WHERE e.id_asignacion_anterior = 901"
            + " AND e.correlativo_anterior = 1 AND p.id_asignacion_padre = e.id_asignacion AND p.correlativo_padre = e.correlativo"
            + " AND r.id_asignacion = p.id_asignacion AND r.correlativo = p.correlativo";

    @Test
    public void elEstablecimientoElegidoSeCopiaConSusRespuestasYProductos() throws Exception {
        Datos.cargar();
        // The intent has no IdAsignacion, yet the copy lands in assignment 1, as the count below
        // checks.
        Intent intent = new Intent().putExtra("IdUpm", 101)
                .putExtra("IdNivel", 1).putExtra("IdPadre", new int[]{0, 0}).putExtra("IdPadreAnterior", new int[]{0, 0});
        InformanteAnteriorActivity activity = abrir(InformanteAnteriorActivity.class, intent);
        ListView list = activity.findViewById(R.id.list_view);
        assertEquals(2, list.getAdapter().getCount());
        assertTrue(texto(fila(activity, 0)).contains("1\nTIENDA DOÑA ROSA\n"));
        tocar(activity, 0);
        Intent siguiente = siguiente(activity, InformanteActivity.class);
        assertEquals(101, siguiente.getIntExtra("IdUpm", 0));
        assertEquals(1, siguiente.getIntExtra("IdNivel", 0));
        assertArrayEquals(new int[]{0, 0}, siguiente.getIntArrayExtra("IdPadre"));
        // The screen closes itself after starting the establishment list.
        assertTrue(activity.isFinishing());
        assertEquals("1", valor("SELECT COUNT(*) FROM enc_informante WHERE id_asignacion = 1 AND id_upm = 101 AND id_nivel = 1"
                + " AND codigo = '1' AND id_usuario = 1 AND id_asignacion_anterior = 901 AND correlativo_anterior = 1"));
        // Six answer rows belong to the copied establishment itself.
        assertEquals("6", valor("SELECT COUNT(*) FROM enc_informante e, enc_encuesta r WHERE e.id_asignacion_anterior = 901"
                + " AND e.correlativo_anterior = 1 AND r.id_asignacion = e.id_asignacion AND r.correlativo = e.correlativo"));
        assertEquals("2", valor("SELECT COUNT(DISTINCT p.correlativo)" + COPIA));
        // The products' answer count is checked against the previous-period rows 2 and 3 of
        // assignment 901, read from the database, instead of against a fixed number.
        assertEquals(valor("SELECT COUNT(*) FROM enc_encuesta_anterior WHERE id_asignacion = 901 AND correlativo IN (2, 3)"),
                valor("SELECT COUNT(*)" + COPIA));
        // Opening the forwarded intent shows that the copy appears in the list with its label.
        InformanteActivity establecimientos = abrir(InformanteActivity.class, siguiente);
        String lista = texto(establecimientos.findViewById(R.id.list_view));
        assertTrue(lista, lista.contains("1\nRótulo o nombre del establecimiento: TIENDA DOÑA ROSA\n"));
    }
}
