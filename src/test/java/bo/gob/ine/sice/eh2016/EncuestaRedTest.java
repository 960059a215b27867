/*
 * Creates an establishment directly in the database under asignación 4, answers its closing
 * question and moves on. It then expects the app to consolidate the boleta with the server, and
 * the server's pending-informant report to list it as CONCLUIDO with the typed answer.
 */
package bo.gob.ine.sice.eh2016;

import static bo.gob.ine.sice.eh2016.Pantalla.*;
import static org.junit.Assert.assertTrue;

import bo.gob.ine.sice.eh2016.entidades.Estado;
import bo.gob.ine.sice.eh2016.entidades.IdInformante;
import bo.gob.ine.sice.eh2016.entidades.Informante;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EncuestaRedTest {

    /**
     * An establishment with no products, of no user's workload, so that what the server exports to
     * the users stays as the other tests expect; the pending-product download reads it by its key.
     */
    @Test
    public void alConcluirElEstablecimientoSeConsolidaSolo() throws Exception {
        Datos.cargar();
        Informante establecimiento = new Informante();
        establecimiento.nuevo();
        establecimiento.set_id_informante(new IdInformante(4, 1));
        establecimiento.set_id_nivel(1);
        establecimiento.set_codigo("1");
        establecimiento.set_apiestado(Estado.ELABORADO);
        // The informant must be saved before the boleta is opened on it at that question and level
        // 1.
        establecimiento.guardar();
        EncuestaActivity encuesta = EncuestaActivityTest.boleta(new int[]{4, 1}, 25408, 1);
        escribir(encuesta.findViewById(R.id.layoutEncuesta), "ATENDIO EL PROPIETARIO");
        menu(encuesta, R.id.action_next);
        assertTrue(mensaje().contains("Los datos se consolidaron correctamente."));
        aceptar();
        siguiente(encuesta, ResumenActivity.class);
        String servidor = Datos.descargar("https://servidor.example/sice_ipc/index.php/c_export/reporte"
                + "?vista_funcion=fn_reporte_movil_informante_pendiente_descarga&asignacion=4&correlativo=1");
        // Only the first line of the report is checked for the state, while the answer may appear
        // anywhere in it.
        assertTrue(servidor.startsWith("4|1|") && servidor.split("\n")[0].contains("|CONCLUIDO|"));
        assertTrue(servidor.contains("ATENDIO EL PROPIETARIO"));
    }
}
