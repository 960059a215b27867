/*
 * Maps rows of the enc_pregunta table, the survey's question definitions, to Java. There are
 * static helpers to find the first question whose code starts with Z, to list a level's questions
 * with their type and bounds, and to fill bracketed placeholders in a question's text with answers
 * from Encuesta.obtenerValor. updateRegla rewrites a separator character in the rule and formula
 * columns of every row inside one transaction. The get_ methods read the row filaActual points at,
 * and the set_ methods stage values in filaNueva. The question type goes through TipoPregunta by
 * ordinal both ways.
 */
package bo.gob.ine.sice.eh2016.entidades;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Pregunta extends EntidadId {
    public Pregunta() {
        super("enc_pregunta");
    }

    /**
     * Returns the id_pregunta of the question whose codigo_pregunta sorts first among those
     * matching LIKE 'Z%'; SQLite's LIKE ignores ASCII case, so codes starting with z also match.
     * It returns 0 when no code matches.
     */
    public static int cierre() {
        int res = 0;
        String query = "SELECT id_pregunta\n" +
                "FROM enc_pregunta\n" +
                "WHERE codigo_pregunta LIKE 'Z%'\n" +
                "ORDER BY codigo_pregunta\n" +
                "LIMIT 1";
        Cursor cursor = conn.rawQuery(query, null);
        // LIMIT 1 makes this loop run at most once, so res holds that single row's id.
        if (cursor.moveToFirst()) {
            do {
                res = cursor.getInt(0);
            } while (cursor.moveToNext()); // Mover cursor a siguiente fila.
        }
        cursor.close();
        return res;
    }

    /**
     * Replaces every ':' with '|' in regla, rpn, formula and rpn_formula on all rows of
     * enc_pregunta. Running it again changes nothing, since no ':' remain. It uses no field of
     * this instance.
     */
    public void updateRegla() {
        conn.beginTransaction();
        try {
            conn.execSQL("UPDATE enc_pregunta\n" +
                    "SET regla = replace(regla, ':', '|'),\n" +
                    "rpn = replace(rpn, ':', '|'),\n" +
                    "formula = replace(formula, ':', '|'),\n" +
                    "rpn_formula = replace(rpn_formula, ':', '|')");
            conn.setTransactionSuccessful();
        } finally {
            // endTransaction in finally commits only if setTransactionSuccessful was reached; if
            // execSQL throws, the update is rolled back.
            conn.endTransaction();
        }
    }

    /**
     * Lists the questions of one level sorted by codigo_pregunta. Each question becomes a map of
     * its id, type number, minimo and maximo, all read as int. A level with no questions gives an
     * empty list.
     */
    public static ArrayList<Map<String, Integer>> preguntas(int idNivel) {
        ArrayList<Map<String, Integer>> res = new ArrayList<>();
        String query = "SELECT id_pregunta, id_tipo_pregunta, minimo, maximo\n" +
                "FROM enc_pregunta\n" +
                "WHERE id_nivel = " + idNivel + "\n" +
                "ORDER BY codigo_pregunta";
        Cursor cursor = conn.rawQuery(query, null);
        // A fresh cursor starts before the first row, so moveToNext alone visits every row and is
        // false at once on an empty result.
        while (cursor.moveToNext()) {
            Map<String, Integer> map = new HashMap<>();
            map.put("id_pregunta", cursor.getInt(0));
            map.put("id_tipo_pregunta", cursor.getInt(1));
            map.put("minimo", cursor.getInt(2));
            map.put("maximo", cursor.getInt(3));
            res.add(map);
        }
        cursor.close();
        return res;
    }

    /**
     * Replaces each bracketed code in the question text with that question's answer for the
     * informant, fetched with Encuesta.obtenerValor(idInformante, code, 1). For example, "Hola [
     * p1 ]" becomes "Hola Ana" if p1's value is Ana. A code with no value is replaced by ERROR,
     * and text without brackets is returned unchanged.
     */
    public static String procesaEnunciado(IdInformante idInformante, String pregunta) {
        List<String> allMatches = new ArrayList<>();
        // The lazy .*? stops at the first closing bracket, so "[a] y [b]" gives two matches rather
        // than one spanning both.
        Matcher m = Pattern.compile("\\[(.*?)\\]")
                .matcher(pregunta);
        while (m.find()) {
            String str = m.group();
            allMatches.add(str);
        }
        // All matches are collected before any replacement so the matcher never scans a string
        // that is changing. String.replace swaps every copy of a token at once, so a repeated
        // token is looked up again but finds nothing more to replace.
        for (String str : allMatches) {
            // The brackets are cut off and spaces trimmed, so "[ p1 ]" looks up p1.
            String pre = str.substring(1, str.length() - 1).trim();
            String val = Encuesta.obtenerValor(idInformante, pre, 1);
            if (val == null) {
                val = "ERROR";
            }
            pregunta = pregunta.replace(str, val);
        }
        return pregunta;
    }


    /**
     * Each getter finds its column by name in filaActual, which must be on a row that includes
     * that column.
     */
    public Integer get_id_pregunta() {
        return filaActual.getInt(filaActual.getColumnIndex("id_pregunta"));

    }

    public void set_id_pregunta(Integer value) {
        filaNueva.put("id_pregunta", value);
    }

    public Integer get_id_proyecto() {
        return filaActual.getInt(filaActual.getColumnIndex("id_proyecto"));

    }

    public void set_id_proyecto(Integer value) {
        filaNueva.put("id_proyecto", value);
    }

    public Integer get_id_nivel() {
        return filaActual.getInt(filaActual.getColumnIndex("id_nivel"));

    }

    public void set_id_nivel(Integer value) {
        filaNueva.put("id_nivel", value);
    }

    /**
     * id_seccion may be NULL, in which case this returns null rather than a number.
     */
    public Integer get_id_seccion() {
        return filaActual.isNull(filaActual.getColumnIndex("id_seccion")) ? null : filaActual.getInt(filaActual.getColumnIndex("id_seccion"));

    }

    public void set_id_seccion(Integer value) {
        filaNueva.put("id_seccion", value);
    }

    public String get_codigo_pregunta() {
        return filaActual.getString(filaActual.getColumnIndex("codigo_pregunta"));

    }

    public void set_codigo_pregunta(String value) {
        filaNueva.put("codigo_pregunta", value);
    }

    public String get_pregunta() {
        return filaActual.getString(filaActual.getColumnIndex("pregunta"));

    }

    public void set_pregunta(String value) {
        filaNueva.put("pregunta", value);
    }

    public String get_ayuda() {
        return filaActual.isNull(filaActual.getColumnIndex("ayuda")) ? null : filaActual.getString(filaActual.getColumnIndex("ayuda"));

    }

    public void set_ayuda(String value) {
        filaNueva.put("ayuda", value);
    }

    public String get_instruccion() {
        return filaActual.isNull(filaActual.getColumnIndex("instruccion")) ? null : filaActual.getString(filaActual.getColumnIndex("instruccion"));

    }

    public void set_instruccion(String value) {
        filaNueva.put("instruccion", value);
    }

    /**
     * The stored number is used as an index into TipoPregunta.values(). A stored 2 gives the third
     * constant, and a number outside the enum's range throws ArrayIndexOutOfBoundsException.
     */
    public TipoPregunta get_id_tipo_pregunta() {
        return TipoPregunta.values()[filaActual.getInt(filaActual.getColumnIndex("id_tipo_pregunta"))];

    }

    public void set_id_tipo_pregunta(TipoPregunta value) {
        // Stores the constant's ordinal, so reordering TipoPregunta would change the meaning of
        // the numbers already stored.
        filaNueva.put("id_tipo_pregunta", value.ordinal());
    }

    public Integer get_minimo() {
        return filaActual.getInt(filaActual.getColumnIndex("minimo"));

    }

    public void set_minimo(Integer value) {
        filaNueva.put("minimo", value);
    }

    /**
     * maximo is read as Long while minimo is read as Integer.
     */
    public Long get_maximo() {
        return filaActual.getLong(filaActual.getColumnIndex("maximo"));

    }

    public void set_maximo(Long value) {
        filaNueva.put("maximo", value);
    }

    public String get_catalogo() {
        return filaActual.getString(filaActual.getColumnIndex("catalogo"));

    }

    public void set_catalogo(String value) {
        filaNueva.put("catalogo", value);
    }

    /**
     * longitud may be NULL, and then null is returned instead of a number.
     */
    public Integer get_longitud() {
        return filaActual.isNull(filaActual.getColumnIndex("longitud")) ? null : filaActual.getInt(filaActual.getColumnIndex("longitud"));

    }

    public void set_longitud(Integer value) {
        filaNueva.put("longitud", value);
    }

    public Integer get_bucle() {
        return filaActual.getInt(filaActual.getColumnIndex("bucle"));

    }

    public void set_bucle(Integer value) {
        filaNueva.put("bucle", value);
    }

    public String get_variable_bucle() {
        return filaActual.getString(filaActual.getColumnIndex("variable_bucle"));

    }

    public void set_variable_bucle(String value) {
        filaNueva.put("variable_bucle", value);
    }

    public String get_codigo_especifique() {
        return filaActual.getString(filaActual.getColumnIndex("codigo_especifique"));

    }

    public void set_codigo_especifique(String value) {
        filaNueva.put("codigo_especifique", value);
    }

    public Integer get_mostrar_ventana() {
        return filaActual.getInt(filaActual.getColumnIndex("mostrar_ventana"));

    }

    public void set_mostrar_ventana(Integer value) {
        filaNueva.put("mostrar_ventana", value);
    }

    public String get_variable() {
        return filaActual.getString(filaActual.getColumnIndex("variable"));

    }

    public void set_variable(String value) {
        filaNueva.put("variable", value);
    }

    public Integer get_codigo_especial() {
        return filaActual.getInt(filaActual.getColumnIndex("codigo_especial"));

    }

    public void set_codigo_especial(Integer value) {
        filaNueva.put("codigo_especial", value);
    }

    public String get_formula() {
        return filaActual.getString(filaActual.getColumnIndex("formula"));

    }

    public void set_formula(String value) {
        filaNueva.put("formula", value);
    }

    public String get_rpn_formula() {
        return filaActual.getString(filaActual.getColumnIndex("rpn_formula"));

    }

    public void set_rpn_formula(String value) {
        filaNueva.put("rpn_formula", value);
    }

    public String get_regla() {
        return filaActual.getString(filaActual.getColumnIndex("regla"));

    }

    public void set_regla(String value) {
        filaNueva.put("regla", value);
    }

    public String get_rpn() {
        return filaActual.getString(filaActual.getColumnIndex("rpn"));

    }

    public void set_rpn(String value) {
        filaNueva.put("rpn", value);
    }

    public String get_mensaje() {
        return filaActual.getString(filaActual.getColumnIndex("mensaje"));

    }

    public void set_mensaje(String value) {
        filaNueva.put("mensaje", value);
    }

    public String get_revision() {
        return filaActual.getString(filaActual.getColumnIndex("revision"));

    }

    public void set_revision(String value) {
        filaNueva.put("revision", value);
    }

    public String get_apiestado() {
        return filaActual.getString(filaActual.getColumnIndex("apiestado"));

    }

    public void set_apiestado(String value) {
        filaNueva.put("apiestado", value);
    }

    public String get_usucre() {
        return filaActual.getString(filaActual.getColumnIndex("usucre"));

    }

    public void set_usucre(String value) {
        filaNueva.put("usucre", value);
    }

    public Long get_feccre() {
        return filaActual.getLong(filaActual.getColumnIndex("feccre"));

    }

    public void set_feccre(Long value) {
        filaNueva.put("feccre", value);
    }

    public String get_usumod() {
        return filaActual.isNull(filaActual.getColumnIndex("usumod")) ? null : filaActual.getString(filaActual.getColumnIndex("usumod"));

    }

    public void set_usumod(String value) {
        filaNueva.put("usumod", value);
    }

    public Long get_fecmod() {
        return filaActual.isNull(filaActual.getColumnIndex("fecmod")) ? null : filaActual.getLong(filaActual.getColumnIndex("fecmod"));

    }

    public void set_fecmod(Long value) {
        filaNueva.put("fecmod", value);
    }
}
