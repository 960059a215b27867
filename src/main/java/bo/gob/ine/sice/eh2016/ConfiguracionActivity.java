/*
 * Lists the configuration options held by Configuracion, loaded from the private "ipc.xml" shared
 * preferences, and opens a selection dialog when an option is tapped. The tapped position is kept
 * in lastPosition so that guardar can store the value for that option, rebuild the list and
 * refresh the letter size in Parametros.
 */
package bo.gob.ine.sice.eh2016;

import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.widget.ListView;

import bo.gob.ine.sice.eh2016.adaptadores.AdapterEvents;
import bo.gob.ine.sice.eh2016.adaptadores.ConfiguracionAdapter;
import bo.gob.ine.sice.eh2016.entidades.Configuracion;
import bo.gob.ine.sice.eh2016.herramientas.ActionBarActivityMessage;
import bo.gob.ine.sice.eh2016.herramientas.Parametros;

public class ConfiguracionActivity extends ActionBarActivityMessage implements AdapterEvents {

    private ListView list;
    private int lastPosition = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_configuracion);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setLogo(R.mipmap.ic_activity);
        getSupportActionBar().setDisplayUseLogoEnabled(true);
        list = (ListView) findViewById(R.id.list_view);
        // Configuracion has to be initialized with these preferences before cargarListado reads
        // its options.
        Configuracion.inicializa(MyApplication.getContext().getSharedPreferences("ipc.xml", MODE_PRIVATE));
        cargarListado();
    }

    private void cargarListado() {
        ConfiguracionAdapter adapter =
                new ConfiguracionAdapter(this, Configuracion.getOpcionesConfiguracion());
        list.setAdapter(adapter);
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onItemClick(int mPosition) {
        // The position is kept here because guardar receives none; the field stays -1 until an
        // item has been tapped.
        lastPosition = mPosition;
        // The first argument is the same text as the name of the guardar method below.
        selectionMessage("guardar", "Selección", Html.fromHtml(Configuracion.getTitulo(mPosition)),
                Configuracion.getOpciones(mPosition), Configuracion.getDatoConfiguracion(mPosition));
    }

    @Override
    public void onLongItemClick(int mPosition) {

    }

    public void guardar() {
        Log.d("ConfiguracionActivity", "guarda");
        // The value comes from the id field inherited from the base class, not one declared here.
        Configuracion.guardaConfiguracion(lastPosition, this.id);
        // A new adapter is built so the list reads the options again after the save.
        cargarListado();
        Parametros.refreshLetterSize();
    }
}
