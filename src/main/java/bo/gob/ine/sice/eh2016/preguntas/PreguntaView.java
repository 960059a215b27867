/*
 * Base view for the question types: a header with the code and an optional NS/NR checkbox, then
 * the HTML statement and optional help, then whatever input the subclass adds. The public getters
 * and setters check the special code first, and otherwise go through the subclass hooks
 * leerIdResp, leerCodResp, leerResp and ponerResp. The option lists ids, codigos and textos are
 * shared with subclasses and are filled together, one entry per option. Static helpers turn typed
 * text into JavaScript literals and split list literals.
 */
package bo.gob.ine.sice.eh2016.preguntas;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Html;
import android.text.InputFilter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import bo.gob.ine.sice.eh2016.entidades.Estado;
import bo.gob.ine.sice.eh2016.herramientas.Parametros;

import java.util.ArrayList;
import java.util.Map;

/**
 * Base de las preguntas de la boleta: muestra el código, el enunciado y la ayuda; cada tipo agrega
 * su entrada debajo. Un código especial distinto de 0 agrega "NS/NR", que guarda ese código como
 * respuesta. codigo_respuesta es siempre un literal de JavaScript (lo lee Regla).
 */
public abstract class PreguntaView extends LinearLayout {
    protected String cod;
    protected String observacion;
    protected Estado estado = Estado.ELABORADO;
    // Opciones de respuesta, en el orden del mapa recibido.
    protected ArrayList<Long> ids = new ArrayList<>();
    protected ArrayList<String> codigos = new ArrayList<>();
    protected ArrayList<String> textos = new ArrayList<>();
    private String especial;
    private CheckBox chkEspecial;
    private int inicio;

