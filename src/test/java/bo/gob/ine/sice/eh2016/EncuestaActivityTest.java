package bo.gob.ine.sice.eh2016;

import static bo.gob.ine.sice.eh2016.Pantalla.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import bo.gob.ine.sice.eh2016.entidades.Usuario;
import bo.gob.ine.sice.eh2016.preguntas.Fecha;
import bo.gob.ine.sice.eh2016.preguntas.Foto;
import bo.gob.ine.sice.eh2016.preguntas.PreguntaView;

import java.io.File;
import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * La boleta de formularios creados por cada prueba con la ventana inicial, en la asignación 1 de
 * enc01 (lo que el servidor ya tenga consolidado no cambia lo que se comprueba).
 */
@RunWith(RobolectricTestRunner.class)
public class EncuestaActivityTest {

    @Before
    public void datos() throws Exception {
        Datos.cargar();
    }

    /** Crea con la ventana inicial un establecimiento (sin padre) o un producto, y abre su boleta. */
    static EncuestaActivity crear(int[] padre) {
        // Correlativo 0 creates a new informant in assignment 1. Level 1 is an establishment with
        // parent {0, 0}, and level 2 is a product under padre.
        Intent intent = EncuestaInicialActivityTest.guardar(new int[]{1, 0}, padre == null ? 1 : 2, padre == null ? new int[]{0, 0} : padre,
                7, "TIENDA NUEVA", "CALLE 1");
        return abrir(EncuestaActivity.class, intent);
    }

    /** La boleta del informante {id_asignacion, correlativo} en esa pregunta. */
    static EncuestaActivity boleta(int[] id, int idPregunta, int nivel) {
        return abrir(EncuestaActivity.class, new Intent().putExtra("IdEncuesta", new int[]{id[0], id[1], idPregunta, 1}).putExtra("IdNivel", nivel));
    }

    /** El informante de la boleta: {id_asignacion, correlativo}. */
    static int[] id(EncuestaActivity activity) {
        int[] id = activity.getIntent().getIntArrayExtra("IdEncuesta");
        return new int[]{id[0], id[1]};
    }

    static PreguntaView pregunta(EncuestaActivity activity) {
        // The first question view in the layout is the one on screen.
        return campos(activity.findViewById(R.id.layoutEncuesta), PreguntaView.class).get(0);
    }

    /**
     * Responde como el usuario: un texto va al siguiente campo visible; un número marca esa opción
     * (o elige esa posición en la siguiente lista desplegable); sin entradas pulsa el botón de la
     * pregunta: captura el GPS, elige la fecha o la hora, o toma la foto.
     */
    static void responder(EncuestaActivity activity, Object... entradas) throws Exception {
        PreguntaView p = pregunta(activity);
        ArrayList<EditText> textos = campos(p, EditText.class);
        // Hidden fields are dropped, so text inputs line up with the visible fields only.
        textos.removeIf(t -> t.getVisibility() != View.VISIBLE);
        ArrayList<Spinner> listas = campos(p, Spinner.class);
        int t = 0, s = 0;
        for (Object entrada : entradas) {
            if (entrada instanceof String) {
                textos.get(t++).setText((String) entrada);
            } else if (listas.isEmpty()) {
                campos(p, CompoundButton.class).get((Integer) entrada).performClick();
            } else {
                // In a spinner, position 0 is the blank entry, so 1 picks the first option.
                listas.get(s++).setSelection((Integer) entrada);
            }
        }
        // Buttons are pressed only when no inputs are given.
        for (Button boton : entradas.length == 0 ? campos(p, Button.class) : new ArrayList<Button>()) {
            boton.performClick();
            esperar();
            if (p instanceof Fecha) {
                AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
                // DatePicker months are zero-based.
                if (dialog instanceof DatePickerDialog) {
                    ((DatePickerDialog) dialog).updateDate(2017, 2, 15);
                } else {
                    ((TimePickerDialog) dialog).updateTime(9, 5);
                }
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
                esperar();
            } else if (p instanceof Foto) {
                // The camera never runs. Creating the file at the requested output path is what
                // counts as the photo being taken.
                Uri uri = shadowOf(activity).getNextStartedActivity().getParcelableExtra(MediaStore.EXTRA_OUTPUT);
                new File(uri.getPath()).createNewFile();
            }
        }
    }

