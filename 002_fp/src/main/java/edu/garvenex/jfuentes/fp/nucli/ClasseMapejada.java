/*
 * Turns a class annotated with @Table, @Column, @PrimaryKey, @OneToMany and
 * @JoinColumn/@JoinColumns into a validated mapping description, then uses it to build SQL text
 * and to fill new instances from JDBC rows. The constructor reads the annotations once, rejects
 * inconsistent definitions with a PersistenciaException, and stores the results in four maps keyed
 * by Java field name. donemSentenciaSQL reads those maps through nomsCampsTaula and
 * condicionsCampsClau and keeps each generated statement in a per-instance field, so later calls
 * reuse it. donemInstancia goes the other way: it reads each @Column field's value from a
 * ResultSet, and assignarValorAObjecte uses getValor to convert it to the field's Java type.
 */
package edu.garvenex.jfuentes.fp.nucli;

import edu.garvenex.jfuentes.fp.anotacions.Column;
import edu.garvenex.jfuentes.fp.anotacions.JoinColumn;
import edu.garvenex.jfuentes.fp.anotacions.JoinColumns;
import edu.garvenex.jfuentes.fp.anotacions.OneToMany;
import edu.garvenex.jfuentes.fp.anotacions.PrimaryKey;
import edu.garvenex.jfuentes.fp.anotacions.Table;
import edu.garvenex.jfuentes.fp.anotacions.TipusPrimariKey;
import edu.garvenex.jfuentes.fp.errors.PersistenciaException;

import java.lang.reflect.Field;
import java.lang.reflect.ParameterizedType;
import java.math.BigDecimal;
import java.sql.Date;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * One instance describes one mapped class; every map is filled in the constructor and the SQL
 * strings are filled lazily on first request.
 */
public class ClasseMapejada {

    /**
     * The mapped class itself, used to name it in error messages, to list its declared fields and
     * to create new instances in donemInstancia.
     */
    private Class<? extends Object> objecte;
    private String taula; // Nom de la taula en la Base de dades referenciada per la classe regisrada si no s'indica agafarem el mateix que Objecte
    private Map<String, Column> llistaColumnes = null; // property, Column
    private Map<String, PrimaryKey> llistaClausPrimaries = null; // property, PrimaryKey
    private Map<String, OneToMany> llistaRelacions1N = null; // property, OneToMany
    /**
     * Values stored here are never empty: the constructor throws before storing an empty list, and
     * each JoinColumn has a non-blank name and referencedColumnName.
     */
    private Map<String, List<JoinColumn>> llistaClausForanes = null;  // property, List<JoinColumn>

    // Rebem la referencia de l'objecte i recuperem dades interesants per poder fcilitar el desemvolupament i no estar continuament buscant les annotacions i fer les mateixes operaciona a cada peticio
      
