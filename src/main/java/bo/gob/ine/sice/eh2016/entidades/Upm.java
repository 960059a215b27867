package bo.gob.ine.sice.eh2016.entidades;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * UPM (cat_upm), las cargas de trabajo que se asignan a los usuarios en ope_asignacion.
 */
public class Upm extends EntidadId {

    public Upm() {
        super("cat_upm");
    }

    /**
     * Las UPM asignadas al usuario, con los establecimientos elaborados y concluidos de la asignación.
     */
    public static ArrayList<Map<String, Object>> obtenerListado(int idProyecto, int idUsuario) {
        // This fragment is used twice below. Each use appends the state literal and the closing
        // parenthesis. Only level 1 informants of the same assignment are counted.
        String boletas = "(SELECT COUNT(*) FROM enc_informante i WHERE i.id_asignacion = a.id_asignacion AND i.id_nivel = 1 AND i.apiestado = ";
        return listado("SELECT a.id_asignacion, u.id_upm, u.codigo, u.nombre, a.carga, a.activo, "
                + boletas + "'ELABORADO') AS qBoletasElaboradas, " + boletas + "'CONCLUIDO') AS qBoletasConcluidas"
                + " FROM ope_asignacion a, cat_upm u WHERE a.id_upm = u.id_upm AND u.id_proyecto = ? AND a.id_usuario = ? ORDER BY u.codigo",
                parametros(idProyecto, idUsuario));
    }

    public static Map<String, Object> obtenerDetallesUpm(int idProyecto, int idUsuario, int idUpm) {
        for (Map<String, Object> fila : obtenerListado(idProyecto, idUsuario)) {
            // The cast unboxes id_upm, so a row with a null id_upm throws here.
            if ((Integer) fila.get("id_upm") == idUpm) {
                return fila;
            }
        }
        // A UPM not assigned to this user in this project gives an empty map, never null.
        return new LinkedHashMap<>();
    }

    /**
     * El mayor código de los productos del establecimiento, 0 si no tiene.
     */
    public static int getMaximoCodigo(IdInformante idEstablecimiento) {
        // The cast makes "10" count above "9". Annulled products are left out.
        return entero("SELECT MAX(CAST(codigo AS Int)) FROM enc_informante WHERE id_asignacion_padre = ? AND correlativo_padre = ? AND apiestado <> 'ANULADO'",
                idEstablecimiento.id_asignacion, idEstablecimiento.correlativo);
    }

    /**
     * Borra los informantes de la UPM y sus respuestas.
     */
    public static void borrarBoletas(int idUpm) {
        // Answers go first: this EXISTS finds them through enc_informante, so deleting the
        // informants first would leave their answers behind.
        conn.execSQL("DELETE FROM enc_encuesta WHERE EXISTS (SELECT 1 FROM enc_informante i WHERE i.id_asignacion = enc_encuesta.id_asignacion"
                + " AND i.correlativo = enc_encuesta.correlativo AND i.id_upm = ?)", new Object[]{idUpm});
        conn.execSQL("DELETE FROM enc_informante WHERE id_upm = ?", new Object[]{idUpm});
    }

    public Integer get_id_upm() {
        return filaActual.getInt(filaActual.getColumnIndex("id_upm"));
    }
}
