package edu.garvenex.jfuentes.fp.nucli;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

/**
 * Unitat de persistència definida al fitxer 'META-INF/persistence.xml'
 */
public class UnitatPersistencia {

	private String url;
	private String usuari;
	private String contrasenya;

	public UnitatPersistencia(String pUrl, String pUsuari, String pContrasenya) {
		url = pUrl;
		usuari = pUsuari;
		contrasenya = pContrasenya;
	}

	/**
	 * Obté una nova connexió JDBC amb les propietats de la unitat
	 * @return la connexió amb la base de dades
	 * @throws SQLException
	 */
	public Connection obtenirConnexio() throws SQLException {
		// Every call opens a new connection, and the caller owns it and must close it.
		return DriverManager.getConnection(url, usuari, contrasenya);
	}
}
