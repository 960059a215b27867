/*
 * Reads and writes each informant's answers, one row per question and row number, and evaluates
 * the rule expressions that validation and the question flow use. evaluar walks a pipe-separated
 * postfix expression with a stack and pulls unresolved question codes from saved answers. cumple
 * turns that result into pass or fail, and isValid, getRespuestas and Flujo's jump choice all rely
 * on it. Writing goes through the inherited filaNueva: set_id_encuesta and the other setters fill
 * it after nuevo() or editar(). guardar then stamps id_last before EntidadCorr inserts or updates
 * the row.
 */
package bo.gob.ine.sice.eh2016.entidades;

import android.database.Cursor;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Respuestas (enc_encuesta): una fila por informante, pregunta y fila. id_last ordena el camino
 * respondido.
 */
public class Encuesta extends EntidadCorr {
    /**
     * Shared tail of the answer queries. Its three placeholders take the question code,
     * id_asignacion and correlativo in that order, and callers append further conditions or an
     * ORDER BY after it.
     */
    private static final String RESPUESTAS = " FROM enc_encuesta e, enc_pregunta p WHERE e.id_pregunta = p.id_pregunta"
            + " AND p.codigo_pregunta = ? AND e.id_asignacion = ? AND e.correlativo = ?";

    public Encuesta() {
        super("enc_encuesta");
    }

    /**
     * La respuesta de la pregunta en esa fila; si el informante no la tiene, la de su padre.
     */
    public static String obtenerValor(IdInformante id, String codigoPregunta, int fila) {
        // Both the informant's own rows and its parent's rows match. The ORDER BY puts the own row
        // first, because the comparison is 1 for it and 0 for the parent's and the sort is
        // descending, and valor keeps only the first row. Example: a product with no row-2 answer
        // to the question gets the establishment's row-2 answer; if neither has one the result is
        // null.
        return valor("SELECT e.respuesta FROM enc_encuesta e, enc_pregunta p, enc_informante i"
                + " WHERE e.id_pregunta = p.id_pregunta AND p.codigo_pregunta = ? AND i.id_asignacion = ? AND i.correlativo = ? AND e.fila = ?"
                + " AND ((e.id_asignacion = i.id_asignacion AND e.correlativo = i.correlativo)"
                + " OR (e.id_asignacion = i.id_asignacion_padre AND e.correlativo = i.correlativo_padre))"
                + " ORDER BY e.id_asignacion = i.id_asignacion AND e.correlativo = i.correlativo DESC",
                codigoPregunta, id.id_asignacion, id.correlativo, fila);
    }

    /**
     * Evalúa una expresión en notación polaca inversa (elementos separados por "|"): números, textos
     * entre comillas, códigos de pregunta (su codigo_respuesta en la fila, o en la fila 1), + - * /,
     * = <> < > <= >=, AND OR NOT. Verdadero es 1; una expresión vacía da 0.
     */
    public static Float evaluar(String rpn, IdInformante id, int fila, String codigoPregunta, String codigoRespuesta, String respuesta) {
        // A null or blank expression yields 0 here, whereas cumple treats it as passing before
        // ever calling this.
        if (rpn == null || rpn.trim().equals("")) {
            return 0f;
        }
        // Operands are Double for numbers and String for anything else. The expression must be
        // well formed, because pop on an empty ArrayDeque throws NoSuchElementException.
        ArrayDeque<Object> pila = new ArrayDeque<>();
        for (String token : rpn.split("\\|")) {
            token = token.trim();
            switch (token) {
                case "NOT":
                    pila.push(numero(pila.pop()) == 0 ? 1.0 : 0.0);
                    break;
                case "+": case "-": case "*": case "/": case "=": case "<>":
                case "<": case ">": case "<=": case ">=": case "AND": case "OR":
                    // The right operand is popped first. So "10|3|-" pushes 10, then 3, and
                    // computes 10 - 3 = 7.
                    Object b = pila.pop();
                    pila.push(operar(token, pila.pop(), b));
                    break;
                default:
                    // Quoted text and anything that parses as a number are literals. Quotes are
                    // stripped before parsing, so "'10'" becomes the number 10.
                    if (token.startsWith("'") || token.startsWith("\"") || literal(token) instanceof Double) {
                        pila.push(literal(token));
                    } else if (token.equals(codigoPregunta)) {
                        pila.push(literal(codigoRespuesta));
                    } else {
                        // Rows with fila other than 1 sort first because e.fila = 1 is 0 for them,
                        // so the requested row wins and row 1 is the fallback. With no row at all,
                        // valor gives null, literal turns it into "", and it counts as 0. Example:
                        // asking for row 3 when only row 1 holds code "2" yields 2.0.
                        pila.push(literal(valor("SELECT e.codigo_respuesta" + RESPUESTAS + " AND e.fila IN (?, 1) ORDER BY e.fila = 1",
                                token, id.id_asignacion, id.correlativo, fila)));
                    }
            }
        }
        // The top of the stack is the result and any values left below it are ignored. A text
        // result counts as 0.
        return (float) numero(pila.pop());
    }

