/*
 * Multiple-choice question with one checkbox per parsed option. The checkbox at index i stands for
 * codigos.get(i) and textos.get(i), so the code list and the text list come from the same checked
 * positions.
 */
package bo.gob.ine.sice.eh2016.preguntas;

import android.content.Context;
import android.text.TextUtils;
import android.widget.CheckBox;

import bo.gob.ine.sice.eh2016.herramientas.Parametros;

import java.util.ArrayList;
import java.util.Map;

/**
 * Varias opciones: codigo_respuesta es la lista de códigos "[1,3]" y respuesta los textos.
 */
public class Multiple extends PreguntaView {
    private ArrayList<CheckBox> casillas = new ArrayList<>();

    public Multiple(Context context, int id, Integer idSeccion, String cod, String pregunta, Map<Integer, String> respuestas,
                    Integer codigoEspecial, String ayuda) {
        super(context, id, cod, pregunta, codigoEspecial, ayuda);
        opciones(respuestas);
        for (String texto : textos) {
            CheckBox casilla = new CheckBox(context);
            casilla.setText(texto);
            casilla.setTextSize(Parametros.FONT_RESP);
            addView(casilla);
            casillas.add(casilla);
        }
    }

    /**
     * Returns the entries of valores at the checked positions, in option order rather than the
     * order in which boxes were ticked.
     */
    private ArrayList<String> marcados(ArrayList<String> valores) {
        ArrayList<String> res = new ArrayList<>();
        for (int i = 0; i < casillas.size(); i++) {
            if (casillas.get(i).isChecked()) {
                res.add(valores.get(i));
            }
        }
        return res;
    }

    @Override
    protected String leerCodResp() {
        ArrayList<String> marcados = marcados(codigos);
        // Ticking the options with codes 1 and 3 gives [1,3]. If nothing is ticked, the result is
        // null.
        return marcados.isEmpty() ? null : "[" + TextUtils.join(",", marcados) + "]";
    }

    @Override
    public void setCodResp(String value) {
        if (value != null) {
            // Codes not among the options are skipped. Nothing is unchecked here, so boxes that
            // are already checked stay checked.
            for (String codigo : partir(value)) {
                if (codigos.contains(codigo)) {
                    casillas.get(codigos.indexOf(codigo)).setChecked(true);
                }
            }
        }
    }

    @Override
    protected String leerResp() {
        ArrayList<String> marcados = marcados(textos);
        // Texts are joined with a comma and a space, e.g. Agua, Luz.
        return marcados.isEmpty() ? null : TextUtils.join(", ", marcados);
    }

    @Override
    protected void ponerResp(String value) {
        // La selección vuelve con setCodResp.
    }
}
