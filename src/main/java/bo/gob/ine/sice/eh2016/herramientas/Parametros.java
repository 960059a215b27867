package bo.gob.ine.sice.eh2016.herramientas;

import bo.gob.ine.sice.eh2016.MyApplication;
import bo.gob.ine.sice.eh2016.entidades.Configuracion;

/**
 * Parámetros de la aplicación: tamaños de letra (según la configuración) y carpetas de trabajo.
 */
public class Parametros {
    /**
     * Zero until refreshLetterSize runs, so views built before that call get size 0 text.
     */
    public static float FONT_PREG;
    public static float FONT_RESP;
    public static float FONT_OBS;
    public static float FONT_LIST_BIG;
    public static float FONT_LIST_SMALL;
    public static boolean FORZAR_ACTIVACION_GPS = false;
    // La carpeta externa propia de la aplicación, que se escribe sin permisos de almacenamiento.
    public static String DIR_RAIZ = MyApplication.getContext().getExternalFilesDir(null).getPath() + "/";
    /**
     * The subfolders are built once from DIR_RAIZ when the class loads; changing DIR_RAIZ later
     * does not move them.
     */
    public static String DIR_BAK = DIR_RAIZ + "backup/";
    public static String DIR_MAP = DIR_RAIZ + "mapa/";
    public static String DIR_FOTO = DIR_RAIZ + "fotos/";
    public static String DIR_APK = DIR_RAIZ + "apk/";
    public static int ultimaPosicionListado = 0;

    /**
     * Vuelve a calcular los tamaños de letra con la opción 1 de la configuración.
     */
    public static void refreshLetterSize() {
        // For example, option 1 gives factor 1.0 (questions at 20), option 0 gives 0.85 (17) and
        // option 3 gives 1.3 (26).
        float factor = 0.85f + 0.15f * Configuracion.getDatoConfiguracion(1);
        FONT_PREG = 20f * factor;
        FONT_RESP = 18f * factor;
        FONT_OBS = 16f * factor;
        FONT_LIST_BIG = 20f * factor;
        FONT_LIST_SMALL = 14f * factor;
    }
}
