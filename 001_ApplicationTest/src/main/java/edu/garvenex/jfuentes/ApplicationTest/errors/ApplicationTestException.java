/*
 * Checked exception that keeps a numeric error code and a description apart from the standard
 * message, and renders both with its stack trace as text.
 */
package edu.garvenex.jfuentes.ApplicationTest.errors;

public class ApplicationTestException extends Exception {

	private static final long serialVersionUID = 1L;
	
	private int idError;
	private String descripcioError;
	
	/**
	 * The description is not passed to the superclass, so getMessage() returns null; read it
	 * through getMissatgeError.
	 */
	public ApplicationTestException(int pIdError, String pDescripcioError) {
		this.idError = pIdError;
		this.descripcioError = pDescripcioError;
	}	
	
	public String getMissatgeError() {
		return this.descripcioError;
	}
	
	public String getPilaMissatgeError() {
		StringBuilder st = new StringBuilder();
		
		st.append("Identificador de l'error: ").append(idError).append(". Descripció de l'error: ").append(this.descripcioError).append("\r\n");		
		StackTraceElement[] pilaError = getStackTrace();
		
		// Each frame adds one CRLF-ended line such as "Classe: p.A.run(A.java: Linia : 12)".
		for (StackTraceElement error : pilaError) {
			st.append("Classe: ").append(error.getClassName()).append(".").append(error.getMethodName()).append("(").append(error.getFileName());
			st.append(": Linia : ").append(error.getLineNumber()).append(")").append("\r\n");			
		}

		return st.toString();
	}
}
