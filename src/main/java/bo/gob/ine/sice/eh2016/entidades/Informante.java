/*
 * Manages establishment and product informants: counting and listing a parent's children,
 * numbering codes and order, building list rows and section summaries from answers in
 * enc_encuesta, and concluding an informant. Children are found through the parent key columns.
 * Annulled rows (apiestado 'ANULADO') are excluded from most queries rather than deleted. Static
 * helpers use the connection inherited from Entidad, while resumen, concluir and the getters use
 * the instance cursor, so abrir or editar must run first. Per-field values come from variables(),
 * which reads an informant's row-1 answers keyed by each question's variable name.
 */
package bo.gob.ine.sice.eh2016.entidades;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Informantes (enc_informante): establecimientos (nivel 1) y sus productos (nivel 2, hijos por
 * id_asignacion_padre, correlativo_padre).
 */
public class Informante extends EntidadCorr {
    /**
     * Placeholders take the parent's id_asignacion, then its correlativo. Callers prefix the
     * select list and may append further conditions.
     */
    private static final String HIJOS = " FROM enc_informante WHERE id_asignacion_padre = ? AND correlativo_padre = ? AND apiestado <> 'ANULADO'";
    /**
     * Only answers on the answered path (id_last > 0) appear. The nine columns become the detail
     * rows that resumen puts under each section heading.
     */
    private static final String RESPUESTAS_SECCION = "SELECT e.id_asignacion, e.correlativo, e.id_pregunta, e.fila, p.id_nivel, p.mostrar_ventana,"
            + " i.id_usuario, p.codigo_pregunta, e.respuesta FROM enc_encuesta e, enc_pregunta p, enc_informante i"
            + " WHERE e.id_pregunta = p.id_pregunta AND i.id_asignacion = e.id_asignacion AND i.correlativo = e.correlativo"
            + " AND e.id_asignacion = ? AND e.correlativo = ? AND p.id_seccion = ? AND e.id_last > 0 ORDER BY p.codigo_pregunta, e.fila";

    public Informante() {
        super("enc_informante");
    }

    public static int conteoTotal() {
        return entero("SELECT COUNT(*) FROM enc_informante WHERE apiestado <> 'ANULADO'");
    }

    /**
     * Completa id_upm con el de la asignación donde falta.
     */
    public static void completarIdUpm() {
        // The correlated subquery gives NULL when the assignment has no ope_asignacion row, so
        // such rows stay NULL. Rows that already hold an id_upm are untouched.
        conn.execSQL("UPDATE enc_informante SET id_upm = (SELECT a.id_upm FROM ope_asignacion a WHERE a.id_asignacion = enc_informante.id_asignacion)"
                + " WHERE id_upm IS NULL");
    }

    /**
     * Completa id_usuario con el de la asignación donde falta.
     */
    public static void completarIdUsuario() {
        conn.execSQL("UPDATE enc_informante SET id_usuario = (SELECT a.id_usuario FROM ope_asignacion a WHERE a.id_asignacion = enc_informante.id_asignacion)"
                + " WHERE id_usuario IS NULL");
    }

    /**
     * Número de hijos no anulados.
     */
    public static int contar(IdInformante idBoleta) {
        return entero("SELECT COUNT(*)" + HIJOS, idBoleta.id_asignacion, idBoleta.correlativo);
    }

    private static ArrayList<Map<String, Object>> hijos(IdInformante padre) {
        // The numeric cast orders codes 1, 2, 10 instead of the text order 1, 10, 2.
        return listado("SELECT *" + HIJOS + " ORDER BY CAST(codigo AS Int)", parametros(padre.id_asignacion, padre.correlativo));
    }

    /**
     * Las preguntas de la ventana inicial del nivel.
     */
    public static ArrayList<String> getPreguntasIniciales(int idProyecto, int idNivel) {
        return columna("SELECT pregunta FROM enc_pregunta WHERE id_proyecto = ? AND id_nivel = ? AND mostrar_ventana = 1 ORDER BY codigo_pregunta",
                idProyecto, idNivel);
    }