     /** Constructor principal de ClasseMapejada
     *  @param c classe
     *  @throws PersistenciaException
     */
    public ClasseMapejada(Class<?> c) throws PersistenciaException {
        this.objecte = c;
        // These are HashMaps, so the column order in the generated SQL follows their iteration
        // order, not the order in which the fields are declared.
        this.llistaColumnes = new HashMap<>();
        this.llistaClausPrimaries = new HashMap<>();
        this.llistaRelacions1N = new HashMap<>();
        this.llistaClausForanes = new HashMap<>();
        
        // A missing @Table stops construction before any map is filled.
        if (!c.isAnnotationPresent(Table.class)) {
            throw new PersistenciaException(PersistenciaException.MapeigClasse_Table, "La classe '" + c.getName() + "' que representa l'objecte no es pot persistir falta @Table");
        }
        // verifiquem que té almenys una clau primària
            boolean teTPrimaryKey = false;
            // Only getDeclaredFields is used, here and below, so annotations on inherited fields
            // are not considered; the loop stops at the first @PrimaryKey it finds.
            Field llistaCamps[] = c.getDeclaredFields();
            for (int i = 0; i < llistaCamps.length && !teTPrimaryKey; i++) {
               Field f = llistaCamps[i];
                PrimaryKey pk = f.getAnnotation(PrimaryKey.class);
                if (pk != null) {
                    teTPrimaryKey = true;
                }
            }
            if (!teTPrimaryKey) {
                throw new PersistenciaException(PersistenciaException.MapeigClasse_PrimaryKey, "La classe '" + c.getName() + "' no t\u00e9 cap @PrimaryKey es obligatori per poder persistir");
            }
        // mirame el nom de la taula
        Table t = c.getAnnotation(Table.class);
        // An empty name falls back to the simple class name, and both are upper-cased; for example
        // a class Alumne without @Table(name) maps to table ALUMNE.
        if (!t.name().equals("")) {
            this.taula = t.name().toUpperCase();
        } else {
            this.taula = c.getSimpleName().toUpperCase();
        }
        // recorrem totes les propietats
        for (Field f : c.getDeclaredFields()) {
            // @Column is recorded before the @PrimaryKey and @OneToMany checks for the same field,
            // because those checks look the field up in llistaColumnes.
            if (f.isAnnotationPresent(Column.class)) {
                Column col = f.getAnnotation(Column.class);
                this.llistaColumnes.put(f.getName(), col);
            }
            if (f.isAnnotationPresent(PrimaryKey.class)) {
                PrimaryKey pk = f.getAnnotation(PrimaryKey.class);
                // A key field must also carry @Column, and that @Column must have obligatori=true,
                // otherwise construction fails.
                if (!this.llistaColumnes.containsKey(f.getName())) {
                    throw new PersistenciaException(PersistenciaException.MapeigClasse_Columns, "Classe '" + c.getName() + "' mal definida la propietat (" + f.getName() + ")" + 
                            "de tipus @PrimaryKey tamb\u00e9 ha de tenir @Column");
                }
                Column col = this.llistaColumnes.get(f.getName());
                if (!col.obligatori()) {
                    throw new PersistenciaException(PersistenciaException.MapeigClasse_Columns, "Classe '" + c.getName() + "' mal definida la propietat (" + f.getName() + ") " + 
                            "de tipus @PrimaryKey ha te tenir @Column(obligatori=true)");
                }
                this.llistaClausPrimaries.put(f.getName(), pk);
            }
            if (f.isAnnotationPresent(OneToMany.class)) {
                // A collection field may not double as a column or key; this works only because
                // the two previous blocks have already run for this same field.
                if (this.llistaColumnes.containsKey(f.getName()) || this.llistaClausPrimaries.containsKey(f.getName())) {
                    throw new PersistenciaException(PersistenciaException.MapeigClasse_OneToMany, "Classe '" + c.getName() + "' mal definida la propietat (" + f.getName() + ") de tipus @OneToMany " +
                            "no pot ser @Column ni  @PrimaryKey");
                }
                OneToMany rel1N = f.getAnnotation(OneToMany.class);
                if (rel1N.nomPropietatMany().equals("")) {
                    throw new PersistenciaException(PersistenciaException.MapeigClasse_OneToMany, "Classe '" + c.getName() + "' mal definida la propietat (" + f.getName() + ") de tipus @OneToMany " +
                           "no t\u00e9 informat el nom de la propietat que la mapeja a la classe Many");
                }
                if (rel1N.nomClasseMany().equals("")) {
                    throw new PersistenciaException(PersistenciaException.MapeigClasse_OneToMany, "Classe '" + c.getName() + "' mal definida la propietat (" + f.getName() + ") de tipus @OneToMany " +
                            "no t\u00e9 nom de la propietat que la mapeja a la classe Many en blanc");
                }
                // verifiquem que la classe many enllaça la mateixa classe que el paràmetre de la llista de la propietat
                if (!f.getType().equals(List.class)) {
                    throw new PersistenciaException(PersistenciaException.MapeigClasse_OneToMany, "Classe '" + c.getName() + "' mal definida la propietat (" + f.getName() + ") de tipus @OneToMany " +
                            "ha de ser del tipus 'java.util.List'");
                }
                // The declared type must be exactly java.util.List, and its single type argument,
                // read through reflection, must be a class whose full name equals nomClasseMany.
                ParameterizedType tipusdelallista = (ParameterizedType) f.getGenericType();
                Class<?> classeN = (Class<?>) (tipusdelallista.getActualTypeArguments()[0]);
                // The comparison uses Class.getName, so nomClasseMany has to be the fully
                // qualified name, such as a.b.Curs, not just Curs.
                if (!rel1N.nomClasseMany().equals(classeN.getName())) {
                    throw new PersistenciaException(PersistenciaException.MapeigClasse_OneToMany, "Classe '" + c.getName() + "' mal definida la propietat (" + f.getName() + ") de tipus @OneToMany " +
                            "el nom de la classe Many '" + rel1N.nomClasseMany() + "' no concorda amb el tipus '" + classeN.getName() + "' de la propietat de la classe");
                }
                this.llistaRelacions1N.put(f.getName(), rel1N);
            }
            if (f.isAnnotationPresent(JoinColumn.class) || f.isAnnotationPresent(JoinColumns.class)) {
                List<JoinColumn> llistaJoinColumn = new ArrayList<>();
                // @JoinColumns takes precedence; when both annotations are present the single
                // @JoinColumn is ignored. The list from Arrays.asList is fixed-size.
                if (f.isAnnotationPresent(JoinColumns.class)) {
                    JoinColumns claus = f.getAnnotation(JoinColumns.class);
                    if (claus.value() == null) {
                        throw new PersistenciaException(PersistenciaException.MapeigClasse_JoinColumns, "Classe '" + c.getName() + "' mal definida la propietat (" + f.getName() + ") de tipus @JoinColumns " +
                                "no s'han indicat la llista de @JoinColumn (Claus foranes)");
                    }
                    llistaJoinColumn = Arrays.asList(claus.value());
                } else {
                    if (f.isAnnotationPresent(JoinColumn.class)) {
                        JoinColumn clau = f.getAnnotation(JoinColumn.class);
                        llistaJoinColumn.add(clau);
                    }
                }
                // This triggers for @JoinColumns with an empty array, because the
                // single-annotation branch always adds one element.
                if (llistaJoinColumn.isEmpty()) {
                    throw new PersistenciaException(PersistenciaException.MapeigClasse_JoinColumns, "Classe '" + c.getName() + "' mal definida la propietat (" + f.getName() + ") de tipus @JoinColumns/@JoinColumn " +
                            "no s'han recuperat llista de @JoinColumn (Claus foranes)");
                }
                // verifiquem que cap @JoinColumn no té el nom ni el camp referenciat en blanc
                for (Iterator<JoinColumn> it = llistaJoinColumn.iterator(); it.hasNext();) {
                    JoinColumn joinColumn = it.next();
                    if (joinColumn.name().equals("")) {
                        throw new PersistenciaException(PersistenciaException.MapeigClasse_JoinColumn, "Classe '" + c.getName() + "' mal definida la propietat (" + f.getName() + ") " +
                                "cont\u00e9 un @JoinColumn sense informar 'name' nom del camp de la taula");
                    }
                    if (joinColumn.referencedColumnName().equals("")) {
                        throw new PersistenciaException(PersistenciaException.MapeigClasse_JoinColumn, "Classe '" + c.getName() + "' mal definida la propietat (" + f.getName() + ") " +
                                "cont\u00e9 un @JoinColumn sense informar 'referencedColumnName' nom del camp de la taula referenciada");
                    }
                }
                // Foreign key names are added later to the column lists of every generated
                // statement type except Delete.
                this.llistaClausForanes.put(f.getName(), llistaJoinColumn);
            }
        }
    }

