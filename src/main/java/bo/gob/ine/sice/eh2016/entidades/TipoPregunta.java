/*
 * Enumerates question kinds, from free text and numbers through dates, GPS, photos and
 * informant-linked closed lists.
 */
package bo.gob.ine.sice.eh2016.entidades;

public enum TipoPregunta {
	Abierta,
	Cerrada,
	Numero,
	Decimal,
	Multiple,
	Autogenerado,
	Fecha,
	MesAnio,
	Gps,
	Formula,
	Fotografia,
	CerradaInformante,
	Cantidad,
	CerradaBucle,
	HoraMinuto,
	Autocompletar,
	ValorTipo,
	Prioridad,
	Calendario,
	NumeroVivienda,
	Memoria,
	Upm,
	CerradaInformanteHijos,
	FechaMes
}
