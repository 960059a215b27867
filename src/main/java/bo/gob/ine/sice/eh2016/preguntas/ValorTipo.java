/*
 * Adds a decimal number field to a closed question, passing no specify code to it. The value
 * typed, after numero(), is returned as both the code and the text answer.
 */
package bo.gob.ine.sice.eh2016.preguntas;

import android.content.Context;
import android.text.InputType;
import android.widget.EditText;

import java.util.Map;

/**
 * Un valor y su tipo: id_respuesta es el tipo elegido; codigo_respuesta y respuesta son el valor.
 */
public class ValorTipo extends Cerrada {
    private EditText txtValor;

    public ValorTipo(Context context, int id, Integer idSeccion, String cod, String pregunta, Map<Integer, String> respuestas,
                     Integer longitud, Integer codigoEspecial, String ayuda) {
        super(context, id, idSeccion, cod, pregunta, respuestas, null, codigoEspecial, ayuda);
        txtValor = campo(new EditText(context), longitud);
        txtValor.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        txtValor.setHint("Valor");
        // Inserted ahead of the last two children present at this point, so the field sits before
        // them rather than at the end.
        addView(txtValor, getChildCount() - 2);
    }

    @Override
    protected String leerCodResp() {
        return leerResp();
    }

    @Override
    protected String leerResp() {
        return numero(texto(txtValor));
    }

    @Override
    protected void ponerResp(String value) {
        txtValor.setText(value);
    }
}