    /**
     * The fully qualified name of the mapped class.
     */
    public String getNomClasse() {
        return this.objecte.getName();
    }

    public String getNomTaula() {
        return this.taula;
    }

    /**
     * The getters hand back the same map instances this object uses, not copies.
     */
    public Map<String, Column> getLlistaColumnes() {
        return llistaColumnes;
    }

    public Map<String, PrimaryKey> getLlistaClausPrimaries() {
        return llistaClausPrimaries;
    }

    public Map<String, OneToMany> getLlistaRelacions1N() {
        return llistaRelacions1N;
    }

    public Map<String, List<JoinColumn>> getLlistaClausForanes() {
        return llistaClausForanes;
    }
    
     // Sentencies SQL
    private String sqlInsert = null;
    /**
     * Cache for the generated statements, one per statement type; null means not yet generated.
     * Because they are never reset, a change to the maps after the first generation does not show
     * up in SQL that has already been cached.
     */
    private String sqlDelete = null;
    private String sqlUpdate = null;
    private String sqlSelect = null;
    private String sqlSelectAll = null;

    /** Generem la sentencia SQL i la seva especificació en funció del tipus
     * i guardem per no haverla de regenerar tota l'estona
     * @param accioSQL tipus de sentència
     * @return String Retornem el SQL que sera llancat contra la BD
     */
    public String donemSentenciaSQL(TipusSenteciaSQL accioSQL) throws PersistenciaException {
        // Stays null for a statement type not handled by any branch below.
        String sqlRetorn = null;

        if (accioSQL == TipusSenteciaSQL.Create) {
            if (sqlInsert == null) {
                String strLlistaCamps = nomsCampsTaula(accioSQL);
                StringBuilder sbInsert = new StringBuilder();
                sbInsert.append("INSERT INTO ").append(taula).append(" (");
                sbInsert.append(strLlistaCamps);
                sbInsert.append(") VALUES (");
                // Turns each column name into a named placeholder wrapped in question marks. For
                // example, columns nom,edat give VALUES (?nom?,?edat?).
                String[] arrayCamps = strLlistaCamps.split(",");
                for (int i = 0; i < arrayCamps.length; i++) {
                    arrayCamps[i] = "?" + arrayCamps[i] + "?";
                }
                // Arrays.toString yields "[?nom?, ?edat?]"; the replacements remove the spaces
                // after commas and the brackets, giving "?nom?,?edat?".
                sbInsert.append(Arrays.toString(arrayCamps).replace(", ", ",").replaceAll("[\\[\\]]", ""));
                sbInsert.append(")");
                this.sqlInsert = sbInsert.toString();
            }
            sqlRetorn = sqlInsert;
        } else {
            if (accioSQL == TipusSenteciaSQL.Read) {
                if (sqlSelect == null) {
                    String strLlistaCamps = nomsCampsTaula(accioSQL);
                    StringBuilder sbSelect = new StringBuilder();
                    sbSelect.append("SELECT ").append(strLlistaCamps);
                    sbSelect.append(" FROM ").append(taula);
                    sbSelect.append(" WHERE ").append(condicionsCampsClau());
                    this.sqlSelect = sbSelect.toString();
                }
                sqlRetorn = sqlSelect;
            } else {
                if (accioSQL == TipusSenteciaSQL.Update) {
                    if (sqlUpdate == null) {
                        String strLlistaCamps = nomsCampsTaula(accioSQL);
                        StringBuilder sbUpdate = new StringBuilder();
                        sbUpdate.append("UPDATE ").append(taula).append(" SET ");
                        // Actualitzem tots els camps excepte la clau primària | camp = ?camp?
                        String[] arrayCamps = strLlistaCamps.split(",");
                        // Each name becomes an assignment; nomsCampsTaula has already left out
                        // every key column for Update. For example nom,edat gives "nom = ?nom?",
                        // "edat = ?edat?".
                        for (int i = 0; i < arrayCamps.length; i++) {
                            arrayCamps[i] = arrayCamps[i] + " = ?" + arrayCamps[i] + "?";
                        }
                        // Only the brackets are removed here, so the assignments stay separated by
                        // ", ", as in "SET nom = ?nom?, edat = ?edat?".
                        sbUpdate.append(Arrays.toString(arrayCamps).replaceAll("[\\[\\]]", ""));
                        sbUpdate.append(" WHERE ").append(condicionsCampsClau());
                        this.sqlUpdate = sbUpdate.toString();
                    }
                    sqlRetorn = sqlUpdate;
                } else {
                    if (accioSQL == TipusSenteciaSQL.Delete) {
                        if (sqlDelete == null) {
                            StringBuilder sbDelete = new StringBuilder();
                            sbDelete.append("DELETE FROM ").append(taula).append(" WHERE ");
                            sbDelete.append(condicionsCampsClau());
                            this.sqlDelete = sbDelete.toString();
                        }
                        sqlRetorn = sqlDelete;
                    } else {
                        // Select lists the same columns as Read but has no WHERE clause, so it
                        // covers every row of the table.
                        if (accioSQL == TipusSenteciaSQL.Select) {
                            if (sqlSelectAll == null) {
                                String strLlistaCamps = nomsCampsTaula(accioSQL);
                                StringBuilder sbSelect = new StringBuilder();
                                sbSelect.append("SELECT ").append(strLlistaCamps);
                                sbSelect.append(" FROM ").append(taula);
                                this.sqlSelectAll = sbSelect.toString();
                            }
                            sqlRetorn = sqlSelectAll;
                        }
                    }
                }
            }
        }
        // The same String instance is returned on every later call for the same type.
        return sqlRetorn;
    }

