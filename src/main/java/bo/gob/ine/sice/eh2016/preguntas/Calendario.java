/*
 * Builds a grid of 72 numeric cells, each labeled with its month in MM-yy form, counting backward
 * from the contact date, in rows of 12 inside a horizontal scroller. The answer is read as one
 * bracketed list of every cell, each normalized through numero. It is restored by splitting such a
 * list back into the cells.
 */
package bo.gob.ine.sice.eh2016.preguntas;

import android.content.Context;
import android.text.InputType;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import bo.gob.ine.sice.eh2016.herramientas.Parametros;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;

/**
 * 72 meses hacia atrás desde la fecha de contacto, un código por mes, en filas de 12. Código y
 * respuesta son la lista "[1,null,...]" de las 72 celdas.
 */
public class Calendario extends PreguntaView {
    private EditText[] celdas = new EditText[72];

    public Calendario(Context context, int id, Integer idSeccion, String cod, String pregunta, String[] values,
                      GregorianCalendar fechaContacto, String ayuda) {
        super(context, id, cod, pregunta, 0, ayuda);
        // Los valores de otro calendario llegan como una sola lista.
        if (values.length == 1 && values[0] != null && values[0].startsWith("[")) {
            values = partir(values[0]);
        }
        SimpleDateFormat formato = new SimpleDateFormat("MM-yy", Locale.US);
        // Cloned so that stepping back one month per cell leaves the caller's fechaContacto
        // unchanged.
        Calendar mes = (Calendar) fechaContacto.clone();
        LinearLayout tabla = new LinearLayout(context);
        tabla.setOrientation(VERTICAL);
        LinearLayout fila = null;
        for (int i = 0; i < celdas.length; i++) {
            // Rows start at indices 0, 12, 24, 36, 48 and 60, giving six rows. Cell i shows the
            // month i months before contact, so cell 13 is 13 months back.
            if (i % 12 == 0) {
                fila = new LinearLayout(context);
                tabla.addView(fila);
            }
            LinearLayout celda = new LinearLayout(context);
            celda.setOrientation(VERTICAL);
            TextView txtMes = new TextView(context);
            txtMes.setText(formato.format(mes.getTime()));
            txtMes.setTextSize(Parametros.FONT_LIST_SMALL);
            celdas[i] = campo(new EditText(context), null);
            celdas[i].setInputType(InputType.TYPE_CLASS_NUMBER);
            celdas[i].setEms(2);
            // With fewer values than cells, the remaining cells stay empty. Values past the 72nd
            // are never read.
            if (i < values.length) {
                celdas[i].setText(values[i]);
            }
            celda.addView(txtMes);
            celda.addView(celdas[i]);
            fila.addView(celda);
            mes.add(Calendar.MONTH, -1);
        }
        HorizontalScrollView desplazamiento = new HorizontalScrollView(context);
        desplazamiento.addView(tabla);
        addView(desplazamiento);
    }

    @Override
    public void setCodResp(String value) {
        // A null value leaves the cells as they are. A shorter list fills only its first cells,
        // and its null entries set those cells empty.
        if (value != null) {
            String[] valores = partir(value);
            for (int i = 0; i < valores.length && i < celdas.length; i++) {
                celdas[i].setText(valores[i]);
            }
        }
    }

    @Override
    protected String leerCodResp() {
        ArrayList<String> valores = new ArrayList<>();
        boolean vacio = true;
        for (EditText celda : celdas) {
            String valor = numero(texto(celda));
            // String.valueOf writes an empty cell as the text null, so cells 1, empty, 3 give
            // [1,null,3,null,...]. The whole answer is null only when every cell is empty.
            vacio = vacio && valor == null;
            valores.add(String.valueOf(valor));
        }
        return vacio ? null : "[" + TextUtils.join(",", valores) + "]";
    }

    @Override
    protected String leerResp() {
        return leerCodResp();
    }

    @Override
    protected void ponerResp(String value) {
        // Las celdas vuelven con setCodResp.
    }
}
