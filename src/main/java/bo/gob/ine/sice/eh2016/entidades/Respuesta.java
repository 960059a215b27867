/*
 * Respuesta represents the answer options of a survey question stored in table enc_respuesta. The
 * static getRespuestas reads every option of one question into an ordered map. The instance
 * accessors read columns from the current row in filaActual and put new values into filaNueva.
 * Getters and setters share column names but use different objects, so a value passed to
 * set_codigo is not returned by get_codigo, which reads filaActual.
 */
package bo.gob.ine.sice.eh2016.entidades;

import android.database.Cursor;

import java.util.LinkedHashMap;
import java.util.Map;

public class Respuesta extends EntidadId {

	public Respuesta() {
		super("enc_respuesta");
	}

	/**
	 * Obtiene respuestas que le corresponde a una pregunta <br/>
	 *
	 * @param idPregunta id de la pregunta
	 * @return mapa de id_respuesta a "codigo|respuesta|factor" <br/>
	 */
	public static Map<Integer, String> getRespuestas(int idPregunta) {

		// A LinkedHashMap keeps entries in the order the query returns them, which is ascending
		// codigo; when the question has no options the loop never runs and an empty map is
		// returned.
		Map<Integer, String> res = new LinkedHashMap<Integer, String>();

		String strQuery = 
				"SELECT id_respuesta, codigo, respuesta, factor\n" +
				"FROM enc_respuesta\n" +
				"WHERE id_pregunta = " + idPregunta + "\n" +
				"ORDER BY codigo";

		Cursor cursor = conn.rawQuery(strQuery, null);
		if (cursor.moveToFirst()) {
			do {
				int id = cursor.getInt(cursor.getColumnIndex("id_respuesta"));
				String cod = cursor.getString(cursor.getColumnIndex("codigo"));
				String resp = cursor.getString(cursor.getColumnIndex("respuesta"));
				Float factor = cursor.getFloat(cursor.getColumnIndex("factor"));
				// Each option is packed into one string with "|" separators; an option with id 12,
				// codigo "2", respuesta "No" and factor 0.5 becomes key 12 with value "2|No|0.5",
				// so the three parts must be recovered by splitting on "|". A repeated
				// id_respuesta would keep only the last row.
				res.put(id, cod + "|" + resp + "|" + factor);
			} while (cursor.moveToNext());
		}
		cursor.close();
		return res;
	}

	public Long get_id_respuesta() {
		return filaActual.getLong(filaActual.getColumnIndex("id_respuesta"));
	}

	public void set_id_respuesta(Long value) {
		filaNueva.put("id_respuesta", value);
	}

	public Long get_id_pregunta() {
		return filaActual.getLong(filaActual.getColumnIndex("id_pregunta"));
	}

	public void set_id_pregunta(Long value) {
		filaNueva.put("id_pregunta", value);
	}

	public String get_codigo() {
		return filaActual.getString(filaActual.getColumnIndex("codigo"));
	}

	public void set_codigo(String value) {
		filaNueva.put("codigo", value);
	}

	public String get_respuesta() {
		return filaActual.getString(filaActual.getColumnIndex("respuesta"));
	}

	public void set_respuesta(String value) {
		filaNueva.put("respuesta", value);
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
		return filaActual.getString(filaActual.getColumnIndex("usumod"));
	}

	public void set_usumod(String value) {
		filaNueva.put("usumod", value);
	}

	public Long get_fecmod() {
		return filaActual.getLong(filaActual.getColumnIndex("fecmod"));
	}

	public void set_fecmod(Long value) {
		filaNueva.put("fecmod", value);
	}

	public float get_factor() {
		return filaActual.getFloat(filaActual.getColumnIndex("factor"));
	}

	public void set_factor(float value) {
		filaNueva.put("factor", value);
	}
}