    /**
     * Assignem el valor rebut de la Base de dades al camp de l'objecte
     *
     * @param <T>
     * @param valorBD valor recuperat de la Base de dades
     * @param f camp de l'objecte a informar
     * @param objecte objecte on s'assigna el valor
     * @throws PersistenciaException
     */
    public <T> void assignarValorAObjecte (
            Object valorBD, Field f, T objecte) throws PersistenciaException {
        
        try {

            // The conversion looks at the runtime class of the database value and the canonical
            // name of the field type, such as "int" or "java.lang.Integer".
            Object valoraPosar = getValor(valorBD, f.getType().getCanonicalName());
            boolean valorAnterior = f.isAccessible();
            f.setAccessible(true);
            // For primitive fields a null conversion result is skipped and the field keeps its
            // current value, since a primitive field cannot hold null.
            if (f.getType().isAssignableFrom(char.class) || f.getType().isAssignableFrom(int.class)
                    || f.getType().isAssignableFrom(long.class) || f.getType().isAssignableFrom(double.class)
                    || f.getType().isAssignableFrom(float.class) || f.getType().isAssignableFrom(boolean.class)
                    || f.getType().isAssignableFrom(short.class) || f.getType().isAssignableFrom(byte.class)) {
                if (valoraPosar != null) {
                    if (f.getType().isAssignableFrom(char.class)) {
                        // A char field expects a String from getValor; an empty string makes
                        // charAt(0) throw, which the handler below wraps in a
                        // PersistenciaException.
                        String str = (String) valoraPosar;
                        f.set(objecte, str.charAt(0));
                    } else {
                        f.set(objecte, valoraPosar);
                    }
                    f.setAccessible(valorAnterior);
                }
            } else {
                // Object fields receive the conversion result as is, including null when the value
                // was null or no conversion matched.
                f.set(objecte, valoraPosar);
            }
            f.setAccessible(valorAnterior);
        } catch (IllegalArgumentException ex) {
            throw new PersistenciaException(PersistenciaException.InstanciaClasseMapejada_CarregarCampAObjecte, "Error al informar valor de la Base de dades al objecte, motiu: " + ex.getMessage());
        } catch (IllegalAccessException ex) {
            throw new PersistenciaException(PersistenciaException.InstanciaClasseMapejada_CarregarCampAObjecte, "Error al informar valor de la Base de dades al objecte, motiu: " + ex.getMessage());
        } catch (StringIndexOutOfBoundsException ex) {
            throw new PersistenciaException(PersistenciaException.InstanciaClasseMapejada_CarregarCampAObjecte, "Error al informar valor de la Base de dades al objecte, motiu: " + ex.getMessage());
        }
    }

