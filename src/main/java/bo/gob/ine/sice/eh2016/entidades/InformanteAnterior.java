package bo.gob.ine.sice.eh2016.entidades;

import java.util.ArrayList;
import java.util.Map;

/**
 * Informantes del periodo anterior (enc_informante_anterior), que se copian a enc_informante.
 * En los listados, seleccionado es "-1" cuando ya se copió.
 */
public class InformanteAnterior extends EntidadCorr {
    /**
     * seleccionado is '-1' when an enc_informante row that is not annulled points back here
     * through id_asignacion_anterior and correlativo_anterior. An annulled copy does not count, so
     * the row shows as not copied again. A null orden reads as 0.
     */
    private static final String LISTADO = "SELECT a.id_asignacion, a.correlativo, a.codigo, a.descripcion, a.apiestado,"
            + " CASE WHEN EXISTS (SELECT 1 FROM enc_informante i WHERE i.id_asignacion_anterior = a.id_asignacion"
            + " AND i.correlativo_anterior = a.correlativo AND i.apiestado <> 'ANULADO') THEN '-1' ELSE '0' END AS seleccionado,"
            + " IFNULL(a.orden, 0) AS orden FROM enc_informante_anterior a WHERE ";

    public InformanteAnterior() {
        super("enc_informante_anterior");
    }

    /**
     * Los establecimientos anteriores de la UPM (de cualquier usuario del periodo anterior).
     */
    public ArrayList<Map<String, Object>> obtenerListado(int idUpm, int idUsuario) {
        // Only level 1 rows. orden is cast so it sorts as a number: 9 comes before 10.
        return listado(LISTADO + "a.id_upm = ? AND a.id_nivel = 1 ORDER BY CAST(a.orden AS Int)", parametros(idUpm));
    }

    /**
     * Los productos anteriores del establecimiento anterior.
     */
    public ArrayList<Map<String, Object>> obtenerResidente(IdInformante idPadreAnterior) {
        // codigo is cast to a number, so "2" sorts before "10".
        return listado(LISTADO + "a.id_asignacion_padre = ? AND a.correlativo_padre = ? ORDER BY CAST(a.codigo AS Int)",
                parametros(idPadreAnterior.id_asignacion, idPadreAnterior.correlativo));
    }
}
