/*
 * Exposes two fixed user settings by position. Titles, descriptions, option labels and defaults
 * live in parallel arrays that share the same index. Each chosen value is stored as an int under
 * "configuracion_" + pos. The preferences handle is set by inicializa at app start, or opened on
 * first use if that has not run yet.
 */
package bo.gob.ine.sice.eh2016.entidades;

import android.content.Context;
import android.content.SharedPreferences;

import bo.gob.ine.sice.eh2016.MyApplication;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Opciones del usuario guardadas en las preferencias "ipc.xml": 0 botones de navegación
 * (0 en la barra, 1 abajo), 1 tamaño de letra (0 pequeño, 1 mediano, 2 grande).
 */
public class Configuracion {
    private static final String[] TITULOS = {"Botones de navegación", "Tamaño de letra"};
    private static final String[] DESCRIPCIONES = {
            "Dónde se muestran los botones anterior y siguiente de la boleta.",
            "Tamaño del texto de preguntas, listas y mensajes."};
    private static final String[][] OPCIONES = {{"En la barra", "Abajo"}, {"Pequeño", "Mediano", "Grande"}};
    /**
     * Default option index per position: 0 for the first setting and 1 (Mediano) for letter size.
     */
    private static final int[] DEFECTO = {0, 1};
    private static SharedPreferences preferencias;

    public static void inicializa(SharedPreferences prefs) {
        preferencias = prefs;
    }

    /**
     * Opens the same "ipc.xml" file lazily, for callers that run before inicializa.
     */
    private static SharedPreferences getPreferencias() {
        if (preferencias == null) {
            preferencias = MyApplication.getContext().getSharedPreferences("ipc.xml", Context.MODE_PRIVATE);
        }
        return preferencias;
    }

    public static ArrayList<OpcionConfiguracion> getOpcionesConfiguracion() {
        ArrayList<OpcionConfiguracion> res = new ArrayList<>();
        for (int pos = 0; pos < TITULOS.length; pos++) {
            res.add(new OpcionConfiguracion(TITULOS[pos], DESCRIPCIONES[pos], getOpciones(pos), getDatoConfiguracion(pos)));
        }
        return res;
    }

    public static String getTitulo(int pos) {
        return TITULOS[pos];
    }

    /**
     * Keys are the option indexes, so pos 1 gives {0=Pequeño, 1=Mediano, 2=Grande}. A pos outside
     * 0..1 throws ArrayIndexOutOfBoundsException.
     */
    public static Map<Integer, String> getOpciones(int pos) {
        Map<Integer, String> res = new LinkedHashMap<>();
        for (int i = 0; i < OPCIONES[pos].length; i++) {
            res.put(i, OPCIONES[pos][i]);
        }
        return res;
    }

    public static int getDatoConfiguracion(int pos) {
        // For pos 1 the key is "configuracion_1". While nothing has been saved, the DEFECTO value
        // is returned.
        return getPreferencias().getInt("configuracion_" + pos, DEFECTO[pos]);
    }

    public static void guardaConfiguracion(int pos, int valor) {
        // commit writes synchronously before returning.
        getPreferencias().edit().putInt("configuracion_" + pos, valor).commit();
    }
}