    /**
     * Returns null for a null value and for any pair of value class and target type not listed
     * here. For example, a String value for an int field gives null.
     */
    private Object getValor(Object valBD, String tipus) {
        // Numeric narrowing truncates rather than rounds: a BigDecimal 12.7 becomes 12 for an int
        // field and 12.7 as a double.
        if (valBD != null && valBD instanceof java.math.BigDecimal) {
            if ("int".equals(tipus) || "java.lang.Integer".equals(tipus)) {
                return ((BigDecimal) valBD).intValue();
            } else if ("java.lang.Long".equals(tipus) || "long".equals(tipus)) {
                return ((BigDecimal) valBD).longValue();
            } else if ("double".equals(tipus) || "java.lang.Double".equals(tipus)) {
                return ((BigDecimal) valBD).doubleValue();
            } else if ("java.lang.Float".equals(tipus) || "float".equals(tipus)) {
                return ((BigDecimal) valBD).floatValue();
            } else if ("java.math.BigDecimal".equals(tipus)) {
                return valBD;
            }
        }
        // Integer, Long and Double values map to the same four numeric targets; BigDecimal targets
        // are handled only when the value itself is a BigDecimal.
        if (valBD != null && valBD instanceof Integer) {
            if ("int".equals(tipus) || "java.lang.Integer".equals(tipus)) {
                return ((Integer) valBD).intValue();
            } else if ("java.lang.Long".equals(tipus) || "long".equals(tipus)) {
                return ((Integer) valBD).longValue();
            } else if ("double".equals(tipus) || "java.lang.Double".equals(tipus)) {
                return ((Integer) valBD).doubleValue();
            } else if ("java.lang.Float".equals(tipus) || "float".equals(tipus)) {
                return ((Integer) valBD).floatValue();
            }
        }
        if (valBD != null && valBD instanceof java.lang.Long) {
            if ("int".equals(tipus) || "java.lang.Integer".equals(tipus)) {
                return ((Long) valBD).intValue();
            } else if ("java.lang.Long".equals(tipus) || "long".equals(tipus)) {
                return ((Long) valBD).longValue();
            } else if ("double".equals(tipus) || "java.lang.Double".equals(tipus)) {
                return ((Long) valBD).doubleValue();
            } else if ("java.lang.Float".equals(tipus) || "float".equals(tipus)) {
                return ((Long) valBD).floatValue();
            }
        }
        if (valBD != null && valBD instanceof java.lang.Double) {
            if ("int".equals(tipus) || "java.lang.Integer".equals(tipus)) {
                return ((Double) valBD).intValue();
            } else if ("java.lang.Long".equals(tipus) || "long".equals(tipus)) {
                return ((Double) valBD).longValue();
            } else if ("double".equals(tipus) || "java.lang.Double".equals(tipus)) {
                return ((Double) valBD).doubleValue();
            } else if ("java.lang.Float".equals(tipus) || "float".equals(tipus)) {
                return ((Double) valBD).floatValue();
            }
        }
        // A java.sql.Date or Timestamp becomes either a Calendar set to the same instant or a new
        // java.util.Date holding the same milliseconds.
        if (valBD != null && valBD instanceof Date) {
            if ("java.util.GregorianCalendar".equals(tipus)) {
                Calendar cal = GregorianCalendar.getInstance();
                cal.setTime((Date) valBD);
                return cal;
            } else if ("java.util.Date".equals(tipus)) {
                return new java.util.Date(((Date) valBD).getTime());
            }
        }
        if (valBD != null && valBD instanceof Timestamp) {
            if ("java.util.GregorianCalendar".equals(tipus)) {
                Calendar cal = GregorianCalendar.getInstance();
                cal.setTime((Timestamp) valBD);
                return cal;
            } else if ("java.util.Date".equals(tipus)) {
                return new java.util.Date(((Timestamp) valBD).getTime());
            }
        }
        // Strings map only to String or char fields; the char case is cut down to its first
        // character in assignarValorAObjecte.
        if (valBD != null && valBD instanceof String) {
            if ("char".equals(tipus) || "java.lang.String".equals(tipus)) {
                return valBD;
            }
        }
        // Reached by every combination that none of the branches above returns for.
        return null;
    }

