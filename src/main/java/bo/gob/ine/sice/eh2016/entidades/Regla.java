package bo.gob.ine.sice.eh2016.entidades;

import android.database.Cursor;
import android.text.Html;
import android.text.Spanned;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Parser;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;
import org.mozilla.javascript.ast.AstNode;
import org.mozilla.javascript.ast.Name;
import org.mozilla.javascript.ast.NodeVisitor;

/**
 * Rule evaluator: parse() fills valores with JavaScript array literals built from stored answers,
 * and eval() declares them as vars before running the rule script.
 */
public class Regla extends Entidad {
	/**
	 * Names already resolved as questions; together with otros this keeps each name from being
	 * queried twice, even across several rules.
	 */
	protected HashSet<String> variables;
	protected HashSet<String> otros;
	protected HashMap<String, String> valores;

	public Regla() {
		super("enc_regla");
		variables = new HashSet<String>();
		otros = new HashSet<String>();
		valores = new HashMap<String, String>();
	}

	/**
	 * Recorre la regla y, por cada variable que sea una pregunta, genera un array
	 * javascript con sus respuestas que luego será usado al evaluar la regla
	 * 
	 * @param js
	 *            es la regla, es un script en Javascript
	 * @param idBoleta
	 *            es el informante cuyas respuestas se consultan
	 */
	public void parse(String js, IdInformante idBoleta) {
		// CONTAR is always predefined with the count for this informant, so a rule can use it
		// without a matching question code.
		variables.add("CONTAR");
		valores.put("CONTAR", String.valueOf(Informante.contar(idBoleta)));
		AstNode node;
		try {
			node = new Parser().parse(js, "<cmd>", 1);
		} catch (Exception e) {
			// A script that does not parse has no variables; eval reports its error with the rule id.
			return;
		}
		class Visitor implements NodeVisitor {
			private String query = 
					"SELECT id_pregunta, id_nivel\n" +
					"FROM enc_pregunta\n" +
					"WHERE codigo_pregunta = ?\n" +
					"AND id_proyecto = " + Usuario.getProyecto();

			/**
			 * Recorre el script de la regla, para buscar variables <br>
			 * id_nivel 1 = respuestas del propio informante <br>
			 * otro id_nivel = respuestas de los informantes hijos
			 */
			@Override
			public boolean visit(AstNode node) {
				if (node instanceof Name) {
					String name = node.getString().toUpperCase();
					// Names are compared in upper case, so a rule may write a question code in any
					// case.
					if (!variables.contains(name) && !otros.contains(name)) {
						Cursor cursor = conn.rawQuery(query,
								new String[] { name });
						if (cursor.moveToNext()) {
							int nivel = cursor.getInt(1);
							variables.add(name);
							String query2 = 
									"SELECT i.codigo, e.fila, e.codigo_respuesta\n" +
									"FROM enc_informante i, enc_encuesta e\n" +
									"WHERE i.id_asignacion = e.id_asignacion\n" +
									"AND i.correlativo = e.correlativo\n" +
									"AND e.id_last > 0\n" + 
									"AND e.id_pregunta = " + cursor.getInt(0) +
									"\n";
							if (nivel == 1) {
								query2 += 
									"AND i.id_asignacion = " + idBoleta.id_asignacion + "\n" +
									"AND i.correlativo = " + idBoleta.correlativo + "\n" +
									"ORDER BY e.fila";
							} else {
								query2 += 
									"AND i.id_asignacion_padre = " + idBoleta.id_asignacion + "\n" +
									"AND i.correlativo_padre = " + idBoleta.correlativo + "\n" +
									"ORDER BY CAST(i.codigo AS Int), e.fila";
							}
							// Worked example for nivel 1: rows with fila 1 value 5 and fila 3
							// value 7 give "[null,5,null,7]". Index 0 stays null, and each gap in
							// fila becomes null.
							int codigo = 0, fila = 1;
							String valor = nivel == 1 ? "[null" : "[[null";
							Cursor cursor2 = conn.rawQuery(query2, null);
							while (cursor2.moveToNext()) {
								// For child levels, one inner array is opened per codigo step.
								// Codigos 1 and 3 give [[null],[null,...],[null],[null,...]], so
								// the outer index matches codigo.
								if (nivel != 1 && codigo != cursor2.getInt(0)) {
									fila = 1;
									while (codigo < cursor2.getInt(0)) {
										valor += "],[null";
										codigo++;
									}
								}
								while (fila < cursor2.getInt(1)) {
									valor += ",null";
									fila++;
								}
								// The answer text is appended raw, so it must already be a valid
								// JavaScript literal inside the array.
								valor += "," + cursor2.getString(2);
								fila++;
							}
							cursor2.close();
							valor += nivel == 1 ? "]" : "]]";
							valores.put(name, valor);
						} else {
							// Names that match no question, such as JavaScript functions or
							// locals, are remembered so they are not looked up again.
							otros.add(name);
						}
						cursor.close();
					}
				}
				return true;
			}
		}
		node.visit(new Visitor());
	}

