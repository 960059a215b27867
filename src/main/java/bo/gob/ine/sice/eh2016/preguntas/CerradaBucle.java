package bo.gob.ine.sice.eh2016.preguntas;

import android.content.Context;

import java.util.Map;

/**
 * Elige entre las respuestas de la variable del bucle. Ninguna clase debe heredar de esta: la boleta
 * la reconoce con instanceof.
 */
public class CerradaBucle extends CerradaInformante {

    public CerradaBucle(Context context, int id, Integer idSeccion, String cod, String pregunta, Map<Long, String> respuestas,
                        String codigoEspecifique, Integer codigoEspecial, String ayuda) {
        // Adds no behaviour; only its type marks the loop question.
        super(context, id, idSeccion, cod, pregunta, respuestas, codigoEspecifique, codigoEspecial, ayuda);
    }
}