    /**
     * Las respuestas (fila 1) a las preguntas de getPreguntasIniciales, en su orden; "" sin respuesta.
     * Las preguntas del nivel del padre (la boleta de un producto pide las del nivel 1) se responden en el padre.
     */
    public static ArrayList<String> getRespuestasIniciales(IdInformante id, int idNivel) {
        // The informant condition sits in the LEFT JOIN's ON clause, so a question with no
        // matching answer still yields a row, read as "". An answer stored on the parent counts as
        // well as the informant's own.
        return columna("SELECT IFNULL(e.respuesta, '') FROM enc_pregunta p LEFT JOIN enc_encuesta e ON e.id_pregunta = p.id_pregunta"
                + " AND e.fila = 1 AND EXISTS (SELECT 1 FROM enc_informante i WHERE i.id_asignacion = ? AND i.correlativo = ?"
                + " AND ((e.id_asignacion = i.id_asignacion AND e.correlativo = i.correlativo) OR (e.id_asignacion = i.id_asignacion_padre AND e.correlativo = i.correlativo_padre)))"
                + " WHERE p.id_proyecto = ? AND p.id_nivel = ? AND p.mostrar_ventana = 1 ORDER BY p.codigo_pregunta",
                id.id_asignacion, id.correlativo, Usuario.getProyecto(), idNivel);
    }

    private static String preguntasRespuestasIniciales(IdInformante id, int idNivel) {
        ArrayList<String> preguntas = getPreguntasIniciales(Usuario.getProyecto(), idNivel);
        ArrayList<String> respuestas = getRespuestasIniciales(id, idNivel);
        StringBuilder res = new StringBuilder();
        // Pairs questions and answers by position, relying on both queries listing questions in
        // the same codigo_pregunta order. The result is HTML such as "<b>Q1</b>: A<br><b>Q2</b>:
        // B".
        for (int i = 0; i < preguntas.size(); i++) {
            res.append(i > 0 ? "<br>" : "").append("<b>").append(preguntas.get(i)).append("</b>: ").append(respuestas.get(i));
        }
        return res.toString();
    }

    /**
     * Respuestas (fila 1) del informante a las preguntas que tienen variable, por variable.
     */
    private static Map<String, String> variables(IdInformante id) {
        // When two questions share a variable name, the HashMap keeps the last row read.
        Map<String, String> res = new HashMap<>();
        Cursor cursor = conn.rawQuery("SELECT p.variable, IFNULL(e.respuesta, '') FROM enc_encuesta e, enc_pregunta p WHERE e.id_pregunta = p.id_pregunta"
                + " AND e.id_asignacion = ? AND e.correlativo = ? AND e.fila = 1 AND p.variable IS NOT NULL", parametros(id.id_asignacion, id.correlativo));
        while (cursor.moveToNext()) {
            res.put(cursor.getString(0), cursor.getString(1));
        }
        cursor.close();
        return res;
    }

    private static IdInformante id(Map<String, Object> fila) {
        // The casts rely on listado returning Integer for integer columns that fit in an int.
        return new IdInformante((Integer) fila.get("id_asignacion"), (Integer) fila.get("correlativo"));
    }

    /**
     * Los hijos del informante, por id_asignacion * 10000 + correlativo.
     */
    public static Map<Long, String> getRespuestas(IdInformante id) {
        return getRespuestasHijos(id, null, 0);
    }

    /**
     * Los hijos del padre, salvo el actual, en los que se cumple la fórmula.
     */
    public static Map<Long, String> getRespuestasHijos(IdInformante padre, String rpnFormula, int idActual) {
        Map<Long, String> res = new LinkedHashMap<>();
        for (Map<String, Object> hijo : hijos(padre)) {
            IdInformante id = id(hijo);
            // Example: assignment 12, correlativo 3 gives 120003; the encoding stays unique while
            // correlativo is below 10000. With a null formula every child passes, since cumple
            // treats it as true.
            long clave = id.id_asignacion * 10000L + id.correlativo;
            if (clave != idActual && Encuesta.cumple(rpnFormula, id, 1, null, null, null)) {
                res.put(clave, hijo.get("codigo") + " - " + hijo.get("descripcion"));
            }
        }
        return res;
    }

    /**
     * La UPM del informante, o la de su asignación.
     */
    public static int getUpm(IdInformante id) {
        Integer res = entero("SELECT id_upm FROM enc_informante WHERE id_asignacion = ? AND correlativo = ? AND id_upm IS NOT NULL",
                id.id_asignacion, id.correlativo);
        // entero gives 0 when the informant has no stored id_upm, and that triggers the lookup on
        // the assignment. A null from that lookup becomes 0.
        if (res == 0) {
            res = Asignacion.getUpm(id.id_asignacion);
        }
        return res == null ? 0 : res;
    }

