/*
 * Robolectric tests that drive InformanteActivity over UPM 101 of assignment 1, either at level 1
 * (establishments) or at level 2 (products of one establishment), on the fixture that Datos.cargar
 * loads. The tests open the screen through lista and act through the Pantalla helpers: menus,
 * context items, taps, gestures and dialog answers. They check the result twice, in the adapter
 * rows read by filas and in the database rows read by valor. After a change made straight with
 * sql, a test reopens the list so it is rebuilt from the database.
 */
package bo.gob.ine.sice.eh2016;

import static bo.gob.ine.sice.eh2016.Pantalla.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import bo.gob.ine.sice.eh2016.entidades.Usuario;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class InformanteActivityTest {

    /** Como la abre MainActivity: la UPM 101 de enc01 (asignación 1), o los productos de un establecimiento. */
    static InformanteActivity lista(int nivel, int... padre) {
        // IdAsignacion and IdUpm are fixed, and padre is varargs. So lista(1, 0, 0) sends IdPadre
        // {0, 0}, and lista(2, 1, 1) sends {1, 1}, the pair (asignación, correlativo) of the
        // parent, as the tap checked in abrirDetallesYEditarOReasignar shows.
        return abrir(InformanteActivity.class, new Intent().putExtra("IdAsignacion", 1).putExtra("IdUpm", 101)
                .putExtra("IdNivel", nivel).putExtra("IdPadre", padre));
    }

    private static String filas(InformanteActivity activity) {
        ListView lista = activity.findViewById(R.id.list_view);
        StringBuilder res = new StringBuilder();
        for (int i = 0; i < lista.getAdapter().getCount(); i++) {
            // Reads the adapter, not the views, so rows scrolled off screen still count and
            // filtered-out rows do not. Each description is followed by ";", so expected strings
            // end in ";" and an empty list gives "".
            res.append(((Map<?, ?>) lista.getAdapter().getItem(i)).get("descripcion")).append(";");
        }
        return res.toString();
    }

    /** Escribe en el buscador; el filtro de la lista corre en su propio hilo, y luego publica. */
    private static void filtrar(InformanteActivity activity, String texto) {
        ((EditText) activity.findViewById(R.id.edt_filtro)).setText(texto);
        // Every looper is idled, not only the main one, because the filter publishes its result
        // from its own thread; only after that does esperar run.
        for (Looper looper : ShadowLooper.getAllLoopers()) {
            shadowOf(looper).idle();
        }
        esperar();
    }

    /** La fila que la lista muestra en ese lugar de la pantalla. */
    private static View visible(InformanteActivity activity, int lugar) {
        // getChildAt counts views on screen, so lugar is a place among the visible, recycled rows
        // and can differ from the adapter position.
        return ((ListView) activity.findViewById(R.id.list_view)).getChildAt(lugar);
    }

    /** La UPM 101 abierta, con los establecimientos del periodo anterior cargados desde el aviso. */
    private static InformanteActivity conAnteriores() throws Exception {
        // The fixture must be loaded before the activity opens, because opening level 1 is what
        // shows the previous-period notice checked below.
        Datos.cargar();
        InformanteActivity activity = lista(1, 0, 0);
        assertTrue(mensaje().contains("Se detectaron establecimientos de un periodo anterior."));
        // Accepting the notice loads the previous-period establishments that the first test then
        // counts.
        aceptar();
        return activity;
    }

    @Test
    public void establecimientosConEncabezadoFiltroYPeriodoAnterior() throws Exception {
        InformanteActivity activity = conAnteriores();
        TextView informacion = activity.findViewById(R.id.action_informacion);
        assertTrue(informacion.getText().toString().contains("CODIGO: LP-101 (CARGA: 1)\nNOMBRE: MERCADO RODRIGUEZ\nELABORADAS: 1\nCONCLUIDAS: 0"));
        // After one toggle the header is INVISIBLE, so it starts out visible.
        menu(activity, R.id.action_informacion);
        assertEquals(View.INVISIBLE, informacion.getVisibility());
        RoboMenu menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        // The summary item is hidden at level 1; productosFiltrarAgregarAbrirYMover uses it at
        // level 2.
        assertFalse(menu.findItem(R.id.action_resumen).isVisible());
        assertEquals("MINIMERCADO EL SOL;TIENDA DOÑA ROSA;FARMACIA SAN JOSE;", filas(activity));
        // AND binds tighter than OR, so this counts child rows of parent (1, 7) plus those of
        // parent (1, 4).
        assertEquals("3", valor("SELECT COUNT(*) FROM enc_informante WHERE id_asignacion_padre = 1 AND correlativo_padre = 7"
                + " OR id_asignacion_padre = 1 AND correlativo_padre = 4"));
        assertEquals("5", valor("SELECT COUNT(*) FROM enc_encuesta WHERE id_asignacion = 1 AND correlativo = 4 AND id_last > 0"));
        // The lowercase query matches an uppercase description, and subirBajarYMoverAUnLugar
        // filters in uppercase, so the match ignores case.
        filtrar(activity, "farmacia");
        assertEquals("FARMACIA SAN JOSE;", filas(activity));
        sql("UPDATE enc_informante SET apiestado = 'INCOMPLETO' WHERE descripcion = 'FARMACIA SAN JOSE'");
        // The state was changed behind the activity's back, so a fresh list is opened and filtered
        // before its row is read.
        filtrar(activity = lista(1, 0, 0), "farmacia");
        assertTrue(texto(visible(activity, 0)).endsWith("\nINCOMPLETO\n"));
    }

    @Test
    public void subirBajarYMoverAUnLugar() throws Exception {
        Datos.cargar();
        // A row of assignment 3 in the same UPM, at orden 2. It must stay out of this list and
        // keep its orden through every reorder.
        sql("INSERT INTO enc_informante (id_asignacion, correlativo, id_nivel, id_upm, id_usuario, orden, codigo, descripcion)"
                + " VALUES (3, 9, 1, 101, 2, 2, '9', 'DE OTRA CARGA')");
        InformanteActivity activity = lista(1, 0, 0);
        // Dismisses the dialog that opening the list shows.
        aceptar();
        // Starting from the three rows of the first test, moving row 2 up swaps it with row 1;
        // moving row 0 down on the next step swaps it back past row 1.
        contexto(activity, R.id.action_subir, 2);
        assertEquals("MINIMERCADO EL SOL;FARMACIA SAN JOSE;TIENDA DOÑA ROSA;", filas(activity));
        contexto(activity, R.id.action_bajar, 0);
        assertEquals("FARMACIA SAN JOSE;MINIMERCADO EL SOL;TIENDA DOÑA ROSA;", filas(activity));
        contexto(activity, R.id.action_orden_manual, 2);
        // Positions typed in the dialog are 1-based: row 2 answered with "1" becomes first, and
        // then row 0 answered with "3" becomes last.
        aceptar("1");
        assertEquals("TIENDA DOÑA ROSA;FARMACIA SAN JOSE;MINIMERCADO EL SOL;", filas(activity));
        contexto(activity, R.id.action_orden_manual, 0);
        aceptar("3");
        assertEquals("FARMACIA SAN JOSE;MINIMERCADO EL SOL;TIENDA DOÑA ROSA;", filas(activity));
        // Correlativo 4, now third on screen, stores orden 3, so orden follows the 1-based place.
        assertEquals("3", valor("SELECT orden FROM enc_informante WHERE id_asignacion = 1 AND correlativo = 4"));
        assertEquals("2", valor("SELECT orden FROM enc_informante WHERE id_asignacion = 3"));
        // The gesture on the second visible row moves it above the first; the next gesture moves
        // the first row back below.
        gesto(visible(activity, 1), 300, 100, 0);
        assertEquals("MINIMERCADO EL SOL;FARMACIA SAN JOSE;TIENDA DOÑA ROSA;", filas(activity));
        gesto(visible(activity, 0), 100, 300, 0);
        assertEquals("FARMACIA SAN JOSE;MINIMERCADO EL SOL;TIENDA DOÑA ROSA;", filas(activity));
        contexto(activity, R.id.action_orden_manual, 0);
        // With three rows, 4 is outside 1..3 and is refused.
        aceptar("4");
        assertTrue(mensaje().contains("Fuera de rango."));
        filtrar(activity, "FARMACIA");
        // Reordering is refused while the search box holds a filter.
        contexto(activity, R.id.action_subir, 0);
        assertTrue(mensaje().contains("Quite el filtro del buscador"));
    }

    @Test
    public void abrirDetallesYEditarOReasignar() throws Exception {
        InformanteActivity activity = conAnteriores();
        tocar(activity, 2);
        // The first two entries are asignación 1 and correlativo 7 of the tapped establishment.
        assertArrayEquals(new int[]{1, 7, 25404, 1}, siguiente(activity, EncuestaActivity.class).getIntArrayExtra("IdEncuesta"));
        // Each navigation check reopens the list, so the started intent it reads comes from a
        // fresh activity.
        tocar(activity = lista(1, 0, 0), 0);
        Intent productos = siguiente(activity, InformanteActivity.class);
        assertEquals(2, productos.getIntExtra("IdNivel", 0));
        assertArrayEquals(new int[]{1, 1}, productos.getIntArrayExtra("IdPadre"));
        contexto(activity = lista(1, 0, 0), R.id.action_detalles, 0);
        assertTrue(mensaje().contains("FOLIO: 3\nDESC: MINIMERCADO EL SOL\n"));
        filtrar(activity, "farmacia");
        fila(activity, 0).performLongClick();
        assertEquals("2 - FARMACIA SAN JOSE", titulo());
        shadowOf(dialogo()).clickOnItem(0);
        // RadioGroup.check takes a view id, not an index, so this selects the child whose id is 2.
        campos(dialogo().getWindow().getDecorView(), RadioGroup.class).get(0).check(2);
        aceptar();
        // After reassignment the row belongs to user 2, and its description carries the suffix
        // built by the dialog.
        assertEquals("2 FARMACIA SAN JOSE - enc02 - VARON: NO", valor("SELECT id_usuario || ' ' || descripcion FROM enc_informante WHERE correlativo = 7"));
        Usuario.autenticar("enc02", "clave02");
        // Logged in as enc02, the reassigned row at position 2 opens for editing, while row 0,
        // still owned by the first user, is refused with a message naming its owner.
        contexto(activity = lista(1, 0, 0), R.id.action_editar, 2);
        assertArrayEquals(new int[]{1, 7}, siguiente(activity, EncuestaInicialActivity.class).getIntArrayExtra("IdInformante"));
        contexto(lista(1, 0, 0), R.id.action_editar, 0);
        assertTrue(mensaje().contains("Solo JUAN PEREZ puede editar."));
    }

    @Test
    public void eliminarRepararYBorrarTodo() throws Exception {
        InformanteActivity activity = conAnteriores();
        // Row 1 is refused; row 0, correlativo 1, is removed by setting its state to ANULADO,
        // which also drops it from the list.
        contexto(activity, R.id.action_eliminar, 1);
        assertTrue(mensaje().contains("El Establecimiento no puede ser eliminado."));
        contexto(activity, R.id.action_eliminar, 0);
        aceptar();
        assertEquals("ANULADO", valor("SELECT apiestado FROM enc_informante WHERE id_asignacion = 1 AND correlativo = 1"));
        assertEquals("TIENDA DOÑA ROSA;FARMACIA SAN JOSE;", filas(activity));
        // Removes the answers of correlativos 4 and 5 and the product row 5, so the restore has
        // something to rebuild.
        sql("DELETE FROM enc_encuesta WHERE id_asignacion = 1 AND correlativo IN (4, 5)");
        sql("DELETE FROM enc_informante WHERE id_asignacion = 1 AND correlativo = 5");
        // Row 0 is now correlativo 4. The restore brings back its answers and those of its
        // children, 12 rows in all, and its two products.
        contexto(activity, R.id.action_restaurar_establecimiento, 0);
        aceptar();
        assertTrue(mensaje().contains("Se logró restaurar el establecimiento"));
        assertEquals("12", valor("SELECT COUNT(*) FROM enc_encuesta e, enc_informante i WHERE e.id_asignacion = i.id_asignacion"
                + " AND e.correlativo = i.correlativo AND (i.correlativo = 4 OR i.correlativo_padre = 4)"));
        assertEquals("ACEITE FINO 900 ML;ARROZ GRANO DE ORO 1 KG", valor("SELECT group_concat(descripcion, ';') FROM (SELECT descripcion"
                + " FROM enc_informante WHERE correlativo_padre = 4 ORDER BY descripcion)"));
        // Deletes every establishment of the UPM after confirmation; the second request finds none
        // and says so.
        menu(activity, R.id.action_borrar);
        aceptar();
        assertEquals("0", valor("SELECT COUNT(*) FROM enc_informante WHERE id_upm = 101"));
        menu(activity, R.id.action_borrar);
        assertTrue(mensaje().contains("No hay boletas en esta UPM"));
    }

    /** Al filtrar, una fila reciclada muestra el estado de su producto, y el aviso "Sin productos" no abre nada. */
    @Test
    public void lasFilasRecicladasMuestranSuEstadoYElAvisoNoAbreNada() throws Exception {
        Datos.cargar();
        // Set before the list opens, so the row is loaded already carrying this state.
        sql("UPDATE enc_informante SET apiestado = 'INCOMPLETO' WHERE id_asignacion = 1 AND correlativo = 3");
        InformanteActivity activity = lista(2, 1, 1);
        filtrar(activity, "azucar");
        assertTrue(texto(visible(activity, 0)).endsWith("\nINCOMPLETO\n"));
        filtrar(activity, "nada");
        assertTrue(texto(visible(activity, 0)).startsWith("Sin productos\n"));
        // The gesture on the placeholder row must start no activity.
        gesto(visible(activity, 0), 10, 10, 1000);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void productosFiltrarAgregarAbrirYMover() throws Exception {
        Datos.cargar();
        // An ELABORADO establishment, correlativo 9 of assignment 1, used below as the target of
        // the move.
        sql("INSERT INTO enc_informante (id_asignacion, correlativo, id_nivel, id_upm, id_usuario, orden, codigo, descripcion, apiestado)"
                + " VALUES (1, 9, 1, 101, 1, 2, '9', 'KIOSCO', 'ELABORADO')");
        InformanteActivity activity = lista(2, 1, 1);
        assertTrue(((TextView) activity.findViewById(R.id.action_informacion)).getText().toString().contains("establecimiento: MINIMERCADO EL SOL"));
        assertEquals("LECHE PIL 1 L;AZUCAR GUABIRA 1 KG;", filas(activity));
        filtrar(activity, "azucar");
        assertEquals("AZUCAR GUABIRA 1 KG;", filas(activity));
        menu(activity, R.id.action_add);
        Intent nuevo = siguiente(activity, EncuestaInicialActivity.class);
        // A new product goes out with correlativo 0 and with the establishment as IdPadre, even
        // while the list is filtered.
        assertArrayEquals(new int[]{1, 0}, nuevo.getIntArrayExtra("IdInformante"));
        assertArrayEquals(new int[]{1, 1}, nuevo.getIntArrayExtra("IdPadre"));
        tocar(activity = lista(2, 1, 1), 1);
        assertArrayEquals(new int[]{1, 3}, siguiente(activity, EncuestaInicialActivity.class).getIntArrayExtra("IdInformante"));
        // The first product asks for a code before it opens; answering 7391 lets it open as {1,
        // 2}.
        tocar(activity = lista(2, 1, 1), 0);
        aceptar("7391");
        assertArrayEquals(new int[]{1, 2}, siguiente(activity, EncuestaInicialActivity.class).getIntArrayExtra("IdInformante"));
        menu(activity = lista(2, 1, 1), R.id.action_resumen);
        // The summary opens for the parent establishment {1, 1}, not for a product.
        assertArrayEquals(new int[]{1, 1}, siguiente(activity, ResumenActivity.class).getIntArrayExtra("IdInformante"));
        // Moving takes two dialogs: a confirmation, then a spinner whose option 1 picks the target
        // establishment.
        contexto(activity = lista(2, 1, 1), R.id.action_mover_establecimiento, 1);
        aceptar();
        campos(dialogo().getWindow().getDecorView(), Spinner.class).get(0).setSelection(1);
        aceptar();
        assertEquals("LECHE PIL 1 L;", filas(activity));
        // The moved product now hangs under correlativo 9 and keeps its 6 answer rows.
        assertEquals("AZUCAR GUABIRA 1 KG 6", valor("SELECT i.descripcion || ' ' || COUNT(*) FROM enc_informante i, enc_encuesta e WHERE i.id_asignacion_padre = 1"
                + " AND i.correlativo_padre = 9 AND e.id_asignacion = i.id_asignacion AND e.correlativo = i.correlativo"));
        // Once the parent establishment is CONCLUIDO, adding products is refused.
        sql("UPDATE enc_informante SET apiestado = 'CONCLUIDO' WHERE id_asignacion = 1 AND correlativo = 1");
        menu(activity, R.id.action_add);
        assertTrue(mensaje().contains("La boleta fue concluída."));
    }
}
