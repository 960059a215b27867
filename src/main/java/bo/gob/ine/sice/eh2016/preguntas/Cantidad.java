/*
 * Decimal question with no length limit: passing null as longitud means campo adds no length
 * filter.
 */
package bo.gob.ine.sice.eh2016.preguntas;

import android.content.Context;

/**
 * Cantidad: un número con decimales sin longitud.
 */
public class Cantidad extends Decimal {

    public Cantidad(Context context, int id, Integer idSeccion, String cod, String pregunta,
                    Integer codigoEspecial, String ayuda) {
        super(context, id, idSeccion, cod, pregunta, null, codigoEspecial, ayuda);
    }
}