    public PreguntaView(Context context, int id, String cod, String pregunta, Integer codigoEspecial, String ayuda) {
        super(context);
        this.cod = cod;
        setId(id);
        setOrientation(VERTICAL);
        setPadding(16, 16, 16, 16);

        LinearLayout cabecera = new LinearLayout(context);
        TextView txtCodigo = new TextView(context);
        txtCodigo.setText(cod);
        txtCodigo.setTypeface(null, Typeface.BOLD);
        txtCodigo.setTextSize(Parametros.FONT_PREG);
        // Width 0 with weight 1 makes the code take the remaining width, which pushes the NS/NR
        // box to the right edge.
        cabecera.addView(txtCodigo, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        // With a null or 0 special code no checkbox is made, so especial and chkEspecial both stay
        // null.
        if (codigoEspecial != null && codigoEspecial != 0) {
            especial = String.valueOf(codigoEspecial);
            chkEspecial = new CheckBox(context);
            chkEspecial.setText("NS/NR");
            chkEspecial.setTextSize(Parametros.FONT_RESP);
            chkEspecial.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Only the views added after the header, statement and help are toggled,
                    // starting at inicio. Checking NS/NR therefore disables the subclass's input
                    // while the checkbox itself stays usable.
                    for (int i = inicio; i < getChildCount(); i++) {
                        habilitar(getChildAt(i), !isChecked);
                    }
                }
            });
            cabecera.addView(chkEspecial);
        }
        addView(cabecera);

        TextView txtPregunta = new TextView(context);
        txtPregunta.setText(Html.fromHtml(pregunta));
        txtPregunta.setTextSize(Parametros.FONT_PREG);
        addView(txtPregunta);
        if (ayuda != null) {
            TextView txtAyuda = new TextView(context);
            txtAyuda.setText(Html.fromHtml(ayuda));
            txtAyuda.setTextSize(Parametros.FONT_LIST_SMALL);
            txtAyuda.setTypeface(null, Typeface.ITALIC);
            addView(txtAyuda);
        }
        // Recorded after the common views and before the subclass constructor adds its own. The
        // listener reads it only when the checkbox changes.
        inicio = getChildCount();
    }

    /**
     * Recurses through groups so that every nested input is toggled, e.g. each cell in
     * Calendario's rows.
     */
    private static void habilitar(View vista, boolean valor) {
        vista.setEnabled(valor);
        if (vista instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) vista).getChildCount(); i++) {
                habilitar(((ViewGroup) vista).getChildAt(i), valor);
            }
        }
    }

    private boolean esEspecial() {
        return chkEspecial != null && chkEspecial.isChecked();
    }

    /**
     * Campo de una línea con la letra de respuesta y, si la hay, la longitud máxima.
     */
    protected EditText campo(EditText campo, Integer longitud) {
        campo.setSingleLine();
        campo.setTextSize(Parametros.FONT_RESP);
        if (longitud != null && longitud > 0) {
            // Replaces any filters already on the field with this single length limit.
            campo.setFilters(new InputFilter[]{new InputFilter.LengthFilter(longitud)});
        }
        return campo;
    }

    /**
     * Lee "codigo|texto|factor" de cada opción.
     */
    protected void opciones(Map<Integer, String> respuestas) {
        for (Map.Entry<Integer, String> entry : respuestas.entrySet()) {
            // The entry 5 → 2|Otro|1 gives id 5, code 2 and text Otro, and the third part is not
            // read. Each value needs at least two parts.
            String[] partes = entry.getValue().split("\\|");
            ids.add(entry.getKey().longValue());
            codigos.add(partes[0]);
            textos.add(partes[1]);
        }
    }

    /**
     * El texto escrito, o null si está vacío.
     */
    protected static String texto(TextView campo) {
        String texto = campo.getText().toString().trim();
        return texto.isEmpty() ? null : texto;
    }

    /**
     * Texto entre comillas simples, como literal de JavaScript.
     */
    protected static String comillas(String texto) {
        // it's becomes 'it\'s'. Backslashes are doubled first, so the backslash added before a
        // quote is not doubled again.
        return texto == null ? null : "'" + texto.replace("\\", "\\\\").replace("'", "\\'") + "'";
    }

    /**
     * Número con punto decimal y sin ceros a la izquierda (JavaScript lee 010 como octal).
     */
    protected static String numero(String texto) {
        // 0012,5 becomes 12.5 and 000 becomes 0, because the lookahead keeps the last zero before
        // a digit. 0.5 keeps its zero.
        return texto == null ? null : texto.replace(',', '.').replaceFirst("^0+(?=\\d)", "");
    }

    /**
     * Separa una lista "[a,b,null]"; "null" queda como null.
     */
    protected static String[] partir(String lista) {
        // Limit -1 keeps trailing empty entries, so [1,] yields two items. [] yields one empty
        // string.
        String[] res = lista.replace("[", "").replace("]", "").split(",", -1);
        for (int i = 0; i < res.length; i++) {
            if (res[i].equals("null")) {
                res[i] = null;
            }
        }
        return res;
    }

    public String getCod() {
        return cod;
    }

    public long getIdResp() {
        // With NS/NR checked, the id is 0, and both the code and the text below become the special
        // code.
        return esEspecial() ? 0 : leerIdResp();
    }

    /**
     * Does nothing by default. Types that restore a selection from option ids override it.
     */
    public void setIdResp(long value) {
    }

    public String getCodResp() {
        return esEspecial() ? especial : leerCodResp();
    }

    /**
     * Does nothing by default. Types whose state is a list override it.
     */
    public void setCodResp(String value) {
    }

    public String getResp() {
        return esEspecial() ? especial : leerResp();
    }

    /**
     * A saved value equal to the special code checks NS/NR instead of reaching ponerResp, so
     * subclasses never receive it. Null leaves the question untouched.
     */
    public void setResp(String value) {
        if (value == null) {
            return;
        }
        if (value.equals(especial)) {
            chkEspecial.setChecked(true);
        } else {
            ponerResp(value);
        }
    }

    public String getObservacion() {
        return observacion;
    }

    public void setObservacion(String value) {
        observacion = value;
    }

    public Estado getEstado() {
        return estado;
    }

    public void setEstado(Estado value) {
        estado = value;
    }

    public void destroyAll() {
    }

    /**
     * Default for types that have no option ids.
     */
    protected long leerIdResp() {
        return 0;
    }

    protected abstract String leerCodResp();

    protected abstract String leerResp();

    /**
     * Muestra la respuesta guardada (nunca null).
     */
    protected abstract void ponerResp(String value);
}
