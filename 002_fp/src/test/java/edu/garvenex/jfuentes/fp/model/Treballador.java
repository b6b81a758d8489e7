/*
 * Test entity for TREBALLADORS with a generated key, a required name and a composite foreign key
 * to Area.
 */
package edu.garvenex.jfuentes.fp.model;

import edu.garvenex.jfuentes.fp.anotacions.Column;
import edu.garvenex.jfuentes.fp.anotacions.JoinColumn;
import edu.garvenex.jfuentes.fp.anotacions.JoinColumns;
import edu.garvenex.jfuentes.fp.anotacions.PrimaryKey;
import edu.garvenex.jfuentes.fp.anotacions.Table;
import edu.garvenex.jfuentes.fp.anotacions.TipusPrimariKey;

/**
 * Clau forana composta cap a Area
 */
@Table(name="TREBALLADORS")
public class Treballador {

	@Column(name="ID_TREBALLADOR", obligatori=true)
	@PrimaryKey(tipusClau = TipusPrimariKey.AUTOMATIC)
	public int id;

	@Column(obligatori=true)
	public String nom;

	/**
	 * One JoinColumn per column of Area's two-part key: AREA_CODI refers to CODI and AREA_NUMERO
	 * to NUMERO.
	 */
	@JoinColumns({ @JoinColumn(name="AREA_CODI", referencedColumnName="CODI", obligatori=true),
			@JoinColumn(name="AREA_NUMERO", referencedColumnName="NUMERO", obligatori=true) })
	public Area area;
}
