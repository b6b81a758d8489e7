package edu.garvenex.jfuentes.fp.nucli;

/**
 * Enumeració dels tipus de sentència SQL que genera ClasseMapejada
 * Create: INSERT, Read: SELECT per clau, Update: UPDATE, Delete: DELETE, Select: SELECT de tots els registres
 */
public enum TipusSenteciaSQL {

	Create,
	/**
	 * Read returns at most one row, because it filters by the whole primary key.
	 */
	Read,
	Update,
	Delete,
	Select
	;
}