    /**
     * Responde y guarda pregunta por pregunta; la última se deja con "anterior" y, al volver a ella,
     * muestra lo que tenía; luego cada "anterior" muestra la pregunta previa con lo guardado, hasta
     * la ventana inicial. Devuelve los códigos recorridos y lo que conservó la última.
     */
    private static String recorrer(EncuestaActivity activity, Object[]... respuestas) throws Exception {
        for (Object[] respuesta : respuestas) {
            responder(activity, respuesta);
            // Leaving the last question with "anterior" tests that it keeps its unsaved input when
            // shown again.
            menu(activity, respuesta == respuestas[respuestas.length - 1] ? R.id.action_previous : R.id.action_next);
        }
        menu(activity, R.id.action_next);
        String codigos = pregunta(activity).getCod() + " " + pregunta(activity).getResp();
        menu(activity, R.id.action_previous);
        // Going back past the first question opens the initial window, which ends the walk.
        while (shadowOf(activity).peekNextStartedActivity() == null) {
            PreguntaView p = pregunta(activity);
            // A question can have several rows, so the one with the highest id_last is the one
            // last shown.
            assertEquals(valor("SELECT codigo_respuesta || '|' || respuesta FROM enc_encuesta WHERE id_asignacion = 1 AND correlativo = "
                    + id(activity)[1] + " AND id_pregunta = " + p.getId() + " ORDER BY id_last DESC LIMIT 1"), p.getCodResp() + "|" + p.getResp());
            codigos = p.getCod() + " " + codigos;
            menu(activity, R.id.action_previous);
        }
        siguiente(activity, EncuestaInicialActivity.class);
        return codigos;
    }

    /** Cada tipo de pregunta que dibuja la boleta se responde, se guarda y vuelve a mostrarse. */
    @Test
    public void cadaTipoMuestraLoQueGuardo() throws Exception {
        EncuestaActivity activity = crear(null);
        int[] establecimiento = id(activity);
        assertEquals("B_01 B_02 B_03 NO", recorrer(activity, new Object[]{}, new Object[]{1}, new Object[]{1}));
        // Leaves one product unanswered beside the one walked below.
        crear(establecimiento);
        // D_15 with the first option (code 1, SI) returns to D_14 for a second row. D_18 picks the
        // second option, then the first, then a specification. D_19 leaves its middle field empty.
        assertEquals("D_01 D_02 D_03 D_04 D_05 D_06 D_07 D_08 D_09 D_10 D_11 D_12 D_13 D_14 D_15 D_14 D_15 D_16 D_17 D_18 D_19 D_20 JUAN",
                recorrer(crear(establecimiento), new Object[][]{{0}, {"3"}, {"2.5"}, {0, "1.5"}, {0, 2}, {}, {"8.5"}, {}, {0}, {}, {}, {0}, {0},
                        {"MARCA A"}, {0}, {"MARCA B"}, {1}, {1}, {"ARROZ"}, {2, 1, "CAMBIO"}, {"1", "", "2"}, {"JUAN"}}));
    }

    /**
     * El establecimiento pasa a la lista de sus productos y no concluye con productos pendientes;
     * un producto concluido (D_01 = 50) sigue con el pendiente y, sin pendientes, con el cierre del
     * establecimiento, cuyo fin (Z_02) lo concluye: "Fin de la boleta" para enc02.
     */
    @Test
    public void unaBoletaSigueElFlujoHastaSuFin() throws Exception {
        // enc02 is the user whose last question shows "Fin de la boleta".
        Usuario.autenticar("enc02", "clave02");
        EncuestaActivity activity = crear(null);
        int[] establecimiento = id(activity);
        assertTrue(titulo().startsWith("INSTRUCCIONES:"));
        responder(activity);
        menu(activity, R.id.action_next);
        responder(activity, 1);
        menu(activity, R.id.action_next);
        responder(activity, 0);
        menu(activity, R.id.action_next);
        // The first option of B_03 leads to the product list, under this establishment.
        Intent lista = siguiente(activity, InformanteActivity.class);
        assertEquals(2, lista.getIntExtra("IdNivel", 0));
        assertArrayEquals(establecimiento, lista.getIntArrayExtra("IdPadre"));

        crear(establecimiento);
        // Closing the establishment while a product is unfinished is refused, and the screen
        // returns to the level 1 list.
        activity = boleta(establecimiento, 25408, 1);
        responder(activity, "SIN NOVEDAD");
        menu(activity, R.id.action_next);
        assertTrue(mensaje().contains("Hay productos sin concluir: 1"));
        aceptar();
        assertEquals(1, shadowOf(activity).getNextStartedActivity().getIntExtra("IdNivel", 0));

        activity = crear(establecimiento);
        assertTrue(((TextView) activity.findViewById(R.id.action_informacion)).getText().toString()
                .startsWith("Rótulo o nombre del establecimiento: TIENDA NUEVA\n"));
        // The second option of D_01 (50) concludes the product, and the pending product opens
        // unanswered at D_01.
        responder(activity, 1);
        menu(activity, R.id.action_next);
        assertEquals("El producto del establecimiento  concluyó, continuando con otro producto...", ShadowToast.getTextOfLatestToast());
        assertEquals("D_01 null", pregunta(activity).getCod() + " " + pregunta(activity).getResp());
        responder(activity, 1);
        menu(activity, R.id.action_next);
        assertEquals("Todos los productos concluyeron, pasando a incidencias...", ShadowToast.getTextOfLatestToast());
        // The question text carries the establishment name.
        assertTrue(campos(pregunta(activity), TextView.class).get(1).getText().toString().endsWith("a TIENDA NUEVA"));
        responder(activity, 0);
        menu(activity, R.id.action_next);
        menu(activity, R.id.action_next);
        // The correlativo in either column selects the establishment and both of its products.
        assertEquals("CONCLUIDO CONCLUIDO CONCLUIDO", valor("SELECT group_concat(apiestado, ' ') FROM enc_informante WHERE id_asignacion = 1 AND "
                + establecimiento[1] + " IN (correlativo, correlativo_padre)"));
        assertTrue(mensaje().contains("Fin de la boleta."));
        aceptar();
        siguiente(activity, ResumenActivity.class);
    }

