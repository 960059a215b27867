/*
 * Date question answered through a picker dialog that a button opens. The chosen Calendar is kept
 * in fecha and formatted two ways: formatoResp for the displayed and saved text, and formatoCod
 * for a numeric code. Subclasses change the two patterns and may replace elegir with another
 * picker, while mostrar, formatting and restoring stay shared.
 */
package bo.gob.ine.sice.eh2016.preguntas;

import android.app.DatePickerDialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;

import bo.gob.ine.sice.eh2016.herramientas.Parametros;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;

/**
 * Fecha elegida en un diálogo: respuesta "dd-MM-yyyy" (la lee Calendario) y codigo_respuesta el
 * número yyyyMMdd. Las subclases cambian los formatos.
 */
public class Fecha extends PreguntaView {
    protected Button btnFecha;
    protected Calendar fecha;
    protected String formatoResp = "dd-MM-yyyy";
    protected String formatoCod = "yyyyMMdd";

    public Fecha(Context context, int id, Integer idSeccion, String cod, String pregunta,
                 Integer codigoEspecial, String ayuda) {
        super(context, id, cod, pregunta, codigoEspecial, ayuda);
        btnFecha = new Button(context);
        btnFecha.setText("Seleccione");
        btnFecha.setTextSize(Parametros.FONT_RESP);
        btnFecha.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker opens on today when nothing has been chosen yet, otherwise on the
                // current choice.
                elegir(fecha == null ? Calendar.getInstance() : fecha);
            }
        });
        addView(btnFecha);
    }

    protected void elegir(Calendar inicial) {
        new DatePickerDialog(getContext(), new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                // DatePicker months are zero-based, like GregorianCalendar months, so they pass
                // straight through.
                mostrar(new GregorianCalendar(year, month, dayOfMonth));
            }
        }, inicial.get(Calendar.YEAR), inicial.get(Calendar.MONTH), inicial.get(Calendar.DAY_OF_MONTH)).show();
    }

    protected void mostrar(Calendar valor) {
        fecha = valor;
        btnFecha.setText(leerResp());
    }

    private String formato(String patron) {
        return new SimpleDateFormat(patron, Locale.US).format(fecha.getTime());
    }

    /**
     * Parsing as a long and printing again drops leading zeros. For example, 5 March 2016 gives
     * 20160305 unchanged, and with the HHmm pattern the time 08:05 gives 0805, which becomes 805.
     */
    @Override
    protected String leerCodResp() {
        // Sin ceros a la izquierda, como número de JavaScript.
        return fecha == null ? null : String.valueOf(Long.parseLong(formato(formatoCod)));
    }

    @Override
    protected String leerResp() {
        return fecha == null ? null : formato(formatoResp);
    }

    @Override
    protected void ponerResp(String value) {
        // Saved text that does not match formatoResp is only logged, and the question keeps its
        // current value.
        try {
            Calendar valor = Calendar.getInstance();
            valor.setTime(new SimpleDateFormat(formatoResp, Locale.US).parse(value));
            mostrar(valor);
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }
}
