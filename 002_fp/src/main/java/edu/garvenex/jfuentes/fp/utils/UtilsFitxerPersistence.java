/*
 * Reads the persistence units from META-INF/persistence.xml as seen by a given class loader and
 * turns one of them into a UnitatPersistencia. OrigenDades parses the file with DOM, picks the
 * unit by name or takes the only one, gathers its property elements, checks the four JDBC settings
 * and loads the driver before returning. Each failure becomes a PersistenciaException with its own
 * code.
 */
package edu.garvenex.jfuentes.fp.utils;

import edu.garvenex.jfuentes.fp.errors.PersistenciaException;
import edu.garvenex.jfuentes.fp.nucli.UnitatPersistencia;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Classe per llegir les unitats de persistència del fitxer 'META-INF/persistence.xml'
 */
public class UtilsFitxerPersistence {

	private static final String FITXER_PERSISTENCE = "META-INF/persistence.xml";

	/**
	 * Llegeix la unitat de persistència indicada del fitxer 'persistence.xml'
	 * @param idUnitatPersistencia nom de la unitat, null per agafar l'única definida
	 * @param pClassLoader ClassLoader on es busca el fitxer i el driver JDBC
	 * @return la unitat de persistència
	 * @throws PersistenciaException
	 */
	public static UnitatPersistencia OrigenDades(String idUnitatPersistencia, ClassLoader pClassLoader) throws PersistenciaException {

		// Looked up through the given loader, so a caller can point it at another classpath; the
		// tests use a loader with no parent to see only a temporary file.
		URL fitxer = pClassLoader.getResource(FITXER_PERSISTENCE);
		if (fitxer == null) {
			throw new PersistenciaException(PersistenciaException.Configuracio_NoFitxer, "No s'ha trobat el fitxer de configuració '" + FITXER_PERSISTENCE + "'");
		}

		NodeList llistaUnitats;
		// try-with-resources closes the stream; any parse or read error collapses into one error
		// code carrying the parser's message.
		try (InputStream in = fitxer.openStream()) {
			llistaUnitats = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getElementsByTagName("persistence-unit");
		} catch (ParserConfigurationException | SAXException | IOException ex) {
			throw new PersistenciaException(PersistenciaException.Configuracio_ErrorNoControlat, "Error al llegir el fitxer '" + FITXER_PERSISTENCE + "', motiu: " + ex.getMessage());
		}
		if (llistaUnitats.getLength() == 0) {
			throw new PersistenciaException(PersistenciaException.Configuracio_NoUnitatPersistencia, "En el fitxer de configuració 'persistence.xml' no hi ha cap unitat de persistència definida");
		}

		// sense id agafem l'única unitat definida
		Element unitat = null;
		// Without a name, a file with two or more units is refused rather than guessing.
		if (idUnitatPersistencia == null) {
			if (llistaUnitats.getLength() > 1) {
				throw new PersistenciaException(PersistenciaException.Configuracio_CalIndicarUnitatPersistencia, PersistenciaException.Configuracio_CalIndicarUnitatPersistencia_Text);
			}
			unitat = (Element) llistaUnitats.item(0);
		} else {
			// The loop stops at the first match, so with repeated names the earliest unit wins; a
			// unit with no name attribute reads as an empty string under DOM and never matches a
			// non-empty id.
			for (int i = 0; i < llistaUnitats.getLength() && unitat == null; i++) {
				Element e = (Element) llistaUnitats.item(i);
				if (idUnitatPersistencia.equals(e.getAttribute("name"))) {
					unitat = e;
				}
			}
			if (unitat == null) {
				throw new PersistenciaException(PersistenciaException.Configuracio_UnitatPersistenciaInexistent, "En el fitxer de configuració 'persistence.xml' no existeix la unitat de persistència '" + idUnitatPersistencia + "'");
			}
		}

		// propietats JDBC de la unitat
		Map<String, String> propietats = new HashMap<String, String>();
		// getElementsByTagName searches all descendants, so properties are found at any depth
		// inside the unit.
		NodeList llistaPropietats = unitat.getElementsByTagName("property");
		for (int i = 0; i < llistaPropietats.getLength(); i++) {
			Element e = (Element) llistaPropietats.item(i);
			// A repeated property name keeps the last value.
			propietats.put(e.getAttribute("name"), e.getAttribute("value"));
		}
		String driver = propietats.get("javax.persistence.jdbc.driver");
		String url = propietats.get("javax.persistence.jdbc.url");
		String usuari = propietats.get("javax.persistence.jdbc.user");
		String contrasenya = propietats.get("javax.persistence.jdbc.password");
		// A property element without a value attribute yields an empty string, not null, so only
		// absent properties fail here.
		if (driver == null || url == null || usuari == null || contrasenya == null) {
			throw new PersistenciaException(PersistenciaException.Configuracio_Propietats_JDBC, "La unitat de persistència ha d'indicar les propietats javax.persistence.jdbc.driver, url, user i password");
		}
		try {
			// Initializing the class runs its static code, which is how JDBC drivers register
			// themselves with DriverManager.
			Class.forName(driver, true, pClassLoader);
		} catch (ClassNotFoundException ex) {
			throw new PersistenciaException(PersistenciaException.Configuracio_Propietats_JDBC, "No s'ha pogut carregar el driver JDBC '" + driver + "', motiu: " + ex.getMessage());
		}

		return new UnitatPersistencia(url, usuari, contrasenya);
	}
}