    /**
     * Tornem un objecte de la classe mapejada
     * A partir de l'ResultSet que conte el resultat de la Base de dades
     * 
     * @param <T>
     * @param rs ResultSet amb la fila de la Base de dades
     * @return instància de la classe mapejada
     * @throws PersistenciaException
     */    
    public <T> T donemInstancia(ResultSet rs) throws PersistenciaException {
        T objRetorn = null;
        // The ResultSet is only read, never advanced, so the caller must already have it
        // positioned on the row to load.
        if (rs == null) {
            throw new PersistenciaException(PersistenciaException.InstanciaClasseMapejada_NovaInstancia,"Error al obtenir una nova instancia de la classe '" + objecte.getName() + "', motiu: El ResultSet passat es null");
        }

        try {
            // Needs a no-argument constructor accessible through Class.newInstance; the cast to T
            // is unchecked.
            objRetorn = (T)objecte.newInstance();
            // recorrem totes les propietats
            for (Field f : objecte.getDeclaredFields()) {
                // Only fields recorded with @Column are filled; @OneToMany lists and foreign key
                // fields stay as the constructor left them.
                String nomPropietat = f.getName();
                Column col = this.llistaColumnes.get(nomPropietat);
                if (col != null) {
                    // The JDBC column label is @Column(name), or the Java field name when that is
                    // empty, the same rule nomsCampsTaula uses to build the SELECT list.
                    String nomCamp = ((col.name().equals("")) ? nomPropietat : col.name());
                    Object valorBaseDades = rs.getObject(nomCamp);
                    assignarValorAObjecte(valorBaseDades, f, objRetorn);
                }
            }
            return objRetorn;
        } catch (InstantiationException ex) {
            throw new PersistenciaException(PersistenciaException.InstanciaClasseMapejada_NovaInstancia,"Error al obtenir una nova instancia de la classe '" + objecte.getName() + "', motiu: " + ex.getMessage());
        } catch (IllegalAccessException ex) {
            throw new PersistenciaException(PersistenciaException.InstanciaClasseMapejada_NovaInstancia,"Error al obtenir una nova instancia de la classe '" + objecte.getName() + "' accedint camps de la classe, motiu: " + ex.getMessage());
        } catch (SQLException ex) {
            throw new PersistenciaException(PersistenciaException.InstanciaClasseMapejada_NovaInstancia,"Error al obtenir una nova instancia de la classe '" + objecte.getName() + "' recuperant camp Base de dades, motiu: " + ex.getMessage());
        }
    }

