/*
 * Data holder shaped like Empleat, annotated with a table, columns, a String primary key and a
 * mandatory reference to an Empleat as head. Accessors assign and return fields directly, with no
 * validation of dates, hours or state.
 */
package edu.garvenex.jfuentes.ApplicationTest.model;

import edu.garvenex.jfuentes.fp.anotacions.Column;
import edu.garvenex.jfuentes.fp.anotacions.JoinColumn;
import edu.garvenex.jfuentes.fp.anotacions.PrimaryKey;
import edu.garvenex.jfuentes.fp.anotacions.Table;

import java.util.GregorianCalendar;

@Table
public class Projecte {

	/**
	 * Primary key without tipusClau, so it uses the annotation's default key type; being a String,
	 * id is null until set.
	 */
	@Column(name="ID_PROJECTE", obligatori=true)
	@PrimaryKey
	private String id;
	
	@Column(obligatori=true)
	private String nom;
	
	@Column(obligatori=true)
	private String descripcio;
	
	@Column(name="DT_INICI")
	private GregorianCalendar dataInici;
	
	@Column(name="DT_FI")
	private GregorianCalendar dataFi;
	
	@Column(name="SITUACIO", obligatori=true)
	private String estat;
	
	/**
	 * Valued hours are a long and imputed hours an int; both start at 0 and nothing keeps them
	 * consistent.
	 */
	@Column(name="HORES_VALORADES")
	private long horesValorades;
	
	@Column(name="HORES_IMPUTADES")
	private int horesImputades;
	
	/**
	 * Mandatory join pointing at NUM_EMPLEAT, the column declared for the id of Empleat;
	 * capProjecte is null until setCapProjecte runs.
	 */
	@JoinColumn(name="CAP_PROJECTE", referencedColumnName="NUM_EMPLEAT", obligatori=true)
	private Empleat capProjecte;

	public String getNom() {
		return nom;
	}

	public void setNom(String nom) {
		this.nom = nom;
	}

	public String getDescripcio() {
		return descripcio;
	}

	public void setDescripcio(String descripcio) {
		this.descripcio = descripcio;
	}

	public GregorianCalendar getDataInici() {
		return dataInici;
	}

	public void setDataInici(GregorianCalendar dataInici) {
		this.dataInici = dataInici;
	}

	public GregorianCalendar getDataFi() {
		return dataFi;
	}

	public void setDataFi(GregorianCalendar dataFi) {
		this.dataFi = dataFi;
	}

	public String getEstat() {
		return estat;
	}

	public void setEstat(String estat) {
		this.estat = estat;
	}

	public long getHoresValorades() {
		return horesValorades;
	}

	public void setHoresValorades(long horesValorades) {
		this.horesValorades = horesValorades;
	}

	public int getHoresImputades() {
		return horesImputades;
	}

	public void setHoresImputades(int horesImputades) {
		this.horesImputades = horesImputades;
	}

	public Empleat getCapProjecte() {
		return capProjecte;
	}

	public void setCapProjecte(Empleat capProjecte) {
		this.capProjecte = capProjecte;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}
}
