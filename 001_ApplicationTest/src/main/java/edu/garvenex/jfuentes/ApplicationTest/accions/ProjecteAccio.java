/*
 * Handles Projecte records from string input on a GestorEntitats made by GestorEntitatsFactory in
 * the constructor. Unlike the department and employee actions, the project key stays a String and
 * is never parsed, so lookup and delete pass it through unchanged. Insert always creates a project
 * in state ESBORRANY with zero imputed hours, while guarda takes the state and both hour counts
 * from the caller. The project leader is referenced by an Empleat holding only its numeric id. All
 * failures become an ApplicationTestException with code 400.
 */
package edu.garvenex.jfuentes.ApplicationTest.accions;

import edu.garvenex.jfuentes.ApplicationTest.errors.ApplicationTestException;
import edu.garvenex.jfuentes.ApplicationTest.model.Empleat;
import edu.garvenex.jfuentes.ApplicationTest.model.Projecte;
import edu.garvenex.jfuentes.fp.errors.PersistenciaException;
import edu.garvenex.jfuentes.fp.nucli.GestorEntitats;
import edu.garvenex.jfuentes.fp.nucli.GestorEntitatsFactory;

import java.text.SimpleDateFormat;
import java.util.GregorianCalendar;
import java.util.List;

public class ProjecteAccio {

	/**
	 * Set once in the constructor; every operation goes through it.
	 */
	private GestorEntitats em;

	public ProjecteAccio() throws ApplicationTestException {
		try {
			em= GestorEntitatsFactory.createGestorEntitats();
		} catch (PersistenciaException pex) {
			throw new ApplicationTestException(400, pex.getMissatgeError() );
		}
	}
	
	/**
	 * Requires identificador, nom and descripcio, then parses horesValorades, both dates and
	 * capProjecte in that order; the first failure decides the message.
	 */
	public Projecte inserta(String identificador,String nom, String descripcio,
			 String dataInici,String dataFi,String horesValorades,String capProjecte ) throws ApplicationTestException {
		
		Projecte objRetorn;		
		if ( ("".equals(identificador)  || identificador==null) ) {
			throw new ApplicationTestException(400, "El identificador \u00e9s obligatori" );
		}		
		if ( ( "".equals(nom) || nom==null) ) {
			throw new ApplicationTestException(400, "El nom \ufffds obligatori" );
		}				
		if ( ("".equals(descripcio) || descripcio==null) ) {
			throw new ApplicationTestException(400, "La descripci\ufffd \ufffds obligatoria" );
		}	
		int hores=0;
		 try {
			 // Rejects decimals such as "7.5", values outside the int range such as "3000000000",
			 // null and the empty string, all with the hours message.
			 hores = Integer.parseInt(horesValorades);
		}catch(NumberFormatException num) {
			throw new ApplicationTestException(400, "Les hores han de ser num\ufffdriques" );
		}		
	    SimpleDateFormat form1 = new SimpleDateFormat("dd/MM/yyyy");	
		form1.setLenient(false);
		GregorianCalendar calI= new GregorianCalendar();
		GregorianCalendar calF= new GregorianCalendar();		
		// Catching every exception gives one format message for a null, empty or invalid start or
		// end date. The two dates are not compared, so an end before the start passes.
		try {		
			calI.setTime(form1.parse(dataInici));
			calF.setTime(form1.parse(dataFi));
		}catch(Exception e) {
			  throw new ApplicationTestException(400, "El format de les dates \ufffds : dd/MM/yyyy" );
		}	
		int idE;
		try {
			idE = Integer.parseInt(capProjecte);
		}catch(NumberFormatException num) {
			throw new ApplicationTestException(400, "El cap projecte de ser num\ufffdric" );
		}	
		objRetorn= new Projecte();
		// The identifier is stored exactly as given, with no numeric conversion.
		objRetorn.setId(identificador);
		objRetorn.setNom(nom);
		objRetorn.setDescripcio(descripcio);
		objRetorn.setDataFi(calF);
		objRetorn.setDataInici(calI);
		// Whatever the caller sends, a new project starts in ESBORRANY with 0 imputed hours; only
		// the valued hours come from input.
		objRetorn.setEstat("ESBORRANY");
		objRetorn.setHoresImputades(0);
		objRetorn.setHoresValorades(hores);	
		Empleat e= new Empleat();
		e.setId(idE);
		objRetorn.setCapProjecte(e);
		try {
			em.insertar(objRetorn);
		} catch (PersistenciaException ex) {
			throw new ApplicationTestException(400, ex.getMissatgeError() );
		}
		return objRetorn;
	}
	