    private String nomsCampsTaula(TipusSenteciaSQL pTipusSentencia) {
        String nomsCampsTaula = "";
        for (String nomPropietat : llistaColumnes.keySet()) {
            Column c = llistaColumnes.get(nomPropietat);
            String nomCampTaula = (c.name().equals("")) ? nomPropietat : c.name();
            // Update leaves out every key column, because keys belong only in the WHERE clause.
            // Create leaves out a key unless its tipusClau is MANUAL.
            if (pTipusSentencia == TipusSenteciaSQL.Create || pTipusSentencia == TipusSenteciaSQL.Update) {
                PrimaryKey pk = llistaClausPrimaries.get(nomPropietat);
                if (pk == null) {
                    nomsCampsTaula += ((nomsCampsTaula.equals("")) ? nomCampTaula : "," + nomCampTaula);
                } else {
                    // For example, with non-key column nom and key id: if id is MANUAL, Create
                    // lists "nom,id"; with any other tipusClau it lists just "nom".
                    if (pTipusSentencia == TipusSenteciaSQL.Create && pk.tipusClau() == TipusPrimariKey.MANUAL) {
                        nomsCampsTaula += ((nomsCampsTaula.equals("")) ? nomCampTaula : "," + nomCampTaula);
                    }
                }
            } else {
                // Read and Select list every @Column; Delete matches no branch and adds no @Column
                // names.
                if (pTipusSentencia == TipusSenteciaSQL.Select || pTipusSentencia == TipusSenteciaSQL.Read) {
                    nomsCampsTaula += ((nomsCampsTaula.equals("")) ? nomCampTaula : "," + nomCampTaula);
                }
            }
        }
        // Afegim també els camps de les claus foranes
        for (String nomPropietat : llistaClausForanes.keySet()) {
            // Foreign key names are taken from JoinColumn.name as written, with no fallback, and
            // are added for every statement type, including Update.
            List<JoinColumn> clausForanes = llistaClausForanes.get(nomPropietat);
            if (clausForanes != null && !clausForanes.isEmpty()) {
                for (Iterator<JoinColumn> it = clausForanes.iterator(); it.hasNext();) {
                    JoinColumn j = it.next();
                    String nomCampTaula = j.name();
                    nomsCampsTaula += ((nomsCampsTaula.equals("")) ? nomCampTaula : "," + nomCampTaula);
                }
            }
        }
        return nomsCampsTaula;
    }

     /**
     * Generem la condició amb els camps de la clau primària
     * per afegir-la al WHERE de les sentències SQL
     * 
     * @return condició amb els camps de la clau primària units per AND
     */
    private String condicionsCampsClau() {
        // Every key property has a @Column, which the constructor guarantees, so the lookup below
        // finds an entry.
        String condicioCampsClau = "";
        for (String nomPropietat : llistaClausPrimaries.keySet()) {
            Column c = llistaColumnes.get(nomPropietat);
            String nomCampTaula = (c.name().equals("")) ? nomPropietat : c.name();
            // Each key gives a named placeholder; two keys curs and codi give "curs = ?curs? AND
            // codi = ?codi?", in map iteration order.
            String condicio = nomCampTaula + " = ?" + nomCampTaula + "?";
            condicioCampsClau = condicioCampsClau + ((condicioCampsClau.equals("")) ? condicio : " AND " + condicio);
        }
        return condicioCampsClau;
    }
    
}
