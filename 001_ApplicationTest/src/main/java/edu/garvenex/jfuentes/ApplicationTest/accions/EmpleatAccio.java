/*
 * Maps string parameters to Empleat records and runs them through a GestorEntitats created by
 * GestorEntitatsFactory in the constructor. Insert and update share one pipeline: required-field
 * checks, numeric parsing of salary and department id, strict dd/MM/yyyy parsing of two dates into
 * GregorianCalendar values, then an Empleat whose department is a Departament carrying only its
 * id. Lookup and delete build an Empleat holding only the parsed id. Every failure surfaces as an
 * ApplicationTestException with code 400, and persistence errors keep the PersistenciaException
 * message.
 */
package edu.garvenex.jfuentes.ApplicationTest.accions;

import edu.garvenex.jfuentes.ApplicationTest.errors.ApplicationTestException;
import edu.garvenex.jfuentes.ApplicationTest.model.Departament;
import edu.garvenex.jfuentes.ApplicationTest.model.Empleat;
import edu.garvenex.jfuentes.fp.errors.PersistenciaException;
import edu.garvenex.jfuentes.fp.nucli.GestorEntitats;
import edu.garvenex.jfuentes.fp.nucli.GestorEntitatsFactory;

import java.text.SimpleDateFormat;
import java.util.GregorianCalendar;
import java.util.List;

public class EmpleatAccio {

	/**
	 * Created once in the constructor and shared by all methods of this instance.
	 */
	private GestorEntitats em;

