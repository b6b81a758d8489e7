package edu.garvenex.jfuentes.fp.anotacions;

/**
 * Enumeració dels diferents tipus de clau primaria que podem trobar
 * Automatic: La clau es calcula en el moment de la inserció a la base de dades
 * Manual: La clau s'indica explicitament
 */
public enum TipusPrimariKey {

	/**
	 * AUTOMATIC keys get their value at insert time, not before.
	 */
	AUTOMATIC,
	MANUAL
	;
}
