/*
 * Drives the first screen of a boleta to create and edit informants, reading enc_informante and
 * enc_encuesta to check what guardar stored. A save with no text is rejected without adding a row.
 * A filled establishment opens the survey, a product is linked to its parent's correlativo, and
 * saving again with a null text keeps that field.
 */
package bo.gob.ine.sice.eh2016;

import static bo.gob.ine.sice.eh2016.Pantalla.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.RadioButton;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EncuestaInicialActivityTest {

    @Before
    public void datos() throws Exception {
        Datos.cargar();
    }

    /**
     * Abre la ventana inicial como lo hace la lista de informantes, escribe los textos dados en los
     * campos (null deja el que hay), marca la primera opción, pulsa Guardar y devuelve la pantalla
     * que se abre.
     */
    static Intent guardar(int[] id, int nivel, int[] padre, long codigo, String... textos) {
        EncuestaInicialActivity activity = abrir(EncuestaInicialActivity.class, new Intent()
                .putExtra("IdInformante", id).putExtra("IdNivel", nivel).putExtra("IdPadre", padre).putExtra("Codigo", codigo));
        View layout = activity.findViewById(R.id.layoutEncuestaInicial);
        escribir(layout, textos);
        // Only the first radio button is checked; the loop breaks after it and does nothing if
        // there are none.
        for (RadioButton opcion : campos(layout, RadioButton.class)) {
            opcion.setChecked(true);
            break;
        }
        activity.findViewById(R.id.action_guardar).performClick();
        // Null when saving started no screen, as happens when validation fails.
        return shadowOf(activity).getNextStartedActivity();
    }

    private static String informante(int correlativo) {
        // Returns code|description|parent correlativo, with 0 for an informant without a parent.
        return valor("SELECT codigo || '|' || descripcion || '|' || IFNULL(correlativo_padre, 0) FROM enc_informante WHERE id_asignacion = 1 AND correlativo = " + correlativo);
    }

    @Test
    public void creaElEstablecimientoYSuProductoYLosEdita() {
        String informantes = valor("SELECT COUNT(*) FROM enc_informante");
        assertNull(guardar(new int[]{1, 0}, 1, new int[]{0, 0}, 7));
        assertTrue(mensaje().contains("A_01: Debe responder la pregunta."));
        assertEquals(informantes, valor("SELECT COUNT(*) FROM enc_informante"));

        Intent siguiente = guardar(new int[]{1, 0}, 1, new int[]{0, 0}, 7, "TIENDA NUEVA", "CALLE 1");
        assertEquals(EncuestaActivity.class.getName(), siguiente.getComponent().getClassName());
        int[] id = siguiente.getIntArrayExtra("IdEncuesta");
        assertEquals(25404, id[2]);
        // The description joins the two texts with " - " and ends in PERSONAL; parent 0 marks an
        // establishment.
        assertEquals("7|TIENDA NUEVA - CALLE 1 - PERSONAL|0", informante(id[1]));
        // Text answers are stored quoted in codigo_respuesta, next to the option code 1.
        assertEquals("'TIENDA NUEVA'|1", valor("SELECT group_concat(codigo_respuesta, '|') FROM enc_encuesta WHERE id_asignacion = 1 AND correlativo = "
                + id[1] + " AND fila = 1 AND id_pregunta IN (25401, 25403)"));

        // Code -1 with parent {1, id[1]} stores the product with code 1 and the establishment's
        // correlativo as its parent.
        int[] producto = guardar(new int[]{1, 0}, 2, new int[]{1, id[1]}, -1, "0111101", "ARROZ 1 KG").getIntArrayExtra("IdEncuesta");
        assertEquals(25362, producto[2]);
        assertEquals("1|0111101 - ARROZ 1 KG|" + id[1], informante(producto[1]));

        guardar(new int[]{1, id[1]}, 1, new int[]{0, 0}, -1, null, "CALLE 2");
        assertEquals("7|TIENDA NUEVA - CALLE 2 - PERSONAL|0", informante(id[1]));
    }
}