	public EmpleatAccio() throws ApplicationTestException {
		try {
			em= GestorEntitatsFactory.createGestorEntitats();
		} catch (PersistenciaException ex) {
			throw new ApplicationTestException(400, ex.getMissatgeError() );
		}
	}
	
	
	/**
	 * Explicitly required are nom, cognom1, dni, dataEntradaEmpresa, adreca and sou, tested in
	 * that order. cognom2, correu and estudis may be empty or null and are stored as given. idDept
	 * and dataNaixement have no emptiness check, but they must still parse as an int and as a
	 * date, so an empty or null value for either still fails, with the numeric or date message.
	 */
	public Empleat insertaEmpleat(String nom, String cognom1, String cognom2, String dni ,
			String correu, String adreca, String dataEntradaEmpresa,
			String dataNaixement,String estudis,String sou, String idDept ) throws ApplicationTestException {
		Empleat objRetorn;
		if ( ( "".equals(nom) || nom==null) ) {
			throw new ApplicationTestException(400, "El nom \ufffds obligatori" );
		}				
		if ( ("".equals(cognom1) || cognom1==null) ) {
			throw new ApplicationTestException(400, "El cognom1 \ufffds obligatori" );
		}
		if ( ("".equals(dni) || dni==null) ) {
			throw new ApplicationTestException(400, "El dni \ufffds obligatori" );
		}				
		if ( ("".equals(dataEntradaEmpresa) || dataEntradaEmpresa==null) ) {
			throw new ApplicationTestException(400, "La dataEntradaEmpresa \ufffds obligatori" );
		}
		if ( ("".equals(adreca) || adreca==null) ) {
			throw new ApplicationTestException(400, "L'adreca \ufffds obligatori" );
		}
		if ( ("".equals(sou) || sou==null) ) {
			throw new ApplicationTestException(400, "El sou \ufffds obligatori" );
		}		
		double soud=0.0;
		try {
			// Accepts forms such as "1500", "1500.50" or "1.5e3" (giving 1500.0); a comma decimal
			// such as "1500,50" throws and is reported as non-numeric.
			soud = Double.parseDouble(sou);
		}catch(NumberFormatException num) {
			throw new ApplicationTestException(400, "El sou ha de ser num\ufffdric" );
		}	
		int iddpt=0;
		try {
			// Integer.parseInt throws NumberFormatException for null and for the empty string, so
			// a parseable department id is mandatory.
			iddpt = Integer.parseInt(idDept);
		}catch(NumberFormatException num) {
			throw new ApplicationTestException(400, "El departament de ser num\ufffdric" );
		}		    
		// Strict parsing: an out-of-range day or month such as "31/02/2020" is a format error, not a
		// date rolled over to March.
		SimpleDateFormat form1 = new SimpleDateFormat("dd/MM/yyyy");	
		form1.setLenient(false);
		// Each calendar starts at the current time; setTime then replaces that with the parsed
		// date at midnight in the default time zone.
		GregorianCalendar calE= new GregorianCalendar();
		GregorianCalendar caln= new GregorianCalendar();
		// The catch takes every exception, so a null, empty or badly formed value in either date
		// field ends in the same format message.
		try {			
			calE.setTime(form1.parse(dataEntradaEmpresa));
			caln.setTime(form1.parse(dataNaixement));	
		}catch(Exception e) {
			throw new ApplicationTestException(400, "El format de les dates \ufffds : dd/MM/yyyy" );
		}
		objRetorn= new Empleat();
		objRetorn.setNom(nom);
		objRetorn.setCognom1(cognom1);
		objRetorn.setCognom2(cognom2);
		objRetorn.setDni(dni);
		objRetorn.setDataEntradaEmpresa(calE);
		objRetorn.setDataNaixement(caln);
		objRetorn.setSou(soud);
		objRetorn.setEstudis(estudis);		
		// The department is referenced by id alone; this class does not look it up.
		Departament dp= new Departament();
		dp.setId(iddpt);		
		objRetorn.setPertany(dp);		
		objRetorn.setCorreuElectronic(correu);
		objRetorn.setAdreca(adreca);
		try {
			// The object passed to insertar is also the one returned.
			em.insertar(objRetorn);
		} catch (PersistenciaException ex) {
			throw new ApplicationTestException(400, ex.getMissatgeError() );
		}
		return objRetorn;
	}
	
	
	/**
	 * Same pipeline as insertaEmpleat, plus id, which must be present and numeric. Parsing runs
	 * sou, idDept, id, then the two dates, so the first value to fail decides the message; "abc"
	 * as id with a bad sou reports the sou.
	 */
	public Empleat guarda(String id, String nom, String cognom1, String cognom2, String dni ,
			String correu, String adreca, String dataEntradaEmpresa,
			String dataNaixement,String estudis,String sou, String idDept ) throws ApplicationTestException {
		Empleat objRetorn;
		if ( ( "".equals(id) || id==null) ) {
			throw new ApplicationTestException(400, "L'id  \ufffds obligatori" );
		}		
		if ( ( "".equals(nom) || nom==null) ) {
			throw new ApplicationTestException(400, "El nom \ufffds obligatori" );
		}				
		if ( ("".equals(cognom1) || cognom1==null) ) {
			throw new ApplicationTestException(400, "El cognom1 \ufffds obligatori" );
		}
		if ( ("".equals(dni) || dni==null) ) {
			throw new ApplicationTestException(400, "El dni \ufffds obligatori" );
		}				
		if ( ("".equals(dataEntradaEmpresa) || dataEntradaEmpresa==null) ) {
			throw new ApplicationTestException(400, "La dataEntradaEmpresa \ufffds obligatori" );
		}
		if ( ("".equals(adreca) || adreca==null) ) {
			throw new ApplicationTestException(400, "L'adreca \ufffds obligatori" );
		}
		if ( ("".equals(sou) || sou==null) ) {
			throw new ApplicationTestException(400, "El sou \ufffds obligatori" );
		}		
		double soud;
		try {
			soud = Double.parseDouble(sou);
		}catch(NumberFormatException num) {
			throw new ApplicationTestException(400, "El sou ha de ser num\ufffdric" );
		}	
		int iddpt;
		try {
			iddpt = Integer.parseInt(idDept);
		}catch(NumberFormatException num) {
			throw new ApplicationTestException(400, "El id departament de ser num\ufffdric" );
		}	
		int idE;
		try {
			idE = Integer.parseInt(id);
		}catch(NumberFormatException num) {
			throw new ApplicationTestException(400, "El identificador de ser num\ufffdric" );
		}
		SimpleDateFormat form1 = new SimpleDateFormat("dd/MM/yyyy");	
		form1.setLenient(false);
		GregorianCalendar calE= new GregorianCalendar();
		GregorianCalendar caln= new GregorianCalendar();
		try {			
			calE.setTime(form1.parse(dataEntradaEmpresa));
			caln.setTime(form1.parse(dataNaixement));	
		}catch(Exception e) {
			throw new ApplicationTestException(400, "El format de les dates \ufffds : dd/MM/yyyy" );
		}
		objRetorn= new Empleat();
		// The key is the only field this object has beyond what insertaEmpleat sets, and it is
		// what modificar receives along with the new values.
		objRetorn.setId(idE);
		objRetorn.setNom(nom);
		objRetorn.setCognom1(cognom1);
		objRetorn.setCognom2(cognom2);
		objRetorn.setDni(dni);
		objRetorn.setDataEntradaEmpresa(calE);
		objRetorn.setDataNaixement(caln);
		objRetorn.setSou(soud);
		objRetorn.setEstudis(estudis);		
		Departament dp= new Departament();
		dp.setId(iddpt);		
		objRetorn.setPertany(dp);		
		objRetorn.setCorreuElectronic(correu);
		objRetorn.setAdreca(adreca);
		try {
			em.modificar(objRetorn);
		} catch (PersistenciaException ex) {
			throw new ApplicationTestException(400, ex.getMissatgeError() );
		}
		return objRetorn;
		
	}
	
	
	/**
	 * Parses the id, builds a probe Empleat with only that key, and returns the cercaPerClau
	 * result without checking it.
	 */
	public Empleat consulta (String id) throws ApplicationTestException {		
		int numemp=0;	
		Empleat emp;
		Empleat objRetorn=null;		
		try {
			numemp = Integer.parseInt(id);	
			emp = new Empleat ();
			emp.setId(numemp);
			try {
				objRetorn = em.cercaPerClau(emp);	
			} catch (PersistenciaException ex) {
				throw new ApplicationTestException(400, ex.getMissatgeError() );
			}			
		} catch(NumberFormatException num) {
			throw new ApplicationTestException(400, "L'identificador de l'empleat ha de ser num\ufffdric" );
		}			
		return  objRetorn;		
	}
	
	
	/**
	 * Deletes by key; the returned Empleat is a new blank object, not the removed record.
	 */
	public Empleat esborra (String id) throws ApplicationTestException {
		Empleat emp;
		int numemp=0;		
		try {
			numemp = Integer.parseInt(id);
			emp = new Empleat();
			emp.setId(numemp);
			try {
				em.esborrar(emp);
			} catch (PersistenciaException ex) {
				throw new ApplicationTestException(400, ex.getMissatgeError() );
			}	
			return new Empleat ();
		} catch(NumberFormatException num) {
			throw new ApplicationTestException(400, "L'identificador de l'empleat ha de ser num\ufffdric" );
		}	
	}
	
	
	/**
	 * A blank Empleat only selects the entity type for cercaTots; the list is returned as
	 * received.
	 */
	public List<Empleat> cercaEmpleats() throws ApplicationTestException {
		List<Empleat> llista=null;
		try {
			llista = em.cercaTots(new Empleat());
		} catch (PersistenciaException ex) {
			throw new ApplicationTestException(400, ex.getMissatgeError() );
		}
		return llista;
	}
	
}
