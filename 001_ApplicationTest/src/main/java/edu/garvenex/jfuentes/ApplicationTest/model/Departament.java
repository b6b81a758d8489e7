/*
 * Entity mapped through the annotations to the DEPARTAMENTS table, with an automatically generated
 * integer key and three required text columns; Principal prints it field by field and the action
 * tests read it back through its getters.
 */
package edu.garvenex.jfuentes.ApplicationTest.model;

import edu.garvenex.jfuentes.fp.anotacions.Column;
import edu.garvenex.jfuentes.fp.anotacions.PrimaryKey;
import edu.garvenex.jfuentes.fp.anotacions.Table;
import edu.garvenex.jfuentes.fp.anotacions.TipusPrimariKey;

@Table(name="DEPARTAMENTS")
public class Departament {

	@Column(name="ID_DEPARTAMENT", obligatori=true)
	@PrimaryKey(tipusClau = TipusPrimariKey.AUTOMATIC)
	private int id;
	
	/**
	 * Unlike the other columns, no name is set here, so the annotation's default applies.
	 */
	@Column(obligatori=true)
	private String nom;
	
	@Column(obligatori=true, name="EMAIL")
	private String correuElectronic;
	
	@Column(obligatori=true, name="ADDRESS")
	private String adreca;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getNom() {
		return nom;
	}

	public void setNom(String nom) {
		this.nom = nom;
	}

	public String getCorreuElectronic() {
		return correuElectronic;
	}

	public void setCorreuElectronic(String correuElectronic) {
		this.correuElectronic = correuElectronic;
	}

	public String getAdreca() {
		return adreca;
	}

	public void setAdreca(String adreca) {
		this.adreca = adreca;
	}
}