    public static int contarBoletas(int idUpm) {
        return entero("SELECT COUNT(*) FROM enc_informante WHERE id_nivel = 1 AND apiestado <> 'ANULADO' AND id_upm = ?", idUpm);
    }

    /**
     * Los establecimientos listados; la asignación solo filtra cuando es mayor a 0.
     */
    private static String establecimientos(int idAsignacion) {
        // The placeholders are id_upm, then id_asignacion only when idAsignacion > 0, matching the
        // parametros calls that use this.
        return " FROM enc_informante WHERE id_nivel = 1 AND apiestado <> 'ANULADO' AND id_upm = ?" + (idAsignacion > 0 ? " AND id_asignacion = ?" : "");
    }

    /**
     * Numera orden 1..n de los establecimientos en su orden actual.
     */
    public static void corrigeCodigoEstablecimiento(int idAsignacion, int idUpm) {
        // Ties on orden fall back to correlativo order. The new values close the gaps and repeats
        // left by deletions or edits.
        numerar("orden", "SELECT id_asignacion, correlativo, id_asignacion_padre, correlativo_padre" + establecimientos(idAsignacion)
                + " ORDER BY CAST(orden AS Int), correlativo", idAsignacion > 0 ? parametros(idUpm, idAsignacion) : parametros(idUpm));
    }

    /**
     * Numera codigo 1..n de los productos de cada establecimiento.
     */
    public static void updateCodigoProducto() {
        // The query sorts by parent first, which numerar needs so that each parent's products
        // arrive together.
        numerar("codigo", "SELECT id_asignacion, correlativo, id_asignacion_padre, correlativo_padre FROM enc_informante WHERE id_nivel = 2"
                + " AND apiestado <> 'ANULADO' ORDER BY id_asignacion_padre, correlativo_padre, CAST(codigo AS Int), correlativo", null);
    }

    /**
     * Pone 1..n en la columna siguiendo el orden de la consulta; vuelve a 1 con cada padre.
     */
    private static void numerar(String columna, String query, String[] args) {
        // Example: products with parents A, A, B get 1, 2, 1. Rows whose parent columns are NULL
        // all map to "null-null" and share a single run, which is how establishments get one
        // numbering 1..n. Each row is a separate UPDATE, with no transaction.
        int n = 0;
        String padre = null;
        for (Map<String, Object> fila : listado(query, args)) {
            String padreFila = fila.get("id_asignacion_padre") + "-" + fila.get("correlativo_padre");
            n = padreFila.equals(padre) ? n + 1 : 1;
            padre = padreFila;
            conn.execSQL("UPDATE enc_informante SET " + columna + " = ? WHERE id_asignacion = ? AND correlativo = ?",
                    new Object[]{n, fila.get("id_asignacion"), fila.get("correlativo")});
        }
    }

    /**
     * Los códigos repetidos entre los establecimientos de la UPM, o null.
     */
    public static String duplicados(int idUpm) {
        // group_concat over no duplicated codes returns NULL, so the result is null. Example:
        // codes 3, 3 and 5 give "Códigos duplicados: 3".
        String res = valor("SELECT group_concat(codigo, ', ') FROM (SELECT codigo FROM enc_informante WHERE id_nivel = 1 AND apiestado <> 'ANULADO'"
                + " AND id_upm = ? GROUP BY codigo HAVING COUNT(*) > 1)", idUpm);
        return res == null ? null : "Códigos duplicados: " + res;
    }

    public static void eliminaProducto(IdInformante id) {
        // Only marks the row as annulled; its answers and any children stay in the tables.
        conn.execSQL("UPDATE enc_informante SET apiestado = 'ANULADO' WHERE id_asignacion = ? AND correlativo = ?",
                new Object[]{id.id_asignacion, id.correlativo});
    }

    public static String getRotulo(IdInformante id) {
        // Joins the code with the rotulo variable. A missing rotulo leaves the text after the dash
        // empty.
        return valor("SELECT codigo FROM enc_informante WHERE id_asignacion = ? AND correlativo = ?", id.id_asignacion, id.correlativo)
                + " - " + variables(id).getOrDefault("rotulo", "");
    }

    /**
     * Verdadero si el informante viene del periodo anterior.
     */
    public static boolean esEstablecimientoAnterior(IdInformante id, int idNivel) {
        // True only when id_asignacion_anterior holds a positive value; NULL counts as 0.
        return entero("SELECT IFNULL(id_asignacion_anterior, 0) FROM enc_informante WHERE id_asignacion = ? AND correlativo = ?",
                id.id_asignacion, id.correlativo) > 0;
    }

