package bo.gob.ine.sice.eh2016;

import android.app.Application;
import android.content.Context;

import bo.gob.ine.sice.eh2016.entidades.Configuracion;
import bo.gob.ine.sice.eh2016.entidades.DataBase;
import bo.gob.ine.sice.eh2016.herramientas.Parametros;

/**
 * Guarda el contexto de la aplicación para las clases que no tienen uno, y abre la base.
 */
public class MyApplication extends Application {
    private static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        // The context must be set before DataBase.abrir, which builds its helper from
        // getContext().
        context = getApplicationContext();
        DataBase.abrir();
        Configuracion.inicializa(getSharedPreferences("ipc.xml", MODE_PRIVATE));
        Parametros.refreshLetterSize();
    }

    public static Context getContext() {
        return context;
    }
}
