/*
 * Reads the catalogue of observation types in table cat_tipo_obs. obtenerTipoObservacion returns
 * those whose apiestado is ELABORADO as an id-to-description map, while the accessors read the
 * current row from filaActual and put changes into filaNueva.
 */
package bo.gob.ine.sice.eh2016.entidades;

import android.database.Cursor;

import java.util.LinkedHashMap;
import java.util.Map;

public class TipoObservacion extends Entidad {
	public TipoObservacion() {
		super("cat_tipo_obs");
	}

	public static Map<Integer, String> obtenerTipoObservacion() {

		Map<Integer, String> row = new LinkedHashMap<Integer, String>();

		// LIKE with no wildcard behaves as an equality test that, in SQLite, ignores ASCII case,
		// so a row marked 'elaborado' also matches.
		String query = 
				"SELECT id_tipo_obs, descripcion\n" +
				"FROM cat_tipo_obs\n" +
				"WHERE apiestado LIKE 'ELABORADO'";
		Cursor cursor = conn.rawQuery(query, null);
		// With no ORDER BY the rows come in whatever order SQLite returns them; the LinkedHashMap
		// keeps that order, and a repeated id_tipo_obs would keep only the last description.
		if (cursor.moveToFirst()) {
			do {
				row.put(cursor.getInt(0), cursor.getString(1));
			} while (cursor.moveToNext());
		}
		cursor.close();
		return row;
	}

	public Integer get_id_tipo_obs() {
		return filaActual.getInt(filaActual.getColumnIndex("id_tipo_obs"));
	}

	public void set_id_tipo_obs(Integer value) {
		filaNueva.put("id_tipo_obs", value);
	}

	public String get_cod_tipo() {
		return filaActual.getString(filaActual.getColumnIndex("cod_tipo"));
	}

	public void set_cod_tipo(String value) {
		filaNueva.put("cod_tipo", value);
	}

	public String get_descripcion() {
		return filaActual.getString(filaActual.getColumnIndex("descripcion"));
	}

	public void set_descripcion(String value) {
		filaNueva.put("descripcion", value);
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

	/**
	 * Unlike the other getters, usumod and fecmod check for NULL first and return Java null, so a
	 * NULL column is not mistaken for a cursor default value.
	 */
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

	public String get_apiestado() {
		return filaActual.getString(filaActual.getColumnIndex("apiestado"));
	}

	public void set_apiestado(String value) {
		filaNueva.put("apiestado", value);
	}
}
