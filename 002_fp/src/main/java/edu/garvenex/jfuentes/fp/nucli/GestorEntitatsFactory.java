package edu.garvenex.jfuentes.fp.nucli;

import edu.garvenex.jfuentes.fp.errors.PersistenciaException;

/**
 * Classe per obtenir gestors d'entitats
 */
public class GestorEntitatsFactory {

	/**
	 * Gestor per a l'única unitat de persistència del fitxer 'persistence.xml'
	 * @throws PersistenciaException
	 */
	public static GestorEntitats createGestorEntitats() throws PersistenciaException {
		// With more than one unit in the file this fails with code 103, and the unit has to be
		// named.
		return new GestorEntitats();
	}

	/**
	 * Gestor per a la unitat de persistència indicada
	 * @param idUnitatPersistencia
	 * @throws PersistenciaException
	 */
	public static GestorEntitats createGestorEntitats(String idUnitatPersistencia) throws PersistenciaException {
		// A name not present in the file fails with code 104.
		return new GestorEntitats(idUnitatPersistencia);
	}
}