    /** Un producto concluido sigue con el pendiente en la fila donde quedó (D_14, fila 2 tras D_15 = SI). */
    @Test
    public void elPendienteSigueEnSuFila() throws Exception {
        int[] establecimiento = id(crear(null));
        int pendiente = id(crear(establecimiento))[1];
        // Seeds the pending product with D_14 row 1 and D_15 = SI (code 1). The next D_14 answer
        // therefore belongs in row 2.
        sql("INSERT INTO enc_encuesta (id_asignacion, correlativo, id_pregunta, fila, codigo_respuesta, respuesta, id_last)"
                + " VALUES (1, " + pendiente + ", 25375, 1, 'MARCA A', 'MARCA A', 10), (1, " + pendiente + ", 25376, 1, '1', 'SI', 11)");
        EncuestaActivity activity = crear(establecimiento);
        responder(activity, 1);
        menu(activity, R.id.action_next);
        assertEquals("D_14 null", pregunta(activity).getCod() + " " + pregunta(activity).getResp());
        responder(activity, "MARCA B");
        menu(activity, R.id.action_next);
        assertEquals("MARCA B", valor("SELECT respuesta FROM enc_encuesta WHERE id_asignacion = 1 AND correlativo = " + pendiente
                + " AND id_pregunta = 25375 AND fila = 2"));
    }

    /**
     * Un error de la regla (D_07 = 0) no guarda; un valor fuera de rango (D_02 = 20) pide una
     * justificación, que con más de tres letras se guarda como observación y sigue.
     */
    @Test
    public void unErrorBloqueaYUnaAlertaPideJustificacion() throws Exception {
        int[] producto = id(crear(id(crear(null))));
        EncuestaActivity activity = boleta(producto, 25368, 2);
        // A rule error keeps the question on screen, and nothing is saved.
        responder(activity, "0");
        menu(activity, R.id.action_next);
        assertTrue(mensaje().contains("El precio debe ser mayor a cero."));
        assertEquals("D_07", pregunta(activity).getCod());
        assertEquals("0", valor("SELECT COUNT(*) FROM enc_encuesta WHERE id_asignacion = 1 AND correlativo = " + producto[1] + " AND id_pregunta = 25368"));

        activity = boleta(producto, 25363, 2);
        responder(activity, "20");
        menu(activity, R.id.action_next);
        assertEquals("JUSTIFIQUE", titulo());
        // A justification of three letters or fewer is refused, and nothing is saved.
        aceptar("no");
        assertEquals("D_02", pregunta(activity).getCod());
        assertEquals("0", valor("SELECT COUNT(*) FROM enc_encuesta WHERE id_asignacion = 1 AND correlativo = " + producto[1] + " AND id_pregunta = 25363"));
        // Advancing again asks again for a justification.
        menu(activity, R.id.action_next);
        aceptar("sin stock");
        assertEquals("D_03", pregunta(activity).getCod());
        assertEquals("20|sin stock", valor("SELECT respuesta || '|' || observacion FROM enc_encuesta WHERE id_asignacion = 1 AND correlativo = "
                + producto[1] + " AND id_pregunta = 25363"));
    }

    /**
     * La nota se guarda con la respuesta; el detalle muestra la pregunta (1) o sus flujos (2); volver
     * pregunta y sale a la lista de productos.
     */
    @Test
    public void notaDetalleYSalida() throws Exception {
        int[] establecimiento = id(crear(null));
        EncuestaActivity activity = crear(establecimiento);
        // The note is entered before the answer and saved with it.
        menu(activity, R.id.action_nota);
        aceptar("precio de feria");
        responder(activity, 0);
        menu(activity, R.id.action_next);
        assertEquals("precio de feria", valor("SELECT observacion FROM enc_encuesta WHERE id_asignacion = 1 AND correlativo = "
                + id(activity)[1] + " AND id_pregunta = 25362"));
        menu(activity, R.id.action_info);
        aceptar();
        assertTrue(mensaje().contains("TIPO PREGUNTA: Numero"));
        menu(activity, R.id.action_info);
        // The second option of the detail dialog shows the flows instead of the question.
        campos(dialogo().getWindow().getDecorView(), CompoundButton.class).get(1).performClick();
        aceptar();
        assertTrue(mensaje().contains("PREGUNTA ANTERIOR: D_01 (25362, fila:1)"));
        // Confirming the exit returns to the product list of this establishment.
        activity.onBackPressed();
        assertEquals("¿Salir?", titulo());
        aceptar();
        Intent lista = shadowOf(activity).getNextStartedActivity();
        assertEquals(2, lista.getIntExtra("IdNivel", 0));
        assertArrayEquals(establecimiento, lista.getIntArrayExtra("IdPadre"));
    }
}
