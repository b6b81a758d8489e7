/*
 * Test entity for the SEUS table: a generated integer key in ID_SEU and a required name; the other
 * test entities refer to it.
 */
package edu.garvenex.jfuentes.fp.model;

import edu.garvenex.jfuentes.fp.anotacions.Column;
import edu.garvenex.jfuentes.fp.anotacions.PrimaryKey;
import edu.garvenex.jfuentes.fp.anotacions.Table;
import edu.garvenex.jfuentes.fp.anotacions.TipusPrimariKey;

@Table(name="SEUS")
public class Seu {

	@Column(name="ID_SEU", obligatori=true)
	@PrimaryKey(tipusClau = TipusPrimariKey.AUTOMATIC)
	public int id;

	@Column(obligatori=true)
	public String nom;
}
