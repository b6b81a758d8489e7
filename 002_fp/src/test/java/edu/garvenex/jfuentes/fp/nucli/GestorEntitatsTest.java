/*
 * Tests the persistence library against a local database: configuration failures, mapping errors
 * from badly annotated classes, basic insert, update, read and delete, nulls and type mismatches,
 * loading of related objects, and transactions across two managers. Failures are checked by the
 * numeric code at the start of the error message. Several inserts use a time-based key so repeated
 * runs do not collide.
 */
package edu.garvenex.jfuentes.fp.nucli;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import edu.garvenex.jfuentes.fp.anotacions.Column;
import edu.garvenex.jfuentes.fp.anotacions.JoinColumn;
import edu.garvenex.jfuentes.fp.anotacions.JoinColumns;
import edu.garvenex.jfuentes.fp.anotacions.OneToMany;
import edu.garvenex.jfuentes.fp.anotacions.PrimaryKey;
import edu.garvenex.jfuentes.fp.anotacions.Table;
import edu.garvenex.jfuentes.fp.errors.PersistenciaException;
import edu.garvenex.jfuentes.fp.model.Area;
import edu.garvenex.jfuentes.fp.model.Seu;
import edu.garvenex.jfuentes.fp.model.Treballador;
import edu.garvenex.jfuentes.fp.utils.UtilsFitxerPersistence;

import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.GregorianCalendar;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.function.Executable;

/**
 * Proves de la llibreria contra el MariaDB local (esquema: src/test/esquema.sql)
 */
public class GestorEntitatsTest {

	/**
	 * JDBC url, user and password shared by the configuration cases that need a complete unit
	 * apart from the driver.
	 */
	private static final String PROPIETATS = "<property name='javax.persistence.jdbc.url' value='jdbc:mariadb://localhost:3306/FP_TEST'/>"
			+ "<property name='javax.persistence.jdbc.user' value='fp_test'/><property name='javax.persistence.jdbc.password' value='fp_test'/>";

	private static void assertCodi(int codi, Executable accio) {
		PersistenciaException ex = assertThrows(PersistenciaException.class, accio);
		// Example: code 101 needs a message starting "Identificador de l'error: 101."; the
		// trailing dot keeps 101 from matching 1010.
		assertTrue(ex.getMissatgeError().startsWith("Identificador de l'error: " + codi + "."), ex.getMissatgeError());
	}

	// ClassLoader que només veu el fitxer 'META-INF/persistence.xml' indicat (null: cap fitxer)
	private static ClassLoader carregador(String persistence) throws Exception {
		Path dir = Files.createTempDirectory("fp");
		if (persistence != null) {
			Files.createDirectories(dir.resolve("META-INF"));
			Files.writeString(dir.resolve("META-INF/persistence.xml"), persistence);
		}
		// A null parent delegates only to the bootstrap loader, so the test classpath's own
		// persistence.xml stays hidden and only the temporary directory is searched.
		return new URLClassLoader(new URL[] { dir.toUri().toURL() }, null);
	}

	private static Seu seu(String nom) {
		Seu s = new Seu();
		s.nom = nom;
		return s;
	}

	@Test
	public void configuracio() throws Exception {
		assertCodi(101, () -> UtilsFitxerPersistence.OrigenDades(null, carregador(null)));
		// Unterminated XML fails in the parser with 107; an empty persistence element has no units
		// and gives 102.
		assertCodi(107, () -> UtilsFitxerPersistence.OrigenDades(null, carregador("<persistence><persistence-unit")));
		assertCodi(102, () -> UtilsFitxerPersistence.OrigenDades(null, carregador("<persistence/>")));
		// Only the driver property is present, so the four-property check fails with 105 before
		// any driver loading.
		assertCodi(105, () -> UtilsFitxerPersistence.OrigenDades("u", carregador("<persistence><persistence-unit name='u'><properties>"
				+ "<property name='javax.persistence.jdbc.driver' value='org.mariadb.jdbc.Driver'/></properties></persistence-unit></persistence>")));
		// All properties are present but the driver class cannot be found, which also gives 105.
		assertCodi(105, () -> UtilsFitxerPersistence.OrigenDades(null, carregador("<persistence><persistence-unit name='u'><properties>"
				+ "<property name='javax.persistence.jdbc.driver' value='no.existeix.Driver'/>" + PROPIETATS + "</properties></persistence-unit></persistence>")));
		// el persistence.xml de les proves té dues unitats: fp i fp_copia
		assertCodi(103, () -> GestorEntitatsFactory.createGestorEntitats());
		assertCodi(104, () -> GestorEntitatsFactory.createGestorEntitats("inexistent"));
		// Asking for a unit by name resolves the ambiguity; an empty search result still counts as
		// non-null.
		assertNotNull(GestorEntitatsFactory.createGestorEntitats("fp_copia").cercaTots(new Seu()));
	}

