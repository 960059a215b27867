/*
 * Shows a ranking question as numbered rows, each a drop-down over the same options, with an
 * optional free-text field. Reading walks the drop-downs in order and collects the chosen codes or
 * texts, skipping blank places; setCodResp selects each stored code in its place. The inherited
 * code and text lists are indexed in parallel, so one position picks matching entries from both.
 */
package bo.gob.ine.sice.eh2016.preguntas;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import bo.gob.ine.sice.eh2016.herramientas.Parametros;

import java.util.ArrayList;
import java.util.Map;

/**
 * Opciones en orden de prioridad, "longitud" puestos (o tantos como opciones): codigo_respuesta es
 * la lista de códigos en orden "[3,1]", respuesta los textos y, con codigoEspecifique, ": " y lo
 * especificado.
 */
public class Prioridad extends PreguntaView {
    private ArrayList<Spinner> listas = new ArrayList<>();
    private EditText txtEspecifique;

    public Prioridad(Context context, int id, Integer idSeccion, String cod, String pregunta, Map<Integer, String> respuestas,
                     String codigoEspecifique, Integer longitud, Integer codigoEspecial, String ayuda) {
        super(context, id, cod, pregunta, codigoEspecial, ayuda);
        opciones(respuestas);
        ArrayList<String> elementos = new ArrayList<>(textos);
        // Position 0 is a blank entry so a place can stay unanswered, which is why every lookup
        // subtracts one from the selected position.
        elementos.add(0, "");
        ArrayAdapter<String> adaptador = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, elementos) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView vista = (TextView) super.getView(position, convertView, parent);
                vista.setTextSize(Parametros.FONT_RESP);
                return vista;
            }
        };
        adaptador.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // A missing or non-positive longitud gives one place per option: with three options, null
        // gives three rows and 2 gives two.
        int puestos = longitud == null || longitud <= 0 ? textos.size() : longitud;
        for (int i = 1; i <= puestos; i++) {
            LinearLayout fila = new LinearLayout(context);
            TextView txtPuesto = new TextView(context);
            txtPuesto.setText(i + ".");
            txtPuesto.setTextSize(Parametros.FONT_RESP);
            Spinner lista = new Spinner(context);
            lista.setAdapter(adaptador);
            fila.addView(txtPuesto);
            fila.addView(lista);
            addView(fila);
            listas.add(lista);
        }
        if (codigoEspecifique != null) {
            txtEspecifique = campo(new EditText(context), null);
            txtEspecifique.setHint("Especifique");
            addView(txtEspecifique);
        }
    }

    /**
     * Blank places are dropped, so filling places 1 and 3 yields a two-item list, and nothing
     * stops two places from choosing the same option.
     */
    private ArrayList<String> elegidos(ArrayList<String> valores) {
        ArrayList<String> res = new ArrayList<>();
        for (Spinner lista : listas) {
            if (lista.getSelectedItemPosition() > 0) {
                res.add(valores.get(lista.getSelectedItemPosition() - 1));
            }
        }
        return res;
    }

    @Override
    protected String leerCodResp() {
        ArrayList<String> elegidos = elegidos(codigos);
        // Example: place 1 on code "3" and place 2 on code "1" give "[3,1]"; no choice at all
        // gives null.
        return elegidos.isEmpty() ? null : "[" + TextUtils.join(",", elegidos) + "]";
    }

    @Override
    public void setCodResp(String value) {
        if (value != null) {
            String[] elegidos = partir(value);
            // Codes beyond the number of places are ignored, and an unknown code gives indexOf -1,
            // which selects the blank entry.
            for (int i = 0; i < elegidos.length && i < listas.size(); i++) {
                listas.get(i).setSelection(codigos.indexOf(elegidos[i]) + 1);
            }
        }
    }

    @Override
    protected String leerResp() {
        ArrayList<String> elegidos = elegidos(textos);
        if (elegidos.isEmpty()) {
            return null;
        }
        String especificado = txtEspecifique == null ? null : texto(txtEspecifique);
        return TextUtils.join(", ", elegidos) + (especificado == null ? "" : ": " + especificado);
    }

    @Override
    protected void ponerResp(String value) {
        // The prefix comes from the current selections, so setCodResp must run first; otherwise
        // the prefix does not match and the field stays unchanged.
        String prefijo = TextUtils.join(", ", elegidos(textos)) + ": ";
        if (txtEspecifique != null && value.startsWith(prefijo)) {
            txtEspecifique.setText(value.substring(prefijo.length()));
        }
    }
}
