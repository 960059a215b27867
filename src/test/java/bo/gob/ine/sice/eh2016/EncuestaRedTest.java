package bo.gob.ine.sice.eh2016;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.LinearLayout;

import bo.gob.ine.sice.eh2016.entidades.Estado;
import bo.gob.ine.sice.eh2016.entidades.IdInformante;
import bo.gob.ine.sice.eh2016.entidades.Informante;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class EncuestaRedTest {

    /**
     * An establishment with no products, of no user's workload, so that what the server exports to
     * the users stays as the other tests expect; the pending-product download reads it by its key.
     */
    @Test
    public void alConcluirElEstablecimientoSeConsolidaSolo() throws Exception {
        Red.directo();
        Datos.cargar();
        Informante establecimiento = new Informante();
        establecimiento.nuevo();
        establecimiento.set_id_informante(new IdInformante(4, 1));
        establecimiento.set_id_nivel(1);
        establecimiento.set_codigo("1");
        establecimiento.set_apiestado(Estado.ELABORADO);
        establecimiento.guardar();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EncuestaActivity.class)
                .putExtra("IdEncuesta", new int[]{4, 1, 25408, 1}).putExtra("IdNivel", 1);
        EncuestaActivity encuesta = Robolectric.buildActivity(EncuestaActivity.class, intent).setup().get();
        LinearLayout pregunta = encuesta.findViewById(R.id.layoutEncuesta);
        Red.escribir(pregunta, "ATENDIO EL PROPIETARIO");
        shadowOf(encuesta).clickMenuItem(R.id.action_next);
        assertTrue(Red.mensaje().contains("Los datos se consolidaron correctamente."));
        Red.aceptar();
        assertEquals(ResumenActivity.class.getName(), shadowOf(encuesta).getNextStartedActivity().getComponent().getClassName());
        String servidor = Datos.descargar("http://servidor.example/sice_ipc/index.php/c_export/reporte"
                + "?vista_funcion=fn_reporte_movil_informante_pendiente_descarga&asignacion=4&correlativo=1");
        assertTrue(servidor.startsWith("4|1|") && servidor.split("\n")[0].contains("|CONCLUIDO|"));
        assertTrue(servidor.contains("ATENDIO EL PROPIETARIO"));
    }
}