    /**
     * Verdadero cuando la expresión está vacía o no da 0.
     */
    static boolean cumple(String rpn, IdInformante id, int fila, String codigoPregunta, String codigoRespuesta, String respuesta) {
        // Any nonzero result passes, NaN included, since NaN != 0 is true.
        return rpn == null || rpn.trim().equals("") || evaluar(rpn, id, fila, codigoPregunta, codigoRespuesta, respuesta) != 0;
    }

    /**
     * Un valor sin comillas: número cuando se puede leer como tal, si no texto ("" para null).
     */
    private static Object literal(String valor) {
        if (valor == null) {
            return "";
        }
        // Removes at most one leading and one trailing quote, of either kind, before trying a
        // numeric parse.
        valor = valor.replaceAll("^['\"]|['\"]$", "");
        try {
            return Double.parseDouble(valor);
        } catch (NumberFormatException e) {
            return valor;
        }
    }

    /**
     * Text counts as 0 in arithmetic and in AND, OR and NOT.
     */
    private static double numero(Object valor) {
        return valor instanceof Double ? (Double) valor : 0;
    }

    private static double operar(String operador, Object a, Object b) {
        double x = numero(a), y = numero(b);
        // Comparisons are numeric only when both sides are numbers; otherwise both are compared as
        // strings. A number against text therefore uses the number's Double text, for example
        // "5.0".
        int c = a instanceof Double && b instanceof Double ? Double.compare(x, y) : a.toString().compareTo(b.toString());
        switch (operador) {
            case "+": return x + y;
            case "-": return x - y;
            case "*": return x * y;
            // Division uses double arithmetic, so dividing by 0 gives Infinity or NaN instead of
            // throwing.
            case "/": return x / y;
            case "=": return c == 0 ? 1 : 0;
            case "<>": return c != 0 ? 1 : 0;
            case "<": return c < 0 ? 1 : 0;
            case ">": return c > 0 ? 1 : 0;
            case "<=": return c <= 0 ? 1 : 0;
            case ">=": return c >= 0 ? 1 : 0;
            case "AND": return x != 0 && y != 0 ? 1 : 0;
            // Only OR reaches the default branch, because evaluar sends only the twelve listed
            // operators here.
            default: return x != 0 || y != 0 ? 1 : 0;
        }
    }

    /**
     * Respuestas de la variable del bucle por fila, de las filas donde se cumple la fórmula.
     */
    public static Map<Long, String> getRespuestas(IdInformante id, String variableBucle, String rpnFormula) {
        Map<Long, String> res = new LinkedHashMap<>();
        // Each answered row of the loop variable is tested with its own row number. Keys are fila
        // values in ascending order, which the LinkedHashMap keeps, and a null formula keeps every
        // row.
        Cursor cursor = conn.rawQuery("SELECT e.fila, e.respuesta" + RESPUESTAS + " ORDER BY e.fila",
                parametros(variableBucle, id.id_asignacion, id.correlativo));
        while (cursor.moveToNext()) {
            if (cumple(rpnFormula, id, cursor.getInt(0), null, null, null)) {
                res.put(cursor.getLong(0), cursor.getString(1));
            }
        }
        cursor.close();
        return res;
    }

