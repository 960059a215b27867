/*
 * Tests InformanteActivity actions that reach the server: the code given to a new establishment,
 * merging a product, and downloading a pending product. @Before reloads the fixture for every
 * test, so changes made in one test never reach another. Results are checked on screen, in local
 * rows and in the server's restore export.
 */
package bo.gob.ine.sice.eh2016;

import static bo.gob.ine.sice.eh2016.Pantalla.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;
import android.widget.RadioButton;

import bo.gob.ine.sice.eh2016.entidades.Encuesta;
import bo.gob.ine.sice.eh2016.entidades.Estado;
import bo.gob.ine.sice.eh2016.entidades.IdInformante;
import bo.gob.ine.sice.eh2016.entidades.Informante;

import java.util.Map;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InformanteRedTest {

    @Before
    public void datos() throws Exception {
        Datos.cargar();
    }

    /** The merge entry of the context menu of the product of that correlativo. */
    private static void fusionar(InformanteActivity lista, int correlativo) {
        ListView list = lista.findViewById(R.id.list_view);
        int fila = 0;
        // There is no bound here, so the correlativo must be in the list. The literal int is boxed
        // to Integer, so the match only succeeds if the map holds an Integer.
        while (!((Map<String, Object>) list.getAdapter().getItem(fila)).get("correlativo").equals(correlativo)) {
            fila++;
        }
        contexto(lista, R.id.action_fusionar, fila);
    }

    @Test
    public void agregaUnEstablecimientoConElCodigoDelServicio() throws Exception {
        InformanteActivity lista = InformanteActivityTest.lista(1, 0, 0);
        menu(lista, R.id.action_add);
        Intent inicial = siguiente(lista, EncuestaInicialActivity.class);
        // The test asks the service after the activity already has, so the code handed on is
        // expected to be one less than this reply.
        long siguiente = new JSONObject(Datos.descargar("https://claves.example:8084/serviceKey/getCodigo?user=enc01")).getLong("data");
        assertEquals(siguiente - 1, inicial.getLongExtra("Codigo", 0));
    }

    @Test
    public void fusionaUnProductoElaborado() throws Exception {
        // Marks product 3 so its upload can be found in the server export at the end of the test.
        sql("UPDATE enc_informante SET usumod = 'fusionado' WHERE id_asignacion = 1 AND correlativo = 3");
        InformanteActivity lista = InformanteActivityTest.lista(2, 1, 1);
        // Product 2 is refused with the concluded-product message.
        fusionar(lista, 2);
        assertTrue(mensaje().contains("No puede fusionar un producto concluido"));
        aceptar();
        fusionar(lista, 3);
        aceptar();
        assertTrue(mensaje().contains("Los datos se consolidaron correctamente."));
        aceptar();
        Informante producto = new Informante();
        producto.abrir(new IdInformante(1, 3));
        // The merged product is left ANULADO, while product 2 still opens.
        assertEquals(Estado.ANULADO, producto.get_apiestado());
        assertTrue(producto.abrir(new IdInformante(1, 2)));
        assertTrue(Datos.descargar("https://survey.example/sice_ipc/index.php/c_export/restaurar?serie=" + Datos.SERIE).contains("|fusionado|"));
    }

    @Test
    public void descargaUnProductoPendiente() {
        InformanteActivity lista = InformanteActivityTest.lista(2, 1, 1);
        ListView list = lista.findViewById(R.id.list_view);
        int antes = list.getAdapter().getCount();
        menu(lista, R.id.action_descargar_informante);
        // Picks the first pending product offered in the download dialog.
        campos(dialogo().getWindow().getDecorView(), RadioButton.class).get(0).performClick();
        aceptar();
        assertTrue(mensaje().contains("El producto se agregó correctamente"));
        aceptar();
        list = lista.findViewById(R.id.list_view);
        // The download adds exactly one row, and it is read at index antes, so it is appended
        // last.
        assertEquals(antes + 1, list.getAdapter().getCount());
        Map<String, Object> nuevo = (Map<String, Object>) list.getAdapter().getItem(antes);
        // The new product arrives with an answer to C_01, not only with its identity.
        assertTrue(Encuesta.getRespuesta(new IdInformante((Integer) nuevo.get("id_asignacion"), (Integer) nuevo.get("correlativo")), "C_01")[0].length() > 0);
    }
}
