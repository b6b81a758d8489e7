/*
 * Exercises the three action classes against a live database, one test per entity plus one for
 * validation messages. Each entity test creates its rows, updates them with new values, reads them
 * back by id, finds them in the full search, then deletes them and expects the lookup to return
 * null. Ids travel as strings because the actions take every argument as text.
 */
package edu.garvenex.jfuentes.ApplicationTest.accions;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import edu.garvenex.jfuentes.ApplicationTest.errors.ApplicationTestException;
import edu.garvenex.jfuentes.ApplicationTest.model.Departament;
import edu.garvenex.jfuentes.ApplicationTest.model.Empleat;
import edu.garvenex.jfuentes.ApplicationTest.model.Projecte;

import java.text.SimpleDateFormat;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.function.Executable;

/**
 * Proves de les accions contra la base de dades del programa (esquema: 001_ApplicationTest/esquema.sql)
 */
public class AccionsTest {

	/**
	 * Fails unless the call throws ApplicationTestException with exactly this message.
	 */
	private static void assertMissatge(String missatge, Executable accio) {
		ApplicationTestException ex = assertThrows(ApplicationTestException.class, accio);
		assertEquals(missatge, ex.getMissatgeError());
	}

	private static Departament nouDepartament() throws ApplicationTestException {
		// The last argument is null, which the insert accepts; the tests rely on the returned
		// department carrying its generated id.
		return new DepartamentAccio().insertaDepartament("Compres", "compres@empresa.cat", "Carrer A 1", null);
	}

	private static Empleat nouEmpleat(Departament d) throws ApplicationTestException {
		// Dates go as dd/MM/yyyy text, the salary as decimal text and the department as its id,
		// all in the positions insertaEmpleat expects.
		return new EmpleatAccio().insertaEmpleat("Marta", "Puig", "Soler", "12345678Z", "marta@empresa.cat", "Carrer Nou 3",
				"01/03/2020", "15/06/1990", "Enginyeria", "2100.5", "" + d.getId());
	}

	@Test
	public void departament() throws Exception {
		DepartamentAccio accio = new DepartamentAccio();
		Departament d = nouDepartament();
		assertTrue(d.getId() > 0);
		accio.guardaDepartament("" + d.getId(), "Compres i Logistica", "compres@empresa.cat", "Carrer B 2");
		Departament llegit = accio.consultaDepartament("" + d.getId());
		assertEquals("Compres i Logistica", llegit.getNom());
		assertEquals("Carrer B 2", llegit.getAdreca());
		assertTrue(accio.cercaDepartaments().stream().anyMatch(x -> x.getId() == d.getId() && "Carrer B 2".equals(x.getAdreca())));
		accio.esborraDepartament("" + d.getId());
		assertNull(accio.consultaDepartament("" + d.getId()));
	}

	@Test
	public void empleat() throws Exception {
		EmpleatAccio accio = new EmpleatAccio();
		Departament d = nouDepartament();
		Empleat e = nouEmpleat(d);
		assertTrue(e.getId() > 0);
		accio.guarda("" + e.getId(), "Marta", "Puig", "Vidal", "12345678Z", "marta@empresa.cat", "Carrer Nou 3",
				"01/03/2020", "15/06/1990", "Dret", "2300", "" + d.getId());
		Empleat llegit = accio.consulta("" + e.getId());
		assertEquals("Vidal", llegit.getCognom2());
		// The salary sent as "2300" comes back as a double.
		assertEquals(2300.0, llegit.getSou());
		assertEquals("15/06/1990", new SimpleDateFormat("dd/MM/yyyy").format(llegit.getDataNaixement().getTime()));
		// Reading an employee also fills its department object, so the department's name is
		// available.
		assertEquals("Compres", llegit.getPertany().getNom());
		assertTrue(accio.cercaEmpleats().stream().anyMatch(x -> x.getId() == e.getId() && x.getPertany().getId() == d.getId()));
		accio.esborra("" + e.getId());
		assertNull(accio.consulta("" + e.getId()));
		// The employee is deleted before its department, the reverse of creation order.
		new DepartamentAccio().esborraDepartament("" + d.getId());
	}

	@Test
	public void projecte() throws Exception {
		ProjecteAccio accio = new ProjecteAccio();
		Departament d = nouDepartament();
		Empleat e = nouEmpleat(d);
		// Project ids are chosen by the caller, so a time-based one keeps runs apart: a nanoTime
		// ending in 123456789012 gives "T456789012".
		String id = "T" + System.nanoTime() % 1000000000L;
		assertEquals(id, accio.inserta(id, "Web", "Botiga web", "01/01/2026", "30/06/2026", "300", "" + e.getId()).getId());
		// The update takes two more values than the insert, a state and a count of hours, which
		// the reads below check.
		accio.guarda(id, "Web", "Botiga web nova", "01/01/2026", "31/12/2026", "ACTIU", "400", "25", "" + e.getId());
		Projecte llegit = accio.consulta(id);
		assertEquals("ACTIU", llegit.getEstat());
		assertEquals(25, llegit.getHoresImputades());
		assertEquals("Marta", llegit.getCapProjecte().getNom());
		// The project's leader comes back with its own department loaded, two levels deep.
		assertEquals("Compres", llegit.getCapProjecte().getPertany().getNom());
		assertTrue(accio.cerca().stream().anyMatch(x -> id.equals(x.getId()) && x.getCapProjecte().getId() == e.getId()));
		accio.esborra(id);
		assertNull(accio.consulta(id));
		new EmpleatAccio().esborra("" + e.getId());
		new DepartamentAccio().esborraDepartament("" + d.getId());
	}

	@Test
	public void comprovacionsDeLesAccions() throws Exception {
		assertMissatge("El nom \ufffds obligatori", () -> new DepartamentAccio().insertaDepartament("", "a@b.cat", "Carrer", null));
		assertMissatge("El identificador \u00e9s obligatori", () -> new ProjecteAccio().inserta(null, "Web", "Botiga", "01/01/2026", "30/06/2026", "1", "1"));
		// A non-numeric id string is reported with its own message.
		assertMissatge("L'identificador de l'empleat ha de ser num\ufffdric", () -> new EmpleatAccio().consulta("u"));
		// The start date uses dashes instead of dd/MM/yyyy, so the date format message is
		// expected.
		assertMissatge("El format de les dates \ufffds : dd/MM/yyyy", () -> new EmpleatAccio().insertaEmpleat("Joan", "Roca", null, "87654321X",
				null, "Placa 1", "2020-03-01", "15/06/1990", null, "1800", "1"));
	}
}