    /**
     * Verdadero si el producto fue movido o descargado desde otro establecimiento.
     */
    public static boolean esFusion(IdInformante id, int idNivel) {
        return entero("SELECT IFNULL(id_asignacion_establecimiento_anterior, 0) FROM enc_informante WHERE id_asignacion = ? AND correlativo = ?",
                id.id_asignacion, id.correlativo) > 0;
    }

    /**
     * Borra las respuestas del informante y sus hijos con sus respuestas.
     */
    public static void eliminaDatos(IdInformante id) {
        Object[] args = {id.id_asignacion, id.correlativo};
        // The informant key fills the placeholders twice: once for its own answers and once for
        // the answers of rows it is parent of. These answers are deleted before the child rows,
        // because the EXISTS check needs the children to still exist. The informant's own
        // enc_informante row is not deleted.
        conn.execSQL("DELETE FROM enc_encuesta WHERE (id_asignacion = ? AND correlativo = ?) OR EXISTS (SELECT 1 FROM enc_informante i"
                + " WHERE i.id_asignacion = enc_encuesta.id_asignacion AND i.correlativo = enc_encuesta.correlativo"
                + " AND i.id_asignacion_padre = ? AND i.correlativo_padre = ?)", new Object[]{args[0], args[1], args[0], args[1]});
        conn.execSQL("DELETE FROM enc_informante WHERE id_asignacion_padre = ? AND correlativo_padre = ?", args);
    }

    /**
     * Nivel 1: los establecimientos de la UPM por orden; nivel 2: los productos de idPadre por código.
     * Cada fila lleva además los valores calculados que muestran los listados.
     */
    public ArrayList<Map<String, Object>> obtenerListado(int idAsignacion, int idUpm, int idNivel, IdInformante idPadre) {
        ArrayList<Map<String, Object>> res;
        if (idNivel == 1) {
            // Each establishment row then costs several extra queries: the child count, the
            // variables, a situation count and the initial answers.
            res = listado("SELECT *" + establecimientos(idAsignacion) + " ORDER BY CAST(orden AS Int)",
                    idAsignacion > 0 ? parametros(idUpm, idAsignacion) : parametros(idUpm));
            for (Map<String, Object> fila : res) {
                IdInformante id = id(fila);
                int productos = contar(id);
                fila.put("productos", productos == 0 ? "" : "<b>PRODUCTOS:</b> " + productos);
                fila.put("forma_cotizacion", variables(id).getOrDefault("forma_cotizacion", ""));
                // Counts non-annulled products whose row-1 situacion answer starts with 50 or 51.
                // valor returns the count as a string.
                fila.put("situacion", valor("SELECT COUNT(*) FROM enc_informante h, enc_encuesta e, enc_pregunta p"
                        + " WHERE h.id_asignacion_padre = ? AND h.correlativo_padre = ? AND h.apiestado <> 'ANULADO'"
                        + " AND e.id_asignacion = h.id_asignacion AND e.correlativo = h.correlativo AND e.fila = 1 AND e.id_pregunta = p.id_pregunta"
                        + " AND p.variable = 'situacion' AND (e.respuesta LIKE '50%' OR e.respuesta LIKE '51%')", id.id_asignacion, id.correlativo));
                fila.put("preguntas_respuestas_iniciales", preguntasRespuestasIniciales(id, 1));
            }
        } else {
            // When a variable has no answer, desabastecimiento defaults to "0" and the other
            // fields default to "".
            res = hijos(idPadre);
            for (Map<String, Object> fila : res) {
                IdInformante id = id(fila);
                Map<String, String> variables = variables(id);
                fila.put("codigo_producto", variables.getOrDefault("codigo_producto", ""));
                fila.put("caracteristicas", variables.getOrDefault("caracteristicas", ""));
                fila.put("situacion", variables.getOrDefault("situacion", ""));
                fila.put("desabastecimiento", variables.getOrDefault("desabastecimiento", "0"));
                fila.put("preguntas_respuestas_iniciales", preguntasRespuestasIniciales(id, idNivel));
            }
        }
        return res;
    }

