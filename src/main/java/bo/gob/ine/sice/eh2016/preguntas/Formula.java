package bo.gob.ine.sice.eh2016.preguntas;

import android.content.Context;
import android.widget.TextView;

import bo.gob.ine.sice.eh2016.herramientas.Parametros;

import java.util.Locale;

/**
 * Valor calculado, solo se muestra; código y respuesta con dos decimales y punto.
 */
public class Formula extends PreguntaView {
    /**
     * Formatted once in the constructor; a null value stays null.
     */
    private String valor;

    public Formula(Context context, int id, Integer idSeccion, String cod, String pregunta, Float valor, String ayuda) {
        super(context, id, cod, pregunta, 0, ayuda);
        // Locale.US keeps a point: 3.456 gives "3.46".
        this.valor = valor == null ? null : String.format(Locale.US, "%.2f", valor);
        TextView txtValor = new TextView(context);
        txtValor.setText(this.valor);
        txtValor.setTextSize(Parametros.FONT_RESP);
        addView(txtValor);
    }

    @Override
    protected String leerCodResp() {
        return valor;
    }

    @Override
    protected String leerResp() {
        return valor;
    }

    @Override
    protected void ponerResp(String value) {
        // Se vuelve a calcular cada vez.
    }
}
