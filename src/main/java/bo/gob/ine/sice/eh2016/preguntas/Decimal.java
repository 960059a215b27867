/*
 * Numeric question that also accepts a decimal separator. Reading is inherited from Numero, whose
 * numero call turns a comma into a point, e.g. 3,50 becomes 3.50.
 */
package bo.gob.ine.sice.eh2016.preguntas;

import android.content.Context;
import android.text.InputType;

/**
 * Número con decimales, guardado con punto.
 */
public class Decimal extends Numero {

    public Decimal(Context context, int id, Integer idSeccion, String cod, String pregunta, Integer longitud,
                   Integer codigoEspecial, String ayuda) {
        super(context, id, idSeccion, cod, pregunta, longitud, codigoEspecial, ayuda);
        txtRespuesta.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
    }
}
