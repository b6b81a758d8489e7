/*
 * Test entity for the AREES table with a two-column primary key, a single-column foreign key to
 * Seu and a list of Treballador rows that point back at it.
 */
package edu.garvenex.jfuentes.fp.model;

import edu.garvenex.jfuentes.fp.anotacions.Column;
import edu.garvenex.jfuentes.fp.anotacions.JoinColumn;
import edu.garvenex.jfuentes.fp.anotacions.OneToMany;
import edu.garvenex.jfuentes.fp.anotacions.PrimaryKey;
import edu.garvenex.jfuentes.fp.anotacions.Table;

import java.util.List;

/**
 * Clau primària composta, clau forana simple i relació 1-N
 */
@Table(name="AREES")
public class Area {

	@Column(name="CODI", obligatori=true)
	@PrimaryKey
	public String codi;

	@Column(name="NUMERO", obligatori=true)
	@PrimaryKey
	public int numero;

	@Column
	public String nom;

	@JoinColumn(name="SEU_ID", referencedColumnName="ID_SEU")
	public Seu seu;

	/**
	 * nomPropietatMany names Treballador's area field, whose two join columns refer to this
	 * class's key.
	 */
	@OneToMany(nomPropietatMany="area", nomClasseMany="edu.garvenex.jfuentes.fp.model.Treballador")
	public List<Treballador> treballadors;
}
