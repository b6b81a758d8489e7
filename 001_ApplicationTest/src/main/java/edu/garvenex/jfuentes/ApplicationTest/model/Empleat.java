/*
 * Plain mutable data holder whose fields carry annotations giving a table name, column names,
 * mandatory flags, a primary key and a reference to a Departament. Every field has a getter and
 * setter that read or assign it directly with no checks, so the mandatory flags are only recorded
 * here, not enforced.
 */
package edu.garvenex.jfuentes.ApplicationTest.model;

import edu.garvenex.jfuentes.fp.anotacions.Column;
import edu.garvenex.jfuentes.fp.anotacions.JoinColumn;
import edu.garvenex.jfuentes.fp.anotacions.PrimaryKey;
import edu.garvenex.jfuentes.fp.anotacions.Table;
import edu.garvenex.jfuentes.fp.anotacions.TipusPrimariKey;

import java.util.GregorianCalendar;

@Table(name="EMPLEATS")
public class Empleat {

	/**
	 * The id is the primary key with TipusPrimariKey.AUTOMATIC; as a primitive int it reads 0
	 * until set, and the CAP_PROJECTE join in Projecte refers to this NUM_EMPLEAT column.
	 */
	@Column(name="NUM_EMPLEAT", obligatori=true)
	@PrimaryKey(tipusClau = TipusPrimariKey.AUTOMATIC)
	private int id;
	
	@Column(name="NUM_IDENTIFICACIO", obligatori=true)
	private String dni;
	
	/**
	 * No name is given here, unlike most columns, so the annotation keeps its default name value.
	 */
	@Column(obligatori=true)
	private String nom;
	
	@Column(obligatori=true, name="PRIMER_COGNOM")
	private String cognom1;
	
	@Column(name="SEGON_COGNOM")
	private String cognom2;
	
	/**
	 * The GregorianCalendar getters and setters hand over the same mutable object, so changing a
	 * returned calendar changes this instance.
	 */
	@Column(name="DT_NAX")
	private GregorianCalendar dataNaixement;
	
	@Column(name="EMAIL")
	private String correuElectronic;
	
	@Column(obligatori=true, name="ADDRESS")
	private String adreca;
	
	@Column(obligatori=true, name="DT_ALTA_EMPRESA")
	private GregorianCalendar dataEntradaEmpresa;
	
	@Column
	private String estudis;
	
	@Column(obligatori=true)
	private double sou;
	
	/**
	 * Reference to a Departament rather than a column value, linking DEPARTAMENT_ID to
	 * ID_DEPARTAMENT; it is null until setPertany is called.
	 */
	@JoinColumn(name="DEPARTAMENT_ID", referencedColumnName="ID_DEPARTAMENT")
	private Departament pertany;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getDni() {
		return dni;
	}

	public void setDni(String dni) {
		this.dni = dni;
	}

	public String getNom() {
		return nom;
	}

	public void setNom(String nom) {
		this.nom = nom;
	}

	public String getCognom1() {
		return cognom1;
	}

	public void setCognom1(String cognom1) {
		this.cognom1 = cognom1;
	}

	public String getCognom2() {
		return cognom2;
	}

	public void setCognom2(String cognom2) {
		this.cognom2 = cognom2;
	}

	public GregorianCalendar getDataNaixement() {
		return dataNaixement;
	}

	public void setDataNaixement(GregorianCalendar dataNaixement) {
		this.dataNaixement = dataNaixement;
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

	public GregorianCalendar getDataEntradaEmpresa() {
		return dataEntradaEmpresa;
	}

	public void setDataEntradaEmpresa(GregorianCalendar dataEntradaEmpresa) {
		this.dataEntradaEmpresa = dataEntradaEmpresa;
	}

	public String getEstudis() {
		return estudis;
	}

	public void setEstudis(String estudis) {
		this.estudis = estudis;
	}

	public double getSou() {
		return sou;
	}

	public void setSou(double sou) {
		this.sou = sou;
	}

	public Departament getPertany() {
		return pertany;
	}

	public void setPertany(Departament pertany) {
		this.pertany = pertany;
	}
}