    /**
     * Los establecimientos de la UPM con su rótulo y dirección.
     */
    public ArrayList<Map<String, Object>> obtenerRotulo(int idUpm) {
        // Passing 0 to establecimientos lists every establishment of the UPM, whatever its
        // assignment.
        ArrayList<Map<String, Object>> res = listado("SELECT id_asignacion, correlativo" + establecimientos(0) + " ORDER BY CAST(orden AS Int)",
                parametros(idUpm));
        for (Map<String, Object> fila : res) {
            Map<String, String> variables = variables(id(fila));
            fila.put("rotulo", variables.getOrDefault("rotulo", ""));
            fila.put("direccion", variables.getOrDefault("direccion", ""));
        }
        return res;
    }

    /**
     * Por cada sección del proyecto una fila de título y, si está abierta, sus respuestas. Las
     * secciones de un nivel mayor van una vez por hijo; las de un nivel menor son del padre.
     * idSeccion 0: todas abiertas; -1: todas cerradas; otro: solo esa abierta.
     */
    public ArrayList<Map<String, Object>> resumen(IdInformante id, int idSeccion) {
        ArrayList<Map<String, Object>> res = new ArrayList<>();
        // The informant row must exist, because the getters below read the open cursor. The cursor
        // is freed right after nivel and padre are read.
        abrir(id);
        int nivel = get_id_nivel();
        IdInformante padre = get_id_informante_padre();
        free();
        for (Map<String, Object> seccion : listado("SELECT id_seccion, id_nivel, seccion FROM enc_seccion WHERE id_proyecto = ? ORDER BY id_nivel, codigo",
                parametros(Usuario.getProyecto()))) {
            int nivelSeccion = (Integer) seccion.get("id_nivel");
            boolean abierta = idSeccion == 0 || idSeccion == (Integer) seccion.get("id_seccion");
            // Example: for an establishment (nivel 1), a level-2 section repeats once per
            // non-annulled product, titled "Sección (codigo - descripcion)". A section at the
            // informant's own level reads its own answers; a lower-level section reads the
            // parent's.
            if (nivelSeccion > nivel) {
                for (Map<String, Object> hijo : hijos(id)) {
                    agregarSeccion(res, seccion, id(hijo), seccion.get("seccion") + " (" + hijo.get("codigo") + " - " + hijo.get("descripcion") + ")", true, abierta);
                }
            } else {
                agregarSeccion(res, seccion, nivelSeccion == nivel ? id : padre, (String) seccion.get("seccion"), false, abierta);
            }
        }
        return res;
    }

    private static void agregarSeccion(ArrayList<Map<String, Object>> res, Map<String, Object> seccion, IdInformante id, String titulo,
                                       boolean hijo, boolean abierta) {
        // The heading row is built even when the section has no answers, with nro_respuestas 0.
        ArrayList<Map<String, Object>> respuestas = listado(RESPUESTAS_SECCION, parametros(id.id_asignacion, id.correlativo, seccion.get("id_seccion")));
        Map<String, Object> fila = new LinkedHashMap<>();
        fila.put("id_seccion", seccion.get("id_seccion"));
        fila.put("seccion", titulo);
        fila.put("nro_respuestas", respuestas.size());
        // A null id_pregunta marks the row as a heading rather than an answer.
        fila.put("id_pregunta", null);
        fila.put("id_asignacion", hijo ? id.id_asignacion : null);
        fila.put("correlativo", hijo ? id.correlativo : null);
        // Only per-child headings carry the child key, encoded as id_asignacion * 10000 +
        // correlativo as in getRespuestasHijos.
        fila.put("id_informante", hijo ? id.id_asignacion * 10000 + id.correlativo : null);
        res.add(fila);
        if (abierta) {
            res.addAll(respuestas);
        }
    }

    public boolean tieneHijos(IdInformante id) {
        return contar(id) > 0;
    }

    /**
     * El primer hijo sin concluir y la pregunta donde continúa, o null.
     */
    public Siguiente tienePendiente(IdInformante idPadre) {
        for (Map<String, Object> hijo : hijos(idPadre)) {
            // Children are checked in code order. The first one not CONCLUIDO resumes at the
            // question after its last answered one, or at its level's first question when
            // Encuesta.ultima returns 0.
            if (!hijo.get("apiestado").equals(Estado.CONCLUIDO.name())) {
                IdInformante id = id(hijo);
                return new Flujo().siguiente(id, Encuesta.ultima(id));
            }
        }
        return null;
    }

