/*
 * Shows the recent observations and, on a tap, the full observation history of that row's
 * informant in an information dialog. cargarListado fills valores and the adapter from the same
 * list, so onItemClick finds the tapped row by its position. The history is built as HTML with one
 * block per entry and shown with the observation font size from Parametros.
 */
package bo.gob.ine.sice.eh2016;

import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.widget.ListView;

import bo.gob.ine.sice.eh2016.adaptadores.AdapterEvents;
import bo.gob.ine.sice.eh2016.adaptadores.ObservacionAdapter;
import bo.gob.ine.sice.eh2016.entidades.IdInformante;
import bo.gob.ine.sice.eh2016.entidades.Observacion;
import bo.gob.ine.sice.eh2016.herramientas.ActionBarActivityProcess;
import bo.gob.ine.sice.eh2016.herramientas.Movil;
import bo.gob.ine.sice.eh2016.herramientas.Parametros;

import java.util.ArrayList;
import java.util.Map;

/**
 * Muestra el listado de las Observaciones recientes
 */
public class ObservacionActivity extends ActionBarActivityProcess implements AdapterEvents {

    private ListView list;
    /**
     * These rows are shared by the adapter and onItemClick; both index them by the same position.
     */
    private ArrayList<Map<String, Object>> valores = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_observacion);
        list = (ListView) findViewById(R.id.list_view);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setLogo(R.mipmap.ic_activity);
        getSupportActionBar().setDisplayUseLogoEnabled(true);
        cargarListado();
    }

    public void cargarListado() {
        try {
            valores = Observacion.obtenerObservacionesRecientes();
            ObservacionAdapter adapter = new ObservacionAdapter(this, valores);
            list.setAdapter(adapter);
        } catch(Exception ex) {
            // On failure the error is only printed, and the list gets no new adapter.
            ex.printStackTrace();
        }
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onItemClick(int mPosition) {
        // The row's assignment and correlativo are cast to int and identify the informant whose
        // history is loaded.
        Map<String, Object> values = valores.get(mPosition);
        ArrayList<Map<String, Object>> obsData = Observacion.obtenerHistorial(
                new IdInformante(
                        (int) values.get("id_asignacion"), (int) values.get("correlativo")
                )
        );
        // Each entry adds its id, the assignment-correlativo pair, the creation date, the escaped
        // text and the state description, ending with a blank line; if there is no history, the
        // dialog text is empty.
        StringBuilder str = new StringBuilder();
        for(Map<String, Object> map : obsData) {
            str.append("<b>ID OBSERVACION: </b>").append(map.get("id_observacion")).append("<br>");
            str.append("ASIG-CORR: ").append(map.get("id_asignacion") + "-" + map.get("correlativo")).append("<br>");
            // feccre has to be a long, since it is cast before Movil.dateExtractor formats it.
            str.append("FECHA CREACION: ").append(Movil.dateExtractor((long) map.get("feccre"))).append("<br>");
            // The observation text is HTML-parsed, flattened to plain text and escaped again, so its
            // own tags do not change the dialog's markup.
            str.append("OBSERVACION: ").append(TextUtils.htmlEncode(Html.fromHtml("" + map.get("observacion")).toString())).append("<br>");
            str.append("TIPO ESTADO: ").append(map.get("descripcion")).append("<br><br>");
        }
        informationMessage(null, "Historial", Html.fromHtml(str.toString()), Parametros.FONT_OBS);
    }

    @Override
    public void onLongItemClick(int mPosition) {
    }
}
