/*
 * Turns string input into Departament operations on a GestorEntitats obtained from
 * GestorEntitatsFactory when the object is built. Each public method checks and converts its
 * arguments, builds a Departament holding only the fields its operation needs, and hands it to one
 * call of the manager: insertar, modificar, cercaPerClau, esborrar or cercaTots. Every failure
 * leaves as an ApplicationTestException with code 400, whether it comes from validation, number
 * parsing or a PersistenciaException, whose message is passed through unchanged. A failed
 * constructor throws, so no instance exists without a manager.
 */
package edu.garvenex.jfuentes.ApplicationTest.accions;

import edu.garvenex.jfuentes.ApplicationTest.errors.ApplicationTestException;
import edu.garvenex.jfuentes.ApplicationTest.model.Departament;
import edu.garvenex.jfuentes.fp.errors.PersistenciaException;
import edu.garvenex.jfuentes.fp.nucli.GestorEntitats;
import edu.garvenex.jfuentes.fp.nucli.GestorEntitatsFactory;

import java.util.List;

public class DepartamentAccio {

	/**
	 * Set once in the constructor and used by every method; nothing reassigns it.
	 */
	private GestorEntitats em;

	public DepartamentAccio() throws ApplicationTestException {
		try {
			em= GestorEntitatsFactory.createGestorEntitats();
		} catch (PersistenciaException ex) {
			throw new ApplicationTestException(400, ex.getMissatgeError() );
		}
	}
	
	
	/**
	 * Requires nom, correu and adreca to be non-null and non-empty, checked in that order, so when
	 * several are missing the nom message is the one thrown. The new Departament goes to insertar
	 * without an id, and that same object is returned to the caller.
	 */
	public Departament insertaDepartament(String nom, String correu, String adreca ,
			String numEmpleats ) throws ApplicationTestException {
		Departament objRetorn;
		// Calling equals on the literal means a null argument never throws here, so null and the
		// empty string are both rejected by the same branch.
		if ( ( "".equals(nom) || nom==null) ) {
			throw new ApplicationTestException(400, "El nom \ufffds obligatori" );
		}				
		if ( ("".equals(correu) || correu==null) ) {
			throw new ApplicationTestException(400, "El correu \ufffds obligatori" );
		}
		if ( ("".equals(adreca) || adreca==null) ) {
			throw new ApplicationTestException(400, "L'adreca \ufffds obligatori" );
		}
		objRetorn= new Departament();
		objRetorn.setNom(nom);
		objRetorn.setCorreuElectronic(correu);
		objRetorn.setAdreca(adreca);
		try {
			em.insertar(objRetorn);
		} catch (PersistenciaException ex) {
			throw new ApplicationTestException(400, ex.getMissatgeError() );
		}
		return objRetorn;
	}
	
	
	/**
	 * Text fields are checked before the id is parsed, so a bad id together with a missing name
	 * reports the name. An id of "12" becomes 12, while "12a", the empty string or null all raise
	 * the numeric message.
	 */
	public Departament guardaDepartament(String id ,String nom, String correu, String adreca ) throws ApplicationTestException {
		Departament dpt= new Departament();
		if ( ( "".equals(nom) || nom==null) ) {
			throw new ApplicationTestException(400, "El nom \ufffds obligatori" );
		}				
		if ( ("".equals(correu) || correu==null) ) {
			throw new ApplicationTestException(400, "El correu \ufffds obligatori" );
		}
		if ( ("".equals(adreca) || adreca==null) ) {
			throw new ApplicationTestException(400, "L'adreca \ufffds obligatori" );
		}
		int numdpt=0;
		try {
			numdpt = Integer.parseInt(id);	 
			dpt.setId(numdpt);
		}catch(NumberFormatException num) {
			throw new ApplicationTestException(400, "L'identificador del departament ha de ser num\ufffdric" );
		}	
		dpt.setNom(nom);
		dpt.setCorreuElectronic(correu);
		dpt.setAdreca(adreca);
		try {
			// The object passed to modificar is built only from the arguments; it is returned as
			// built, not read back from storage.
			em.modificar(dpt);
		} catch (PersistenciaException ex) {
			throw new ApplicationTestException(400, ex.getMissatgeError() );
		}
		return dpt;
	}
	
	
	/**
	 * Parses the id, builds a probe Departament carrying only that key, and returns whatever
	 * cercaPerClau gives back, unchecked.
	 */
	public Departament consultaDepartament (String id) throws ApplicationTestException {		
		int numdpt=0;	
		Departament dpt;
		Departament deptRetron=null;		
		try {
			numdpt = Integer.parseInt(id);	
			dpt = new Departament ();
			dpt.setId(numdpt);
			try {
				deptRetron = em.cercaPerClau(dpt);	
			} catch (PersistenciaException ex) {
				throw new ApplicationTestException(400, ex.getMissatgeError() );
			}			
		} catch(NumberFormatException num) {
			throw new ApplicationTestException(400, "L'identificador del departament ha de ser num\ufffdric" );
		}			
		return  deptRetron;		
	}
	
	
	/**
	 * Deletes by key only; the returned Departament is a new blank object, so the caller gets none
	 * of the deleted record's values.
	 */
	public Departament esborraDepartament (String id) throws ApplicationTestException {
		Departament dpt;
		int numdpt=0;		
		try {
			numdpt = Integer.parseInt(id);
			dpt = new Departament();
			dpt.setId(numdpt);
			try {
				em.esborrar(dpt);
			} catch (PersistenciaException ex) {
				throw new ApplicationTestException(400, ex.getMissatgeError() );
			}	
			return new Departament ();
		} catch(NumberFormatException num) {
			throw new ApplicationTestException(400, "L'identificador del departament ha de ser num\ufffdric" );
		}	
	}


	/**
	 * A blank Departament is passed only to tell cercaTots which entity type to list; the list is
	 * returned as received.
	 */
	public List<Departament> cercaDepartaments() throws ApplicationTestException {
		List<Departament> llista;
		try {
			llista = em.cercaTots(new Departament());
		} catch (PersistenciaException ex) {
			throw new ApplicationTestException(400, ex.getMissatgeError() );
		}
		return llista;
	}
	
}