    /**
     * Los codigo_respuesta de la pregunta por fila; {""} cuando no hay.
     */
    public static String[] getRespuesta(IdInformante id, String codigoPregunta) {
        ArrayList<String> res = columna("SELECT e.codigo_respuesta" + RESPUESTAS + " ORDER BY e.fila",
                codigoPregunta, id.id_asignacion, id.correlativo);
        // The single-element fallback lets callers read element 0 without first checking for an
        // empty result.
        return res.isEmpty() ? new String[]{""} : res.toArray(new String[0]);
    }

    /**
     * Las distintas respuestas de la pregunta en la UPM.
     */
    public static String[] getRespuesta(int idUpm, String codigoPregunta) {
        return columna("SELECT DISTINCT e.respuesta FROM enc_encuesta e, enc_pregunta p, enc_informante i"
                + " WHERE e.id_pregunta = p.id_pregunta AND p.codigo_pregunta = ? AND i.id_asignacion = e.id_asignacion"
                + " AND i.correlativo = e.correlativo AND i.id_upm = ? AND e.respuesta IS NOT NULL ORDER BY 1",
                codigoPregunta, idUpm).toArray(new String[0]);
    }

    public static void cambiaEncuestaProducto(IdInformante viejo, IdInformante nuevo) {
        // Moves every answer row from the old informant key to the new one in a single statement.
        // Each row keeps its question, fila and id_last.
        conn.execSQL("UPDATE enc_encuesta SET id_asignacion = ?, correlativo = ? WHERE id_asignacion = ? AND correlativo = ?",
                new Object[]{nuevo.id_asignacion, nuevo.correlativo, viejo.id_asignacion, viejo.correlativo});
    }

    /**
     * La última pregunta respondida, 0 si no hay.
     */
    public static int ultima(IdInformante id) {
        // Considers only answers with id_last > 0, so a row saved with guardar(-1) is never taken
        // as the last one.
        return new Flujo().anterior(id)[0];
    }

    /**
     * "Ok", "Error:" + mensaje si no se cumple la regla de la pregunta, o "Alert:" si el número está
     * fuera del rango minimo..maximo.
     */
    public String isValid(String codigoPregunta, String codigoRespuesta, String respuesta, boolean esBucle) {
        // Fails when both the code and the free-text answer are missing, before any rule is read.
        if ((codigoRespuesta == null || codigoRespuesta.equals("")) && (respuesta == null || respuesta.equals(""))) {
            return "Error:Debe responder la pregunta.";
        }
        IdEncuesta id = clave();
        String res = "Ok";
        Cursor cursor = conn.rawQuery("SELECT rpn, mensaje, minimo, maximo FROM enc_pregunta WHERE codigo_pregunta = ?", new String[]{codigoPregunta});
        if (cursor.moveToFirst()) {
            // Only a codigo_respuesta that parses as a number is range-checked; free text in
            // respuesta is not.
            Object valor = literal(codigoRespuesta);
            long minimo = cursor.getLong(2), maximo = cursor.getLong(3);
            // Loop questions evaluate the rule in the row being saved, and other questions use row
            // 1.
            if (!cumple(cursor.getString(0), id.getIdInformante(), esBucle ? id.fila : 1, codigoPregunta, codigoRespuesta, respuesta)) {
                res = "Error:" + cursor.getString(1);
            } else if (maximo > minimo && valor instanceof Double && (numero(valor) < minimo || numero(valor) > maximo)) {
                res = "Alert:El valor está fuera del rango " + minimo + " - " + maximo + ".";
            }
        }
        cursor.close();
        return res;
    }

    /**
     * La llave preparada con set_id_encuesta, o la de la fila abierta.
     */
    private IdEncuesta clave() {
        // An id_pregunta in filaNueva means set_id_encuesta ran for a row not saved yet. Otherwise
        // the key comes from filaActual, which must be positioned on a row.
        if (filaNueva != null && filaNueva.containsKey("id_pregunta")) {
            return new IdEncuesta(filaNueva.getAsInteger("id_asignacion"), filaNueva.getAsInteger("correlativo"),
                    filaNueva.getAsInteger("id_pregunta"), filaNueva.getAsInteger("fila"));
        }
        return get_id_encuesta();
    }

