/*
 * Whole-number question. The field accepts digits only and is capped at longitud characters when
 * longitud is positive.
 */
package bo.gob.ine.sice.eh2016.preguntas;

import android.content.Context;
import android.text.InputType;
import android.widget.EditText;

/**
 * Número entero de hasta "longitud" cifras; código y respuesta son el número.
 */
public class Numero extends Abierta {

    public Numero(Context context, int id, Integer idSeccion, String cod, String pregunta, Integer longitud,
                  Integer codigoEspecial, String ayuda) {
        super(context, id, cod, pregunta, longitud, codigoEspecial, ayuda, new EditText(context));
        txtRespuesta.setInputType(InputType.TYPE_CLASS_NUMBER);
    }

    @Override
    protected String leerCodResp() {
        // Code and answer are the same normalized number, e.g. 007 becomes 7.
        return leerResp();
    }

    @Override
    protected String leerResp() {
        return numero(texto(txtRespuesta));
    }
}
