package bo.gob.ine.sice.eh2016;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ContextMenu;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import bo.gob.ine.sice.eh2016.entidades.Encuesta;
import bo.gob.ine.sice.eh2016.entidades.Estado;
import bo.gob.ine.sice.eh2016.entidades.IdInformante;
import bo.gob.ine.sice.eh2016.entidades.Informante;

import java.util.Map;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;

@RunWith(RobolectricTestRunner.class)
public class InformanteRedTest {

    @Before
    public void datos() throws Exception {
        Red.directo();
        Datos.cargar();
    }

    private static InformanteActivity lista(int nivel, int[] padre) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), InformanteActivity.class).putExtra("IdAsignacion", 1)
                .putExtra("IdUpm", 101).putExtra("IdNivel", nivel).putExtra("IdPadre", padre);
        return Robolectric.buildActivity(InformanteActivity.class, intent).setup().get();
    }

    /** The merge entry of the context menu of the product of that correlativo. */
    private static void fusionar(InformanteActivity lista, int correlativo) {
        ListView list = lista.findViewById(R.id.list_view);
        int fila = 0;
        while (!((Map<String, Object>) list.getAdapter().getItem(fila)).get("correlativo").equals(correlativo)) {
            fila++;
        }
        final ContextMenu.ContextMenuInfo info = new AdapterView.AdapterContextMenuInfo(null, fila, 0);
        lista.onContextItemSelected(new RoboMenuItem(R.id.action_fusionar) {
            @Override
            public ContextMenu.ContextMenuInfo getMenuInfo() {
                return info;
            }
        });
    }

    @Test
    public void agregaUnEstablecimientoConElCodigoDelServicio() throws Exception {
        InformanteActivity lista = lista(1, new int[]{0, 0});
        shadowOf(lista).clickMenuItem(R.id.action_add);
        Red.esperar();
        Intent inicial = shadowOf(lista).getNextStartedActivity();
        assertEquals(EncuestaInicialActivity.class.getName(), inicial.getComponent().getClassName());
        long siguiente = new JSONObject(Datos.descargar("http://claves.example:8084/serviceKey/getCodigo?user=enc01")).getLong("data");
        assertEquals(siguiente - 1, inicial.getLongExtra("Codigo", 0));
    }

    @Test
    public void fusionaUnProductoElaborado() throws Exception {
        Red.marcar(3, "fusionado");
        InformanteActivity lista = lista(2, new int[]{1, 1});
        fusionar(lista, 2);
        assertTrue(Red.mensaje().contains("No puede fusionar un producto concluido"));
        Red.aceptar();
        fusionar(lista, 3);
        Red.aceptar();
        assertTrue(Red.mensaje().contains("Los datos se consolidaron correctamente."));
        Red.aceptar();
        Informante producto = new Informante();
        producto.abrir(new IdInformante(1, 3));
        assertEquals(Estado.ANULADO, producto.get_apiestado());
        assertTrue(producto.abrir(new IdInformante(1, 2)));
        assertTrue(Datos.descargar("http://survey.example/sice_ipc/index.php/c_export/restaurar?serie=" + Datos.SERIE).contains("|fusionado|"));
    }

    @Test
    public void descargaUnProductoPendiente() {
        InformanteActivity lista = lista(2, new int[]{1, 1});
        ListView list = lista.findViewById(R.id.list_view);
        int antes = list.getAdapter().getCount();
        shadowOf(lista).clickMenuItem(R.id.action_descargar_informante);
        RadioGroup opciones = (RadioGroup) ((ViewGroup) ((ViewGroup) shadowOf(Red.dialogo()).getView()).getChildAt(0)).getChildAt(1);
        ((RadioButton) opciones.getChildAt(0)).performClick();
        Red.aceptar();
        assertTrue(Red.mensaje().contains("El producto se agregó correctamente"));
        Red.aceptar();
        list = lista.findViewById(R.id.list_view);
        assertEquals(antes + 1, list.getAdapter().getCount());
        Map<String, Object> nuevo = (Map<String, Object>) list.getAdapter().getItem(antes);
        assertTrue(Encuesta.getRespuesta(new IdInformante((Integer) nuevo.get("id_asignacion"), (Integer) nuevo.get("correlativo")), "C_01")[0].length() > 0);
    }
}