	/**
	 * Here only nom and descripcio get the required checks, and estat is stored as given. Both
	 * hour counts are parsed in one try, so either failing gives the same message.
	 */
	public Projecte guarda(String id,String nom, String descripcio,String dataInici,
			String dataFi,String estat ,String horesValorades,String horesImputades,String capProjecte) throws ApplicationTestException {
		Projecte pjt=new Projecte();
		if ( ( "".equals(nom) || nom==null) ) {
			throw new ApplicationTestException(400, "El nom \ufffds obligatori" );
		}				
		if ( ("".equals(descripcio) || descripcio==null) ) {
			throw new ApplicationTestException(400, "La descripci\ufffd \ufffds obligatoria" );
		}	
		int horesI=0,horesV=0;
		try {
			// Imputed hours are parsed first: for "10" and "x", horesI becomes 10, then parsing
			// "x" throws before pjt is filled or modificar runs.
			horesI = Integer.parseInt(horesImputades);
			horesV = Integer.parseInt(horesValorades);
		}catch(NumberFormatException num) {
			throw new ApplicationTestException(400, "Les hores han de ser num\ufffdriques" );
		}
		SimpleDateFormat form1 = new SimpleDateFormat("dd/MM/yyyy");	
		form1.setLenient(false);
		GregorianCalendar calI= new GregorianCalendar();
		GregorianCalendar calF= new GregorianCalendar();		
		try {			
			calI.setTime(form1.parse(dataInici));
			calF.setTime(form1.parse(dataFi));
		}catch(Exception e) {
			throw new ApplicationTestException(400, "El format de les dates \ufffds : dd/MM/yyyy" );
		}	
		int idE;
		try {
			idE = Integer.parseInt(capProjecte);
		}catch(NumberFormatException num) {
			throw new ApplicationTestException(400, "El cap projecte de ser num\ufffdric" );
		}	
		pjt.setNom(nom);
		pjt.setId(id);
		pjt.setDescripcio(descripcio);
		pjt.setDataFi(calF);
		pjt.setDataInici(calI);
		pjt.setEstat(estat);
		pjt.setHoresImputades(horesI);
		pjt.setHoresValorades(horesV);	
		Empleat e= new Empleat();
		e.setId(idE);
		pjt.setCapProjecte(e);
		try {
			em.modificar(pjt);
		} catch (PersistenciaException ex) {
			throw new ApplicationTestException(400, ex.getMissatgeError() );
		}		
		return pjt;
	}
	
	/**
	 * The id string goes to cercaPerClau untouched, and its result is returned directly.
	 */
	public Projecte consulta (String id) throws ApplicationTestException {	
		Projecte pjt = new Projecte();
		pjt.setId(id);
		try {
			return em.cercaPerClau(pjt);
		} catch (PersistenciaException ex) {
			throw new ApplicationTestException(400, ex.getMissatgeError() );
		}	
	}
	
	/**
	 * Deletes by the string key; the returned Projecte is a new blank object.
	 */
	public Projecte esborra (String id) throws ApplicationTestException {
		Projecte pjt = new Projecte();
		pjt.setId(id);	
		try {
			em.esborrar(pjt);
		} catch (PersistenciaException ex) {
			throw new ApplicationTestException(400, ex.getMissatgeError() );
		}
		return new Projecte();
	}
	
	/**
	 * A blank Projecte tells cercaTots which entity type to list; the list is returned as
	 * received.
	 */
	public List<Projecte> cerca() throws ApplicationTestException {
		List<Projecte> objRetorn=null;
		try {
			objRetorn = em.cercaTots(new Projecte());
		} catch (PersistenciaException ex) {
			throw new ApplicationTestException(400, ex.getMissatgeError() );
		}
		return objRetorn;
	}
	
}
