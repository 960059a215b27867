package bo.gob.ine.sice.eh2016;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.widget.TextView;

import bo.gob.ine.sice.eh2016.entidades.IdInformante;
import bo.gob.ine.sice.eh2016.entidades.Regla;
import bo.gob.ine.sice.eh2016.herramientas.Parametros;

/**
 * Muestra información referente a la validación del Informante.
 * Específicamente, listará las preguntas que tengan incidencia.
 */
public class ConsistenciaActivity extends ActionBarActivity {

    private IdInformante idBoleta; //id específico de la boleta

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_consistencia);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setLogo(R.mipmap.ic_activity);
        getSupportActionBar().setDisplayUseLogoEnabled(true);

        Bundle bundle = getIntent().getExtras();
        // Requires an "IdBoleta" int array extra; without extras the bundle is null and this line
        // throws.
        idBoleta = new IdInformante(bundle.getIntArray("IdBoleta"));

        TextView textView = (TextView) findViewById(R.id.resumen);
        textView.setTextSize(Parametros.FONT_RESP); //<-- tamaño de letra desde parámetros
        //extrae solo las preguntas con incidencias de las reglas
        Regla regla = new Regla();
        textView.setText(regla.resumen(idBoleta));
    }
}
