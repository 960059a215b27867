package bo.gob.ine.sice.eh2016.preguntas;

import android.content.Context;

/**
 * Mes y año: respuesta "MM-yyyy", codigo_respuesta el número yyyyMM.
 */
public class MesAnio extends Fecha {

    public MesAnio(Context context, int id, Integer idSeccion, String cod, String pregunta,
                   Integer codigoEspecial, String ayuda) {
        super(context, id, idSeccion, cod, pregunta, codigoEspecial, ayuda);
        // Example: March 2016 gives "03-2016" and code 201603; the chosen day is not saved.
        formatoResp = "MM-yyyy";
        formatoCod = "yyyyMM";
    }
}
