/*
 * Free-text question whose field suggests earlier answers from the given values from the first
 * typed character on. The code is the quoted text, as in Abierta.
 */
package bo.gob.ine.sice.eh2016.preguntas;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;

import java.util.ArrayList;
import java.util.TreeSet;

/**
 * Texto libre que sugiere las respuestas dadas a la misma pregunta en la UPM.
 */
public class Memoria extends Abierta {

    public Memoria(Context context, int id, Integer idSeccion, String cod, String pregunta, Integer longitud,
                   Integer codigoEspecial, String[] values, String ayuda) {
        super(context, id, cod, pregunta, longitud, codigoEspecial, ayuda, new AutoCompleteTextView(context));
        // A TreeSet drops duplicate values and sorts the suggestions alphabetically. Null and
        // empty values are skipped, and a null array gives no suggestions.
        TreeSet<String> anteriores = new TreeSet<>();
        if (values != null) {
            for (String valor : values) {
                if (valor != null && !valor.isEmpty()) {
                    anteriores.add(valor);
                }
            }
        }
        AutoCompleteTextView campo = (AutoCompleteTextView) txtRespuesta;
        campo.setThreshold(1);
        campo.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_dropdown_item_1line, new ArrayList<>(anteriores)));
    }
}
