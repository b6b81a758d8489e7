/*
 * Command-line entry that turns an entity word and an action word into a reflective call on an
 * action object and prints what it returns. main validates both words, maps the action's position
 * in ACCIONS to a method name in METODES, and passes the remaining arguments as strings; text
 * renders each result, one line per List element. Usage errors exit with status 2,
 * ApplicationTestException failures with status 1.
 */
package edu.garvenex.jfuentes.ApplicationTest;

import edu.garvenex.jfuentes.ApplicationTest.accions.DepartamentAccio;
import edu.garvenex.jfuentes.ApplicationTest.accions.EmpleatAccio;
import edu.garvenex.jfuentes.ApplicationTest.accions.ProjecteAccio;
import edu.garvenex.jfuentes.ApplicationTest.errors.ApplicationTestException;
import edu.garvenex.jfuentes.fp.anotacions.Table;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Map;

/**
 * Inici del programa: ENTITAT ACCIO [ARGUMENTS...]
 * Els arguments són els paràmetres del mètode de l'accio en el seu ordre, els que falten es passen com a null
 */
public class Principal {

	/**
	 * Positions here index the arrays in METODES, so the two must keep the same order.
	 */
	private static final List<String> ACCIONS = List.of("inserta", "guarda", "consulta", "esborra", "cerca");

	// mètode de cada accio per entitat, en l'ordre de ACCIONS
	private static final Map<String, String[]> METODES = Map.of(
			"departament", new String[] { "insertaDepartament", "guardaDepartament", "consultaDepartament", "esborraDepartament", "cercaDepartaments" },
			"empleat", new String[] { "insertaEmpleat", "guarda", "consulta", "esborra", "cercaEmpleats" },
			"projecte", new String[] { "inserta", "guarda", "consulta", "esborra", "cerca" });

	public static void main(String[] args) throws Exception {
		if (args.length < 2 || !METODES.containsKey(args[0]) || !ACCIONS.contains(args[1])) {
			System.err.println("\u00das: java -jar ApplicationTest.jar departament|empleat|projecte inserta|guarda|consulta|esborra|cerca [ARGUMENTS...]");
			System.exit(2);
		}
		try {
			Object accio = args[0].equals("departament") ? new DepartamentAccio()
					: args[0].equals("empleat") ? new EmpleatAccio() : new ProjecteAccio();
			// Example: args "empleat consulta 5" gives index 2 in ACCIONS and so the name
			// "consulta".
			String nomMetode = METODES.get(args[0])[ACCIONS.indexOf(args[1])];
			// Picks the first public method with that name; the parameter types play no part in
			// the choice.
			Method metode = Arrays.stream(accio.getClass().getMethods()).filter(m -> m.getName().equals(nomMetode)).findFirst().get();
			// copyOfRange pads with null past the end of args, so missing arguments arrive as null
			// and extra ones are dropped; a four-parameter method given two arguments gets null
			// for the last two.
			Object resultat = metode.invoke(accio, (Object[]) Arrays.copyOfRange(args, 2, 2 + metode.getParameterCount()));
			if (resultat instanceof List) {
				for (Object objecte : (List<?>) resultat) {
					System.out.println(text(objecte));
				}
			} else {
				System.out.println(text(resultat));
			}
		} catch (InvocationTargetException ex) {
			// The reflective call wraps what the action throws, so its cause is unwrapped before
			// reporting.
			error((ApplicationTestException) ex.getCause());
		} catch (ApplicationTestException ex) {
			error(ex);
		}
	}

	private static void error(ApplicationTestException ex) {
		System.err.println(ex.getMissatgeError());
		System.exit(1);
	}

	/**
	 * Camps mapejats de l'objecte com a nom=valor, les dates amb dd/MM/yyyy i els objectes relacionats amb els seus camps
	 */
	private static String text(Object objecte) throws IllegalAccessException {
		if (objecte == null) {
			return "null";
		}
		StringBuilder st = new StringBuilder();
		// Only fields declared in the object's own class are listed, in reflection order, each as
		// name=value.
		for (Field f : objecte.getClass().getDeclaredFields()) {
			f.setAccessible(true);
			Object valor = f.get(objecte);
			if (valor instanceof GregorianCalendar) {
				valor = new SimpleDateFormat("dd/MM/yyyy").format(((GregorianCalendar) valor).getTime());
			} else if (valor != null && valor.getClass().isAnnotationPresent(Table.class)) {
				valor = "{" + text(valor) + "}";
			}
			st.append(st.length() == 0 ? "" : ", ").append(f.getName()).append("=").append(valor);
		}
		return st.toString();
	}
}