	/**
	 * Each nested class below breaks one mapping rule and is paired with an error code in
	 * mapeigClassesMalAnotades.
	 */
	@Table
	public static class SenseClau {
		@Column
		String nom;
	}

	public static class SenseTaula {
		@Column(obligatori=true) @PrimaryKey
		int id;
	}

	@Table
	public static class ClauSenseColumna {
		@PrimaryKey
		int id;
	}

	@Table
	public static class ClauNoObligatoria {
		@Column @PrimaryKey
		int id;
	}

	@Table
	public static class RelacioNoLlista {
		@Column(obligatori=true) @PrimaryKey
		int id;
		@OneToMany(nomPropietatMany="area", nomClasseMany="edu.garvenex.jfuentes.fp.model.Treballador")
		Treballador treballador;
	}

	@Table
	public static class JoinColumnsBuit {
		@Column(obligatori=true) @PrimaryKey
		int id;
		@JoinColumns({})
		Seu seu;
	}

	@Table
	public static class JoinColumnSenseReferencia {
		@Column(obligatori=true) @PrimaryKey
		int id;
		@JoinColumn(name="SEU_ID")
		Seu seu;
	}

	@Table
	public static class ClauForanaMalReferenciada {
		@Column(obligatori=true) @PrimaryKey
		int id;
		@JoinColumn(name="SEU_ID", referencedColumnName="NO_EXISTEIX")
		Seu seu;
	}

	@Table
	public static class RelacioSenseClauForana {
		@Column(obligatori=true) @PrimaryKey
		int id;
		@OneToMany(nomPropietatMany="seu", nomClasseMany="edu.garvenex.jfuentes.fp.model.Seu")
		List<Seu> seus;
	}

	@Test
	public void mapeigClassesMalAnotades() {
		// A missing Table annotation gives 301, a missing key 302, and a key without a required
		// Column 303.
		assertCodi(301, () -> new ClasseMapejada(SenseTaula.class));
		assertCodi(302, () -> new ClasseMapejada(SenseClau.class));
		assertCodi(303, () -> new ClasseMapejada(ClauSenseColumna.class));
		assertCodi(303, () -> new ClasseMapejada(ClauNoObligatoria.class));
		assertCodi(304, () -> new ClasseMapejada(RelacioNoLlista.class));
		assertCodi(305, () -> new ClasseMapejada(JoinColumnsBuit.class));
		assertCodi(306, () -> new ClasseMapejada(JoinColumnSenseReferencia.class));
		// These two cases are checked through ClassesMapejades.getMapeigClasse on an instance, not
		// through the ClasseMapejada constructor.
		assertCodi(307, () -> new ClassesMapejades().getMapeigClasse(new ClauForanaMalReferenciada()));
		assertCodi(308, () -> new ClassesMapejades().getMapeigClasse(new RelacioSenseClauForana()));
	}

	@Test
	public void insertarModificarEsborrar() throws Exception {
		GestorEntitats em = GestorEntitatsFactory.createGestorEntitats("fp");
		Seu s = seu("Girona");
		em.insertar(s);
		assertTrue(s.id > 0);

		s.nom = "Lleida";
		em.modificar(s);
		// The lookup key is a fresh object with only the id set, so the read does not depend on s
		// itself.
		Seu clau = new Seu();
		clau.id = s.id;
		assertEquals("Lleida", em.cercaPerClau(clau).nom);
		assertTrue(em.cercaTots(new Seu()).stream().anyMatch(t -> t.id == s.id && "Lleida".equals(t.nom)));

		// esborrar deletes by the key held in s, after which the same lookup returns null.
		em.esborrar(s);
		assertNull(em.cercaPerClau(clau));
	}

	@Table(name="AREES")
	public static class AreaValorsNuls {
		@Column(name="CODI", obligatori=true) @PrimaryKey
		String codi;
		@Column(name="NUMERO", obligatori=true) @PrimaryKey
		int numero;
		/**
		 * SEU_ID is mapped as a plain Integer column here, not as a join to Seu.
		 */
		@Column(name="SEU_ID")
		Integer seu;
		@Column(name="DATA_ALTA")
		GregorianCalendar dataAlta;
	}

