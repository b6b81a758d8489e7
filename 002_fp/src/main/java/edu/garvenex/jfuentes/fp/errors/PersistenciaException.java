/*
 * Defines a checked exception that holds a numeric error code and a text description, and turns
 * them into readable messages. The public codes are grouped by hundreds: 1xx configuration, 2xx
 * database connection, 3xx class mapping, 4xx creation of mapped instances and 5xx entity manager
 * operations. Both message methods start from the same code and description, and the stack variant
 * adds one line per stack frame.
 */
package edu.garvenex.jfuentes.fp.errors;

public class PersistenciaException extends Exception {
	private static final long serialVersionUID = 1L;

	// Identificador de l'error produït
	private int idError;

	// Descripció de l'error produït
	private String descripcioError;

	// Identificadors dels errors de configuració de la unitat de persistència
	public static final int Configuracio_NoFitxer = 101;
	public static final int Configuracio_NoUnitatPersistencia = 102;
	public static final int Configuracio_CalIndicarUnitatPersistencia = 103;
	/**
	 * Ready-made description text meant to go with code 103 when that error is thrown.
	 */
	public static final String Configuracio_CalIndicarUnitatPersistencia_Text = "En el fitxer de configuració 'persistence.xml' hi ha més d'una unitat de persistència definida cal indicar l'id a utilitzar";
	public static final int Configuracio_UnitatPersistenciaInexistent = 104;
	public static final int Configuracio_Propietats_JDBC = 105;
	public static final int Configuracio_NoOrigenDades = 106;
	public static final int Configuracio_ErrorNoControlat = 107;

	// Identificadors dels errors de connexió amb la base de dades
	public static final int ConnexioBD_ErrorNoControlat = 201;
	public static final int ConnexioBD_Transaccio = 201;

	// Identificadors dels errors en el mapeig de classes
	public static final int MapeigClasse_Table = 301;
	public static final int MapeigClasse_PrimaryKey = 302;
	public static final int MapeigClasse_Columns = 303;
	public static final int MapeigClasse_OneToMany = 304;
	public static final int MapeigClasse_JoinColumns = 305;
	public static final int MapeigClasse_JoinColumn = 306;
	public static final int MapeigClasse_ClauForanaMalDefinida = 307;
	public static final int MapeigClasse_ClauForanaNoDefinida = 308;
	public static final int MapeigClasse_ErrorNoControlat = 309;

	// Identificadores dels errors en la creació d'instancies de classes mapejades
	public static final int InstanciaClasseMapejada_NovaInstancia = 401;
	public static final int InstanciaClasseMapejada_CarregarCampAObjecte = 402;
	public static final int InstanciaClasseMapejada_CarregarObjecteClasseOne = 403;

	// Identificadors dels errors en el gestor de persistencia d'objectes
	public static final int GestorEntitas_Sentencia_Parametres = 501;
	public static final int GestorEntitas_Sentencia_Generar = 502;
	public static final int GestorEntitas_Insertar = 503;
	public static final int GestorEntitas_Modificar = 504;
	public static final int GestorEntitas_Esborrar = 505;
	public static final int GestorEntitas_Consultar = 506;

	/**
	 * The no-argument super() leaves the standard message null, so getMessage() gives nothing and
	 * the details are only available through the two methods below.
	 */
	public PersistenciaException(int pIdError, String pDescripcioError) {
		super();

		idError = pIdError;
		descripcioError = pDescripcioError;
	}

	public String getMissatgeError() {
		StringBuilder st = new StringBuilder();

		// For code 103 and description "X", this yields "Identificador de l'error: 103. Descripció
		// de l'error: X".
		st.append("Identificador de l'error: ")
		  .append(idError)
		  .append(". Descripció de l'error: ")
		  .append(descripcioError);

		return st.toString();
	}

	public String getPilaMissatgeError() {
		StringBuilder st = new StringBuilder();

		st.append("Identificador de l'error: ")
		  .append(idError)  
		  .append(". Descripció de l'error: ")
		  .append(descripcioError)
		  .append("\r\n");

		// These frames are captured when the exception is created, innermost call first, so the
		// first line shows where it was constructed.
		StackTraceElement[] pilaError = this.getStackTrace();

		for (StackTraceElement error: pilaError) {
			st.append("Classe: ")
			  .append(error.getClassName())
			  .append(".")
			  .append(error.getMethodName())
			  .append("(")
			  .append(error.getFileName());

			// When a frame lacks debug data, the file name appends as "null" and the line number
			// is negative; every frame line ends in CRLF.
			st.append(": Linia : ")
			  .append(error.getLineNumber())
			  .append(")")
			  .append("\r\n");
		}

		return st.toString();
	}

}
