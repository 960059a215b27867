/*
 * Time question that reuses Fecha's storage and formatting with the HH:mm and HHmm patterns, and
 * shows a 24-hour time picker instead of the date picker.
 */
package bo.gob.ine.sice.eh2016.preguntas;

import android.app.TimePickerDialog;
import android.content.Context;
import android.widget.TimePicker;

import java.util.Calendar;

/**
 * Hora y minuto: respuesta "HH:mm", codigo_respuesta el número HHmm sin ceros a la izquierda.
 */
public class HoraMinuto extends Fecha {

    public HoraMinuto(Context context, int id, Integer idSeccion, String cod, String pregunta,
                      Integer codigoEspecial, String ayuda) {
        super(context, id, idSeccion, cod, pregunta, codigoEspecial, ayuda);
        // The patterns are read only when a value is formatted, which happens after construction,
        // so Fecha's date defaults never show.
        formatoResp = "HH:mm";
        formatoCod = "HHmm";
    }

    @Override
    protected void elegir(Calendar inicial) {
        new TimePickerDialog(getContext(), new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                // Starts from the current moment and changes only hour and minute, the only fields
                // the two patterns format.
                Calendar valor = Calendar.getInstance();
                valor.set(Calendar.HOUR_OF_DAY, hourOfDay);
                valor.set(Calendar.MINUTE, minute);
                mostrar(valor);
            }
        }, inicial.get(Calendar.HOUR_OF_DAY), inicial.get(Calendar.MINUTE), true).show();
    }
}