	@Table(name="SEUS")
	public static class SeuClauCurta {
		@Column(name="ID_SEU", obligatori=true) @PrimaryKey
		short id;
		@Column(obligatori=true)
		String nom;
	}

	@Test
	public void valorsNulsIPrimitiusSenseConversio() throws Exception {
		GestorEntitats em = GestorEntitatsFactory.createGestorEntitats("fp");
		// un Integer i un GregorianCalendar no obligatoris a null es guarden com a NULL
		AreaValorsNuls a = new AreaValorsNuls();
		// A time-based code keeps the composite key new on each run.
		a.codi = "N" + System.nanoTime() % 1000000000L;
		a.numero = 1;
		em.insertar(a);
		AreaValorsNuls llegida = em.cercaPerClau(a);
		assertEquals(a.codi, llegida.codi);
		assertNull(llegida.seu);
		assertNull(llegida.dataAlta);
		// el valor INT no es converteix a short: el camp primitiu queda com estava i la fila es carrega
		em.insertar(seu("Reus"));
		// Since id stays 0 for every row read this way, the match relies on the name and that
		// zero.
		assertTrue(em.cercaTots(new SeuClauCurta()).stream().anyMatch(x -> x.id == 0 && "Reus".equals(x.nom)));
	}

	@Test
	public void cercaPerClauCarregaRelacions() throws Exception {
		GestorEntitats em = GestorEntitatsFactory.createGestorEntitats("fp");
		Seu s = seu("Tarragona");
		em.insertar(s);
		Area a = new Area();
		// A fresh code per run means the area has exactly the two workers inserted below, which
		// the size check relies on.
		a.codi = "A" + System.nanoTime() % 1000000000L;
		a.numero = 7;
		a.nom = "Vendes";
		a.seu = s;
		em.insertar(a);
		Treballador t = new Treballador();
		t.nom = "Anna";
		t.area = a;
		// t gets its generated id from this insert, which the key lookup below uses.
		em.insertar(t);
		Treballador t2 = new Treballador();
		t2.nom = "Pere";
		t2.area = a;
		em.insertar(t2);

		Treballador clau = new Treballador();
		clau.id = t.id;
		Treballador llegit = em.cercaPerClau(clau);
		assertEquals("Anna", llegit.nom);
		// clau forana composta, i dins seu la clau forana simple i la llista 1-N
		assertEquals(a.codi, llegit.area.codi);
		assertEquals(7, llegit.area.numero);
		assertEquals("Vendes", llegit.area.nom);
		assertEquals("Tarragona", llegit.area.seu.nom);
		assertEquals(2, llegit.area.treballadors.size());
		assertTrue(llegit.area.treballadors.stream().anyMatch(x -> x.id == t2.id && "Pere".equals(x.nom)));
	}

	@Test
	public void transaccioDelQuiCrida() throws Exception {
		GestorEntitats em = GestorEntitatsFactory.createGestorEntitats("fp");
		GestorEntitats altre = GestorEntitatsFactory.createGestorEntitats("fp");
		Seu s1 = seu("Vic");
		Seu s2 = seu("Olot");
		em.iniciarTransaccio();
		em.insertar(s1);
		em.insertar(s2);
		Seu clau = new Seu();
		clau.id = s2.id;
		// altre is a separate manager, so rows inserted in em's open transaction are not visible
		// to it yet; the ids are still assigned before commit.
		assertNull(altre.cercaPerClau(clau));
		em.finalitzarTransaccio();
		assertEquals("Olot", altre.cercaPerClau(clau).nom);
		clau.id = s1.id;
		assertEquals("Vic", altre.cercaPerClau(clau).nom);
	}

	@Test
	public void transaccioQueNoEsPotConfirmar() throws Exception {
		// fp_espera is the unit whose connection the pause below is meant to outlast.
		GestorEntitats em = GestorEntitatsFactory.createGestorEntitats("fp_espera");
		Seu s = seu("Berga");
		em.iniciarTransaccio();
		em.insertar(s);
		// el servidor tanca la connexio inactiva i el commit falla
		Thread.sleep(3000);
		assertCodi(201, () -> em.finalitzarTransaccio());
		// la transaccio ja no es activa: la consulta obre una connexio nova i la insercio no hi es
		Seu clau = new Seu();
		clau.id = s.id;
		// The inserted row was not committed, so the key assigned to s finds nothing.
		assertNull(em.cercaPerClau(clau));
	}
}