	/**
	 * Evalua la regla con las variables generadas por la funcion parse
	 * y devuelve el resultado si es un texto; en caso de un error devuelve
	 * id_regla : mensaje_error
	 * 
	 * @param js es la regla, es un script
	 * @param idRegla es el id de la regla
	 * @return el resultado de la regla si es texto, null en otro caso,
	 *         o id_regla : mensaje_error en caso de un error
	 */
	public String eval(String js, int idRegla) {
		StringBuilder vars = new StringBuilder();
		// Every accumulated variable is declared, including ones from earlier rules, because
		// valores is never cleared.
		for (Map.Entry<String, String> entry : valores.entrySet())
			vars.append("var ").append(entry.getKey()).append(" = ")
					.append(entry.getValue()).append(";\n");
		Object valorEvaluado;
		String result = "";
		Context cx = Context.enter();
		try {
			Scriptable scope = cx.initStandardObjects();
			Object wrappedResult = Context.javaToJS(result, scope);
			ScriptableObject.putProperty(scope, "result", wrappedResult);
			String script = vars + js;
			// Level -1 runs the script in interpreted mode instead of compiling it to bytecode.
			cx.setOptimizationLevel(-1);
			valorEvaluado = cx.evaluateString(scope, script, "EvaluationScript",
					1, null);
		} catch (Exception e) {
			// Any script error becomes a message prefixed by the rule id, so resumen lists it like
			// a failed rule.
			return idRegla + ": " + e.getMessage();
		} finally {
			Context.exit();
		}
		// Only a string result counts as a message; true, numbers or undefined mean the rule has
		// nothing to report.
		return (valorEvaluado instanceof String) ? (String) valorEvaluado
				: null;
	}
	
	/**
	 * Evalua todas las reglas del proyecto y junta los mensajes obtenidos
	 * 
	 * @param idBoleta
	 *            es el informante cuyas respuestas se validan
	 */
	public Spanned resumen(IdInformante idBoleta) {
		String res = "";
		String query = 
				"SELECT id_regla, regla\n" +
				"FROM enc_regla\n" +
				"WHERE id_proyecto = " + Usuario.getProyecto();
		Cursor cursor = conn.rawQuery(query, null);
		while (cursor.moveToNext()) {
			String js = cursor.getString(1);
			// parse must run before eval for each rule so that the rule's question variables exist
			// when it is evaluated.
			parse(js, idBoleta);
			String mensaje = eval(js, cursor.getInt(0));
			if (mensaje != null) {
				res += mensaje + "<br/>";
			}
		}
		cursor.close();
		// Messages are joined with <br/> and rendered as HTML, so markup inside a message is
		// interpreted.
		return res.equals("")
				? Html.fromHtml("No se encontraron inconsistencias.")
				: Html.fromHtml(res);
	}

	public void updateRegla() {
		conn.beginTransaction();
		try {
			// Rewrites every stored rule in one transaction, replacing each backslash-colon
			// sequence with a pipe.
			conn.execSQL(
					"UPDATE enc_regla\n" +
					"SET regla = replace(regla, '\\:', '|')");
			conn.setTransactionSuccessful();
		} finally {
			conn.endTransaction();
		}
	}
}
