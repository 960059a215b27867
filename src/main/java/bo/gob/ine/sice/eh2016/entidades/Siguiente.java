/*
 * Bundles an optional IdInformante with three ints (idSiguiente, fila, nivel) and converts the
 * group to and from a flat five-int array.
 */
package bo.gob.ine.sice.eh2016.entidades;

public class Siguiente {
	public IdInformante idInformante;
	public int idSiguiente;
	public int fila;
	public int nivel;
	
	public Siguiente() {
		idInformante = null;
		idSiguiente = 0;
		fila = 0;
		nivel = 0;
	}
	
	public Siguiente(int idSiguiente, int fila, int nivel) {
		this.idInformante = null;
		this.idSiguiente = idSiguiente;
		this.fila = fila;
		this.nivel = nivel;
	}
	
	public Siguiente(IdInformante idInformante, int idSiguiente, int fila, int nivel) {
		this.idInformante = idInformante;
		this.idSiguiente = idSiguiente;
		this.fila = fila;
		this.nivel = nivel;
	}
	
	/**
	 * The array layout is {id_asignacion, correlativo, idSiguiente, fila, nivel}; a 0 in the first
	 * slot means no informant, so {0, 0, 7, 2, 1} yields a null idInformante with idSiguiente 7.
	 */
	public Siguiente(int[] values) {
		if (values[0] == 0)
			idInformante = null;
		else
			idInformante = new IdInformante(values[0], values[1]);
		idSiguiente = values[2];
		fila = values[3];
		nivel = values[4];
	}

	public int[] toArray() {
		if (idInformante == null)
			return new int[] { 0, 0, idSiguiente, fila, nivel };
		else
			return new int[] { idInformante.id_asignacion, idInformante.correlativo, idSiguiente, fila, nivel };
	}
}
