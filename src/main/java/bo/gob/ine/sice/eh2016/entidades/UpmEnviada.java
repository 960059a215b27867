/*
 * Entity over table cat_upmenviada exposing only id_upm, read from filaActual and staged in
 * filaNueva.
 */
package bo.gob.ine.sice.eh2016.entidades;

public class UpmEnviada extends EntidadId {
	public UpmEnviada() {
		super("cat_upmenviada");
	}

	public Integer get_id_upm() {
		return filaActual.getInt(filaActual.getColumnIndex("id_upm"));
	}

	public void set_id_upm(Integer value) {
		filaNueva.put("id_upm", value);
	}
}
