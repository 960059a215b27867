/*
 * Free-text question. A single-line EditText holds the answer, leerResp returns its trimmed text
 * or null, and leerCodResp wraps that text as a quoted JavaScript string literal.
 */
package bo.gob.ine.sice.eh2016.preguntas;

import android.content.Context;
import android.widget.EditText;

/**
 * Texto libre; codigo_respuesta es el texto entre comillas.
 */
public class Abierta extends PreguntaView {
    protected EditText txtRespuesta;

    /**
     * flag: la boleta siempre pasa false; no cambia nada.
     */
    public Abierta(Context context, int id, Integer idSeccion, String cod, String pregunta, Integer longitud,
                   Integer codigoEspecial, String ayuda, boolean flag) {
        this(context, id, cod, pregunta, longitud, codigoEspecial, ayuda, new EditText(context));
    }

    /**
     * Lets subclasses pass their own EditText, such as an AutoCompleteTextView, so that the same
     * font, length limit and placement apply to it below the header.
     */
    protected Abierta(Context context, int id, String cod, String pregunta, Integer longitud,
                      Integer codigoEspecial, String ayuda, EditText campo) {
        super(context, id, cod, pregunta, codigoEspecial, ayuda);
        txtRespuesta = campo(campo, longitud);
        addView(txtRespuesta);
    }

    @Override
    protected String leerCodResp() {
        // Blank input gives null, not '': texto turns empty text into null, and comillas passes
        // null through.
        return comillas(leerResp());
    }

    @Override
    protected String leerResp() {
        return texto(txtRespuesta);
    }

    @Override
    protected void ponerResp(String value) {
        txtRespuesta.setText(value);
    }
}
