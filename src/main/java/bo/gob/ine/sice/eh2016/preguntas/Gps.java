/*
 * Location question. A button stores the text returned by Movil.getGPS as the answer and shows it
 * under the question, and the code form turns that text into an array literal.
 */
package bo.gob.ine.sice.eh2016.preguntas;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import bo.gob.ine.sice.eh2016.herramientas.Movil;
import bo.gob.ine.sice.eh2016.herramientas.Parametros;

/**
 * Posición del dispositivo al capturar: respuesta "lat;lon", codigo_respuesta "[lat,lon]".
 */
public class Gps extends PreguntaView {
    private TextView txtGps;
    private String gps;

    public Gps(Context context, int id, Integer idSeccion, String cod, String pregunta, String ayuda) {
        super(context, id, cod, pregunta, 0, ayuda);
        txtGps = new TextView(context);
        txtGps.setText("Sin capturar");
        txtGps.setTextSize(Parametros.FONT_RESP);
        addView(txtGps);
        Button btnCapturar = new Button(context);
        btnCapturar.setText("Capturar");
        btnCapturar.setTextSize(Parametros.FONT_RESP);
        btnCapturar.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Capturing again replaces the previous position.
                ponerResp(Movil.getGPS());
            }
        });
        addView(btnCapturar);
    }

    @Override
    protected String leerCodResp() {
        // Every semicolon becomes a comma, so -16.5;-68.1 becomes [-16.5,-68.1].
        return gps == null ? null : "[" + gps.replace(';', ',') + "]";
    }

    @Override
    protected String leerResp() {
        return gps;
    }

    @Override
    protected void ponerResp(String value) {
        gps = value;
        // Restoring a saved answer uses the same path as capturing, so the shown text and the
        // stored value stay equal.
        txtGps.setText(value);
    }
}