    /**
     * Concluye el informante abierto; no lo hace mientras tenga hijos sin concluir.
     */
    public String concluir(String codPregunta) {
        IdInformante id = get_id_informante();
        // group_concat yields NULL when no unconcluded child exists, including when there are no
        // children at all.
        String pendientes = valor("SELECT group_concat(codigo, ', ')" + HIJOS + " AND apiestado <> 'CONCLUIDO'", id.id_asignacion, id.correlativo);
        if (pendientes != null) {
            return "Hay productos sin concluir: " + pendientes;
        }
        // editar needs the informant open on a row. The save then updates that row in place
        // through its rowid.
        editar();
        set_apiestado(Estado.CONCLUIDO);
        guardar();
        return "";
    }

    /**
     * Como guardar(); con un padre, el código "999" pasa a ser el siguiente de sus productos.
     */
    public IdInformante guardar(IdInformante idPadre) {
        // Applies only to a real parent (correlativo > 0) and the code "999". The replacement is
        // one above the number Upm.getMaximoCodigo gives for that parent.
        if (idPadre.correlativo > 0 && "999".equals(filaNueva.getAsString("codigo"))) {
            filaNueva.put("codigo", "" + (Upm.getMaximoCodigo(idPadre) + 1));
        }
        return guardar();
    }

    private IdInformante id(String asignacion, String correlativo) {
        // Reads a key pair from the current row, so the cursor must be positioned on a row.
        return new IdInformante(filaActual.getInt(filaActual.getColumnIndex(asignacion)), filaActual.getInt(filaActual.getColumnIndex(correlativo)));
    }

    private void set_id(String asignacion, String correlativo, IdInformante value) {
        filaNueva.put(asignacion, value.id_asignacion);
        filaNueva.put(correlativo, value.correlativo);
    }

    public IdInformante get_id_informante() {
        return id("id_asignacion", "correlativo");
    }

    public void set_id_informante(IdInformante value) {
        set_id("id_asignacion", "correlativo", value);
    }

    public IdInformante get_id_informante_padre() {
        return id("id_asignacion_padre", "correlativo_padre");
    }

    public void set_id_informante_padre(IdInformante value) {
        set_id("id_asignacion_padre", "correlativo_padre", value);
    }

    public IdInformante get_id_informante_anterior() {
        return id("id_asignacion_anterior", "correlativo_anterior");
    }

    public void set_id_informante_anterior(IdInformante value) {
        set_id("id_asignacion_anterior", "correlativo_anterior", value);
    }

    public void set_id_establecimiento_anterior(IdInformante value) {
        set_id("id_asignacion_establecimiento_anterior", "correlativo_establecimiento_anterior", value);
    }

    public Estado get_apiestado() {
        return Estado.valueOf(filaActual.getString(filaActual.getColumnIndex("apiestado")));
    }

    public void set_apiestado(Estado value) {
        filaNueva.put("apiestado", value.name());
    }

    public Integer get_id_nivel() {
        return filaActual.getInt(filaActual.getColumnIndex("id_nivel"));
    }

    public void set_id_nivel(Integer value) {
        filaNueva.put("id_nivel", value);
    }

    public Integer get_id_upm() {
        // A NULL id_upm comes back as null instead of a number.
        return filaActual.isNull(filaActual.getColumnIndex("id_upm")) ? null : filaActual.getInt(filaActual.getColumnIndex("id_upm"));
    }

    public void set_id_upm(Integer value) {
        filaNueva.put("id_upm", value);
    }

    public String get_descripcion() {
        return filaActual.getString(filaActual.getColumnIndex("descripcion"));
    }

    public void set_descripcion(String value) {
        filaNueva.put("descripcion", value);
    }

    public String get_codigo_anterior() {
        return filaActual.getString(filaActual.getColumnIndex("codigo_anterior"));
    }

    public void set_codigo_anterior(String value) {
        filaNueva.put("codigo_anterior", value);
    }

    public Integer get_id_establecimiento() {
        return filaActual.isNull(filaActual.getColumnIndex("id_establecimiento")) ? null : filaActual.getInt(filaActual.getColumnIndex("id_establecimiento"));
    }

    public void set_id_establecimiento(Integer value) {
        filaNueva.put("id_establecimiento", value);
    }

    public void set_codigo(String value) {
        filaNueva.put("codigo", value);
    }

    public void set_usucre(String value) {
        filaNueva.put("usucre", value);
    }

    public void set_id_usuario(Integer value) {
        filaNueva.put("id_usuario", value);
    }

    public void set_orden(Integer value) {
        filaNueva.put("orden", value);
    }

    public void set_id_descripcion(Integer value) {
        filaNueva.put("id_descripcion", value);
    }
}
