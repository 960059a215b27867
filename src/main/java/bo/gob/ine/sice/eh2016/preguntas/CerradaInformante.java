package bo.gob.ine.sice.eh2016.preguntas;

import android.content.Context;

import java.util.Map;

/**
 * Elige un informante: la llave del mapa es id_respuesta y codigo_respuesta, el valor el texto.
 */
public class CerradaInformante extends Cerrada {

    public CerradaInformante(Context context, int id, Integer idSeccion, String cod, String pregunta, Map<Long, String> respuestas,
                             String codigoEspecifique, Integer codigoEspecial, String ayuda) {
        super(context, id, cod, pregunta, codigoEspecifique, codigoEspecial, ayuda);
        // Texts here are plain, not "codigo|texto", so opciones is skipped. The key is both id and
        // an unquoted code: key 5 gives "5".
        for (Map.Entry<Long, String> entry : respuestas.entrySet()) {
            ids.add(entry.getKey());
            codigos.add(String.valueOf(entry.getKey()));
            textos.add(entry.getValue());
        }
        // Called only after the three lists are filled.
        botones();
    }
}