    /**
     * Guarda con id_last siguiente al mayor del informante, salvo que set_id_last haya puesto uno.
     */
    @Override
    public IdInformante guardar() {
        // Requires filaNueva from nuevo() or editar(). Example: if the informant's highest id_last
        // is 4, this answer gets 5 and becomes the last step of the answered path; with no answers
        // yet it gets 1.
        if (!filaNueva.containsKey("id_last")) {
            IdInformante id = clave().getIdInformante();
            filaNueva.put("id_last", entero("SELECT IFNULL(MAX(id_last), 0) + 1 FROM enc_encuesta WHERE id_asignacion = ? AND correlativo = ?",
                    id.id_asignacion, id.correlativo));
        }
        return super.guardar();
    }

    /**
     * Guarda con el id_last dado (-1: la respuesta queda fuera del camino respondido).
     */
    public IdInformante guardar(int idLast) {
        // Overwrites any id_last already set. A value of -1 or 0 keeps the row out of anterior and
        // the section summaries, which read only id_last > 0.
        filaNueva.put("id_last", idLast);
        return super.guardar();
    }

    public IdEncuesta get_id_encuesta() {
        return new IdEncuesta(filaActual.getInt(filaActual.getColumnIndex("id_asignacion")),
                filaActual.getInt(filaActual.getColumnIndex("correlativo")),
                filaActual.getInt(filaActual.getColumnIndex("id_pregunta")),
                filaActual.getInt(filaActual.getColumnIndex("fila")));
    }

    /**
     * The four key columns go only into filaNueva. They take effect at guardar, and clave prefers
     * them over filaActual.
     */
    public void set_id_encuesta(IdEncuesta value) {
        filaNueva.put("id_asignacion", value.id_asignacion);
        filaNueva.put("correlativo", value.correlativo);
        filaNueva.put("id_pregunta", value.id_pregunta);
        filaNueva.put("fila", value.fila);
    }

    public Integer get_id_respuesta() {
        return filaActual.getInt(filaActual.getColumnIndex("id_respuesta"));
    }

    public void set_id_respuesta(Integer value) {
        filaNueva.put("id_respuesta", value);
    }

    public String get_codigo_respuesta() {
        return filaActual.getString(filaActual.getColumnIndex("codigo_respuesta"));
    }

    public void set_codigo_respuesta(String value) {
        filaNueva.put("codigo_respuesta", value);
    }

    public String get_respuesta() {
        return filaActual.getString(filaActual.getColumnIndex("respuesta"));
    }

    public void set_respuesta(String value) {
        filaNueva.put("respuesta", value);
    }

    public String get_observacion() {
        return filaActual.getString(filaActual.getColumnIndex("observacion"));
    }

    public void set_observacion(String value) {
        filaNueva.put("observacion", value);
    }

    /**
     * Estado.valueOf throws IllegalArgumentException when the stored name matches no constant.
     */
    public Estado get_apiestado() {
        return Estado.valueOf(filaActual.getString(filaActual.getColumnIndex("apiestado")));
    }

    public void set_apiestado(Estado value) {
        filaNueva.put("apiestado", value.name());
    }

    public void set_usucre(String value) {
        filaNueva.put("usucre", value);
    }

    public void set_usumod(String value) {
        filaNueva.put("usumod", value);
    }

    public void set_fecmod(Long value) {
        filaNueva.put("fecmod", value);
    }

    public void set_latitud(String value) {
        filaNueva.put("latitud", value);
    }

    public void set_longitud(String value) {
        filaNueva.put("longitud", value);
    }

    public void set_id_last(Integer value) {
        filaNueva.put("id_last", value);
    }

    public void set_id_establecimiento(Integer value) {
        filaNueva.put("id_establecimiento", value);
    }

    public void set_id_descripcion(Integer value) {
        filaNueva.put("id_descripcion", value);
    }
}
