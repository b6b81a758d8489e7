package edu.garvenex.jfuentes.fp.nucli;

import edu.garvenex.jfuentes.fp.anotacions.Column;
import edu.garvenex.jfuentes.fp.anotacions.JoinColumn;
import edu.garvenex.jfuentes.fp.anotacions.OneToMany;
import edu.garvenex.jfuentes.fp.errors.PersistenciaException;
import edu.garvenex.jfuentes.fp.utils.UtilsFitxerPersistence;

import java.lang.reflect.Field;
import java.lang.reflect.ParameterizedType;
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Classe per gestionar les operacions de persistencia de dades
 */
public class GestorEntitats {

	private boolean transaccioActiva;
	private Connection connexio;
	private ClassesMapejades llistaClasses;
	private UnitatPersistencia persistenceUnit;

	/**
	 * Constructor de la classe
	 * 
	 * @throws PersistenciaException
	 */
	protected GestorEntitats() throws PersistenciaException {
		
		persistenceUnit = UtilsFitxerPersistence.OrigenDades(null, this.getClass().getClassLoader());
		llistaClasses = new ClassesMapejades();
		
	}


	/**
	 * Constructor de la classe per a un UnitatPersistencia concret
	 * @param idUnitatPersistencia
	 * @throws PersistenciaException
	 */
	protected GestorEntitats(String idUnitatPersistencia) throws PersistenciaException {

		persistenceUnit = UtilsFitxerPersistence.OrigenDades(idUnitatPersistencia, this.getClass().getClassLoader());
		llistaClasses = new ClassesMapejades();

	}

	
	/**
	 * Insereix una objecte a la base de dades
	 * 
	 * @param <T>
	 *            La classe d'objecte a guardar
	 * @param pObjecte
	 *            L'objecte a guardar
	 * @throws PersistenciaException
	 */
	public <T> void insertar(T pObjecte) throws PersistenciaException {
		
		// Records whether a caller already opened a transaction. Only the call that opened it here
		// commits and closes it in finally, so several operations can share one caller-managed
		// transaction.
		Boolean hihaviaTransaccioActiva = transaccioActiva;
		boolean inserit = false;
		try {
			if (!hihaviaTransaccioActiva)
				iniciarTransaccio();
			
			// The mapping is resolved from the object itself, so the object must belong to a
			// mapped class.
			ClasseMapejada objClsMap = llistaClasses.getMapeigClasse(pObjecte);

			String sqlInsert = objClsMap.donemSentenciaSQL(TipusSenteciaSQL.Create);

			PreparedStatement ps = getPreparedStatement(sqlInsert, pObjecte);

			ps.execute();
			ResultSet rs = ps.getGeneratedKeys();
			// Generated keys are read only when the driver returns a row. Tables without generated
			// keys leave the object unchanged.
			if (rs != null && rs.next()) {
				informarClausPrimariesGenerades(rs, pObjecte);
			}
			ps.close();
			inserit = true;
			
		} catch (SQLException ex) {
			throw new PersistenciaException(PersistenciaException.GestorEntitas_Insertar, "Error al insertar registre, motiu: " + ex.getMessage());
		} finally {
			// Runs on success and on any failure alike. A self-opened transaction whose insert
			// failed, even after the statement executed, is rolled back first, so the commit
			// persists nothing of it.
			if (!hihaviaTransaccioActiva) {
				if (!inserit && connexio != null) {
					try {
						connexio.rollback();
					} catch (SQLException ex) {
						// finalitzarTransaccio tanca igualment la connexio
					}
				}
				finalitzarTransaccio();
			}
		}
	}

	
	/**
	 * Modifica una objecte a la base de dades
	 * 
	 * @param <T>
	 *            La classe d'objecte a gguardar
	 * @param pObjecte
	 *            L'objecte a guardar
	 * @throws PersistenciaException
	 */
	public <T> void modificar(T pObjecte) throws PersistenciaException {
		Boolean hihaviaTransaccioActiva = transaccioActiva;
		try {
			if (!hihaviaTransaccioActiva)
				iniciarTransaccio();
			
			ClasseMapejada objClsMap = llistaClasses.getMapeigClasse(pObjecte);

			String sqlUpdate = objClsMap.donemSentenciaSQL(TipusSenteciaSQL.Update);

			PreparedStatement ps = getPreparedStatement(sqlUpdate, pObjecte);

			ps.execute();
			ps.close();

		} catch (SQLException ex) {
			throw new PersistenciaException(PersistenciaException.GestorEntitas_Modificar, "Error al modificar registre, motiu: " + ex.getMessage());
		} finally {
			if (!hihaviaTransaccioActiva)
				finalitzarTransaccio();
		}
	}

	
	/**
	 * Esborra una objecte a la base de dades
	 * 
	 * @param <T>
	 *            La classe d'objecte a esborrar
	 * @param pObjecte
	 *            L'objecte a esborrar
	 * @throws PersistenciaException
	 */
	public <T> void esborrar(T pObjecte) throws PersistenciaException {

		Boolean hihaviaTransaccioActiva = transaccioActiva;
		try {
			if (!hihaviaTransaccioActiva)
				iniciarTransaccio();
			
			ClasseMapejada objClsMap = llistaClasses.getMapeigClasse(pObjecte);

			String sqlDelete = objClsMap.donemSentenciaSQL(TipusSenteciaSQL.Delete);

			PreparedStatement ps = getPreparedStatement(sqlDelete, pObjecte);

			ps.execute();
			ps.close();

		} catch (SQLException ex) {
			throw new PersistenciaException(PersistenciaException.GestorEntitas_Esborrar, "Error al esborrar registre, motiu: " + ex.getMessage());
		} finally {
			if (!hihaviaTransaccioActiva)
				finalitzarTransaccio();
		}

	}

	
	/**
	 * Recupera una objecte a la base de dades
	 * 
	 * @param <T>
	 *            La classe d'objecte a recuperar
	 * @param pObjecte
	 *            L'objecte a recuperar
	 * @throws PersistenciaException
	 */

	public <T> T cercaPerClau(T pObjecte) throws PersistenciaException {

		T objecteRetorn = null;
		Boolean hihaviaTransaccioActiva = transaccioActiva;
		try {
			if (!hihaviaTransaccioActiva)
				iniciarTransaccio();
			ClasseMapejada objClsMap = llistaClasses.getMapeigClasse(pObjecte);

			String sqlSelect = objClsMap.donemSentenciaSQL(TipusSenteciaSQL.Read);
			PreparedStatement ps = getPreparedStatement(sqlSelect, pObjecte);
			ResultSet rst = ps.executeQuery();

			// Only the first matching row is used. The method returns null when no row matches.
			if (rst.next()) {
				objecteRetorn = donemInstancia(rst, objClsMap);
			}
			ps.close();

		} catch (SQLException ex) {
			throw new PersistenciaException(PersistenciaException.GestorEntitas_Consultar, "Error al consultar un registre, motiu: " + ex.getMessage());
		} finally {
			if (!hihaviaTransaccioActiva)
				finalitzarTransaccio();
		}

		return objecteRetorn;
	}

	
	/**
	 * Recupera tots els objectes de la classe corresponent a la base de dades
	 * 
	 * @param <T>
	 *            La classde d'objecte a recuperar
	 * @param pObjecte
	 *            L'objecte a recuperar
	 * @return la llista de T objectes de la base de dades
	 * @throws PersistenciaException
	 */
	@SuppressWarnings("unchecked")
	public <T> List<T> cercaTots(T pObjecte) throws PersistenciaException {
		
		List<T> llistaRetorn = new ArrayList<T>();
		
		Boolean hihaviaTransaccioActiva = transaccioActiva;
				
		try {
			if (!hihaviaTransaccioActiva)
				iniciarTransaccio();
			
			ClasseMapejada objClsMap = llistaClasses.getMapeigClasse(pObjecte);

			String sqlSelect = objClsMap.donemSentenciaSQL(TipusSenteciaSQL.Select);
			// The Select sentence is prepared as is, without the ?name? substitution, so it is
			// expected to carry no parameter markers.
			PreparedStatement ps = connexio.prepareStatement(sqlSelect);
			ResultSet rst = ps.executeQuery();

			while (rst.next()) {
				T objecteRecuperat = donemInstancia(rst,objClsMap);
						
				llistaRetorn.add(objecteRecuperat);
			}
			ps.close();

		} catch (SQLException ex) {
			throw new PersistenciaException(PersistenciaException.GestorEntitas_Consultar, "Error al consultar tots els registres, motiu: " + ex.getMessage());
		} finally {
			if (!hihaviaTransaccioActiva)
				finalitzarTransaccio();
		}
		
		return llistaRetorn;
	}

	
	/**
	 * Inicia una transacció
	 * @throws PersistenciaException
	 */
	public void iniciarTransaccio() throws PersistenciaException {	    
	    
		try {
			// The connection is reused while a transaction is open. finalitzarTransaccio clears
			// it, so the next transaction requests a new one from the persistence unit.
			if ( connexio == null)
				connexio = persistenceUnit.obtenirConnexio();

			// With autocommit off, nothing is persisted until finalitzarTransaccio commits.
			connexio.setAutoCommit( false );
	    } catch ( SQLException e ) {
	      throw new PersistenciaException(PersistenciaException.ConnexioBD_Transaccio, "Error al iniciar transaccio, motiu: " + e.getMessage());
	    }
	    // Set only after the connection is obtained and autocommit is disabled. If either step
	    // throws, the manager stays marked as having no active transaction.
	    this.transaccioActiva = true;
	  }
	
	
	/**
	 * Fianlitza una transacció
	 * @throws PersistenciaException
	 */
	public void finalitzarTransaccio() throws PersistenciaException {
		try {
			if ( this.connexio != null && !this.connexio.isClosed() ) {
				// Commits only when autocommit is off, then always closes the connection.
				if ( !connexio.getAutoCommit() ) {
					connexio.commit();
		        }
		        connexio.close();
		    }
		} 
		catch ( SQLException e ) {
			// If commit or close fails, a rollback is attempted. If the rollback itself fails, its
			// error is the one reported and the original cause is lost.
			try {
				if( !connexio.getAutoCommit() )
		          connexio.rollback();
		    }
			catch (SQLException eRollback) {	
				throw new PersistenciaException(PersistenciaException.ConnexioBD_Transaccio, "Error al finalitzar transaccio (rollback), motiu: " + eRollback.getMessage());
		    }						
			throw new PersistenciaException(PersistenciaException.ConnexioBD_Transaccio, "Error al finalitzar transaccio, motiu: " + e.getMessage());
		}
		finally {
			// Released and cleared even when an exception is thrown, so a failed finish never
			// leaves an open or stale connection, nor the transaction marked as active.
			try {
				if ( this.connexio != null )
					this.connexio.close();
			} catch ( SQLException e ) {
				// ja s'informa l'error del commit o del rollback
			}
			this.connexio = null;			
			transaccioActiva = false;
		}
	}
			
	
	/**
	 * Genera un PreparedStatement a partir d'una sentencia SQL amb paràmetres amb el format ?Paràmetre?
	 * @param <T> La classe de l'objecte d'on recuperar valors dels paràmetres
	 * @param pSql Sentencia sql
	 * @param pObjecte Objecte amb el valor dels Paràmetres
	 * @return L'objecte sql ja preparat amb els valors
	 */
	private <T> PreparedStatement getPreparedStatement(String pSql, T pObjecte) throws PersistenciaException {		
		PreparedStatement sqlExecutar = null;
		
		ClasseMapejada clsMap = llistaClasses.getMapeigClasse(pObjecte);
		
		// validem si la classe indicada del mapeig es igual al nom del objecte passat
		if (!pObjecte.getClass().getName().equals( clsMap.getNomClasse() ))
		{
			throw new PersistenciaException(PersistenciaException.GestorEntitas_Sentencia_Generar, "Error al generar sentencia, motiu: No coincideix la classe de l'objecte (" 
			+ pObjecte.getClass().getName() + ") amb la del mapeig recuperat(" + clsMap.getNomClasse() + ")");
		}
		
		try {
		// obtenim els trams d'sentencia sql que estan marcats com a paràmetres amb el simbol ?
		String regex = "\\?.+?\\?";
		Pattern pattern = Pattern.compile(regex);
		Matcher matcher = pattern.matcher(pSql);
				
		Map<String, Integer> posicioParametres = new HashMap<String, Integer>();
		
		// JDBC parameter indexes start at 1, so the first marker found maps to 1.
		int i = 1;
		while (matcher.find()) {

			// Strips the enclosing ? marks to get the column name. The pattern is lazy, so "WHERE
			// id = ?id? AND nom = ?nom?" yields id at position 1 and nom at position 2. If a name
			// appears twice, the later position overwrites the earlier one.
			String nomCampTaula = pSql.substring(matcher.start() + 1, matcher.end() - 1);
			posicioParametres.put(nomCampTaula, i);
			i++;
		}
		
		// substituim els paràmetres pel simbol corresponent.
		pSql = matcher.replaceAll("?"); //aquest character és el que valida si és un paràmetre
		sqlExecutar = connexio.prepareStatement(pSql, Statement.RETURN_GENERATED_KEYS);
		
		// assignem el valor de cada paràmetre					
		assignarValorsParametres(sqlExecutar, posicioParametres, pObjecte);
		
		} catch (SQLException ex) {
			throw new PersistenciaException(PersistenciaException.GestorEntitas_Sentencia_Generar, "Error al generar sentencia, motiu: " + ex.getMessage());
		}

		return sqlExecutar;
	}

	/**
	 * Assigna un valor a uns paràmetres (?) d'un PreparedStatement, recuperant aquest valor d'un objecte (E) passat
	 * @param <T> Classe de l'objecte
	 * @param sqlExecutar El PreparedStatement per executar
	 * @param posicioParametres El mapping de la relació paràmetre - index
	 * @param pObjecte Classe de l'objecte per recuperar els valors
	 */
	private <T> void assignarValorsParametres(PreparedStatement sqlExecutar, Map<String, Integer> posicioParametres, T pObjecte) throws PersistenciaException {
		try{
			ClasseMapejada clsMap = llistaClasses.getMapeigClasse(pObjecte);
	
			// With no parameters there is nothing to bind, and the declared fields are not walked
			// at all.
			if (!posicioParametres.isEmpty()) {
	
				// recorrem tots els camps de la classe de l'objecte passat: Column 
				for (Field f : pObjecte.getClass().getDeclaredFields()) {
					
					// nom de la propietat
					String nomPropietat = f.getName();
					
					// el mapeig del camp
					Column c = clsMap.getLlistaColumnes().get(nomPropietat);
					// accedim al valor del camp forçant a fer-se visible
					boolean valorAnterior = f.isAccessible();
					// Accessibility is opened just long enough to read the value, then restored to
					// its previous state.
					f.setAccessible(true); 
					Object valorPropietat = f.get(pObjecte);
					f.setAccessible(valorAnterior); // tornem a l'estat anterior
					
					if (c!=null) {
						
						// An empty column name means the column has the same name as the property.
						String nomCamp = c.name().equals("") ? nomPropietat : c.name();
									
						// recuperem la posicio del paràmetre en funció del nom de la columna d'aquest camp
						Integer posicioParametre = posicioParametres.get(nomCamp);
						
						// si el parametre existeix al mapping
						if (posicioParametre != null) {
							// valida si aquest camp es pot deixer en null en la definició de la classe
							if (c.obligatori() && valorPropietat==null)
							{
								throw new PersistenciaException(PersistenciaException.GestorEntitas_Sentencia_Parametres, 
										"Error informant parametres sentencia, motiu: El valor del camp '" + nomCamp + "' no pot ser null segons la definició de la classe '" + 
										pObjecte.getClass().getName()	+ "'");								
							}						 							
							assignarValorAParametre(sqlExecutar, f, posicioParametre, valorPropietat);														
						}
					}
					
					// recuperem el/s mapeig/s de claus foranes 
					List<JoinColumn> llistaClausForanes =  clsMap.getLlistaClausForanes().get(nomPropietat);

					// si el camp corresponent a la propietat és una clau forana
					if (llistaClausForanes!=null)
					{
						Iterator<JoinColumn> it = llistaClausForanes.iterator();
						while (it.hasNext()) {
							JoinColumn j = it.next();
							
							String nomCamp = j.name();
							String nomReferenceColumn = j.referencedColumnName();
							boolean obligatori = j.obligatori();
							
							// recuperem la posicio del paràmetre en funció del nom de la columna d'aquest camp
							Integer posicioParametre = posicioParametres.get(nomCamp);
							
							// si el parametre existeix al mapping
							if (posicioParametre != null) {
								
								// recuperem la classe de la propietat del mapping
								Class<?> classeOne = f.getType();
								// The referenced class needs an accessible no-argument
								// constructor. The instance is used only to look up its mapping.
								ClasseMapejada clsMapOne = llistaClasses.getMapeigClasse(classeOne.newInstance());

								// recuperem el nom de la propietat a partir del nom de la columna (a la classe ONE)
								String nomPropietatOne = null;								
								// Finds the primary-key property of the referenced class whose
								// column matches referencedColumnName. An empty column name again
								// falls back to the property name.
								for (String nomPropietatPK : clsMapOne.getLlistaClausPrimaries().keySet()) {									
									Column col = clsMapOne.getLlistaColumnes().get(nomPropietatPK); // entrada de la clau
									String nomCampOne = col.name().equals("") ? nomPropietatPK : col.name(); // recuperem ka columna que s'utilitza
									if (nomCampOne.equals(nomReferenceColumn)){
										nomPropietatOne = nomPropietatPK;
										break;
									}
								}
								
								if (nomPropietatOne != null){
								
									Field fieldOne = classeOne.getDeclaredField(nomPropietatOne);
									valorAnterior = fieldOne.isAccessible();
									fieldOne.setAccessible(true); 
									
									// valor de la clau de l'objecte One
									Object valorClau = null;
									if (valorPropietat != null) valorClau = fieldOne.get(valorPropietat);
									fieldOne.setAccessible(valorAnterior); // tornem a l'estat anterior
													
									// valida si aquest camp es pot deixar en null en la definició de la classe
									if (obligatori && valorClau==null)
									{
										throw new PersistenciaException(PersistenciaException.GestorEntitas_Sentencia_Parametres, 
												"Error informant parametres sentencia, motiu: El valor del camp '" + nomCamp + "' no pot ser null segons la definició de la clau forana" + 
												pObjecte.getClass().getName()	+ "'");								
									}										
									
									// fieldOne is passed instead of f so the value is bound by the
									// type of the referenced key, not by the type of the related
									// object.
									assignarValorAParametre(sqlExecutar, fieldOne, posicioParametre, valorClau);
								}
								else
								{
									throw new PersistenciaException(PersistenciaException.GestorEntitas_Sentencia_Parametres, 
											"Error informant parametres sentencia, motiu: No s'ha trobat el nom de propietat de la classe One que representa el camp '" + nomReferenceColumn + "'");									
								}
							}
						}
					}
				}
			}		
			
		} catch (NoSuchFieldException e) {
			throw new PersistenciaException(PersistenciaException.GestorEntitas_Sentencia_Parametres, "Error al accedir al camp de la classe, motiu: " + e.getMessage());
		} catch (InstantiationException e) {
			throw new PersistenciaException(PersistenciaException.GestorEntitas_Sentencia_Parametres, "Error al obtenir una instancia de la classe One per obtenir valors dels parametres, motiu: " + e.getMessage());
		} catch (IllegalArgumentException e) {
			throw new PersistenciaException(PersistenciaException.GestorEntitas_Sentencia_Parametres, "Error al informar valor del camp One per informar parametres, motiu:" + e.getMessage());
		} catch (IllegalAccessException e) {
			throw new PersistenciaException(PersistenciaException.GestorEntitas_Sentencia_Parametres, "Error al informar valor del camp One per informar parametres, motiu:" + e.getMessage());
		}		
	}

	/**
	 * Assigna un valor a un únic paràmetre 
	 * @param sqlExecutar <preparedStatement> amb el paràmetres
	 * @param f <Field> ObjecteField que conté informació del camp de l'objecte
	 * @param posicioParametre <Integer> Posició del paràmetre a informar dins el preparedStatement
	 * @param valorPropietat <Object> Objecte amb el valor del paràmetre
	 * @throws PersistenciaException
	 */
	private void assignarValorAParametre(PreparedStatement sqlExecutar, Field f, Integer posicioParametre, Object valorPropietat) throws PersistenciaException {
		// A null position is a no-op.
		if (posicioParametre != null) {
			
			try {				
			// Each block below tests the field type independently. Only the block whose type
			// matches performs the binding.
			if (f.getType().isAssignableFrom(String.class)) {															
					sqlExecutar.setString(posicioParametre, (String) valorPropietat);
					
			}
			if (f.getType().isAssignableFrom(char.class)) {															
				// Null values of primitive-typed fields are sent as SQL NULL of the matching type.
				if (valorPropietat == null) {
					sqlExecutar.setNull( posicioParametre, Types.CHAR);
				} else {
					sqlExecutar.setString(posicioParametre, String.valueOf( valorPropietat ));					
				}
			}			
			if (f.getType().isAssignableFrom(Integer.class)) {															
				if (valorPropietat == null) {
					sqlExecutar.setNull( posicioParametre, Types.INTEGER);
				} else {
					sqlExecutar.setInt(posicioParametre, (Integer) valorPropietat);					
				}
			}
			if (f.getType().isAssignableFrom(int.class)) {															
				if (valorPropietat == null) {
					sqlExecutar.setNull( posicioParametre, Types.INTEGER);
				} else {
					sqlExecutar.setInt(posicioParametre, (int) valorPropietat);		
				}
			}
			if (f.getType().isAssignableFrom(Long.class)) {															
				if (valorPropietat == null) {
					sqlExecutar.setNull( posicioParametre, Types.BIGINT);
				} else {
					sqlExecutar.setLong(posicioParametre, (Long) valorPropietat);					
				}
			}
			if (f.getType().isAssignableFrom(long.class)) {															
				if (valorPropietat == null) {
					sqlExecutar.setNull( posicioParametre, Types.BIGINT);
				} else {
					sqlExecutar.setLong(posicioParametre, (long  ) valorPropietat);		
				}
			}
			
			if (f.getType().isAssignableFrom(BigDecimal.class)) {															
				sqlExecutar.setBigDecimal(posicioParametre, (BigDecimal) valorPropietat);					
			}	
			if (f.getType().isAssignableFrom(Double.class)) {															
				if (valorPropietat == null) {
					sqlExecutar.setNull( posicioParametre, Types.DOUBLE);
				} else {
					sqlExecutar.setDouble(posicioParametre, (Double) valorPropietat);					
				}
			}
			if (f.getType().isAssignableFrom(double.class)) {															
				if (valorPropietat == null) {
					sqlExecutar.setNull( posicioParametre, Types.DOUBLE);
				} else {
					sqlExecutar.setDouble(posicioParametre, (double) valorPropietat);		
				}
			}
			if (f.getType().isAssignableFrom(Float.class)) {															
				if (valorPropietat == null) {
					sqlExecutar.setNull( posicioParametre, Types.FLOAT);
				} else {
					sqlExecutar.setFloat(posicioParametre, (Float) valorPropietat);					
				}
			}
			if (f.getType().isAssignableFrom(float.class)) {															
				if (valorPropietat == null) {
					sqlExecutar.setNull( posicioParametre, Types.FLOAT);
				} else {
					sqlExecutar.setFloat(posicioParametre, (float) valorPropietat);
				}			
			}						
			// The value is converted to java.sql.Date, which the setDate call requires.
			if (f.getType().isAssignableFrom(Date.class)) {	
				if (valorPropietat == null) {
					sqlExecutar.setNull( posicioParametre, Types.DATE);
				} else {
					java.sql.Date sqlDate = new java.sql.Date(( (Date) valorPropietat).getTime() );
					sqlExecutar.setDate(posicioParametre, sqlDate);	
				}
			}
			if (f.getType().isAssignableFrom(GregorianCalendar.class)) {								
				if (valorPropietat == null) {
					sqlExecutar.setNull( posicioParametre, Types.DATE);
				} else {
					java.sql.Date sqlDate = new java.sql.Date(((GregorianCalendar) valorPropietat).getTime().getTime() );
					sqlExecutar.setDate(posicioParametre, sqlDate);
				}
			}
			
			} catch (SQLException ex) {
				throw new PersistenciaException(PersistenciaException.GestorEntitas_Sentencia_Parametres, "Error al assingar valor al parametre amb posició : " + posicioParametre + ", motiu: " + ex.getMessage());
			}				
							
		}	
	}

	
	/**
	 * Genera una nova classe del tipus T amb valors preses de la classe clsMap passada i assignats amb el resultset passat
	 * @param <T>
	 * @param rs ResultSet amb els valors
	 * @param clsMap Classe mapejada
	 * @return la nova instancia amb les relacions carregades
	 */
	@SuppressWarnings("unchecked")
	private <T> T donemInstancia(ResultSet rs, ClasseMapejada clsMap) throws PersistenciaException {
		
		T objRetorn = null;

		
		// Rejects a null ResultSet before any mapping work is done.
		if (rs==null) throw new PersistenciaException(PersistenciaException.InstanciaClasseMapejada_NovaInstancia, 
				"Error al obtenir una nova instancia de la classe '" + clsMap.getNomClasse() + "', motiu: El ResultSet passat es null" );
		
		try {	
			// recuperem l'instancia
			objRetorn = clsMap.donemInstancia(rs);

			
			// per cada una de les claus foranes, obtenim les dades i les inserim a l'objecte T
			for (String nomPropietat : clsMap.getLlistaClausForanes().keySet()) {

				// obtenim la propietat d'aquesta propietat en l'objecte 
				Field f = objRetorn.getClass().getDeclaredField(nomPropietat);
				
				// creem una instancia de l'objecte de tipus One (perquè recuperarem les seves dades
				Class<?> classeOne = f.getType();
				// Creates an empty instance of the referenced class. It is used as a key holder to
				// build the Read query for that class.
				T objOne = (T) classeOne.newInstance();
				
				// classe mapejada de la classe One
				ClasseMapejada clsMapOne = llistaClasses.getMapeigClasse(objOne);
		
				// recuperem les propietats de les claus clasuFora
				List<JoinColumn> llistaClausForanes = clsMap.getLlistaClausForanes().get(nomPropietat);
				if (llistaClausForanes!=null) {

					// per cada una de las columnes de la clau forana
					Iterator<JoinColumn> it = llistaClausForanes.iterator();
					while (it.hasNext()) {

						JoinColumn j = it.next();
						// recuperem els valors de les clauses de referencia 
						String nomReferenceColumn = j.referencedColumnName();


						// recuperem el nom de la propietat a partir del nom de la clau excterna
						String nomPropietatOne = null;			
						// llegim el valor utilitzat per la clau forana
						Object valorBD = rs.getObject(j.name());
						
						for (String nomPropietatPK : clsMapOne.getLlistaClausPrimaries().keySet()) {									
							Column col = clsMapOne.getLlistaColumnes().get(nomPropietatPK); // entrada de la clau
							String nomCampOne = col.name().equals("") ? nomPropietatPK : col.name(); // recuperem ka columna que s'utilitza
							if (nomCampOne.equals(nomReferenceColumn)){
								nomPropietatOne = nomPropietatPK;
								break;
							}
						}
						
						if (nomPropietatOne != null){
							// recuperem la propietat que referencia a la clau forana
							Field fieldOne = classeOne.getDeclaredField(nomPropietatOne);
							
							
							// Sets only the key properties on objOne. The Read query below then
							// selects the referenced row by those keys.
							clsMapOne.assignarValorAObjecte( valorBD, fieldOne, objOne);
						}
						else
						{
							throw new PersistenciaException(PersistenciaException.InstanciaClasseMapejada_CarregarObjecteClasseOne, 
									"Error al obtenir una nova instancia de la classe '" + clsMap.getNomClasse() + "' nom de la propietat One no trabat " );									
						}						
							
							
					}				
					
					// recuperem de la base de dades el valor de l'objecte amb les dades seleccionades
					
					String sqlSelect = clsMapOne.donemSentenciaSQL(TipusSenteciaSQL.Read);
					// Loads the referenced row recursively, so its own relations are loaded too.
					// If no row is found, the property is left as the constructor set it.
					PreparedStatement ps = getPreparedStatement(sqlSelect, objOne);
					ResultSet rst = ps.executeQuery();

					if (rst.next()) {
						
						objOne = donemInstancia(rst, clsMapOne);
						boolean valorAnterior = f.isAccessible();
						f.setAccessible(true); 
						
						// finalment assignem l'instancia a la propietat del nostre objecte
						f.set(objRetorn, objOne );
						
						f.setAccessible(valorAnterior); // tornem a l'estat anterior
					}	
					ps.close();
					
				}	
				
			}
			
			
			// obtenim les relacions OneToMany d'aquesta classe i les volcam al objecte retornat
			for (String nomPropietat : clsMap.getLlistaRelacions1N().keySet()) {

				// recuperem els parametres que necesitarem per accedir al join ManyToOne
				Map<String, Integer> posicioParametres = new HashMap<String, Integer>();
				Map<String, Field> tipusCampParametre = new HashMap<String, Field>();
				Map<String, Object> valorParametres = new HashMap<String, Object>();
								
				// obtenim la descripció de la relació 1N
				OneToMany rel1n = clsMap.getLlistaRelacions1N().get(nomPropietat);
				
				// Names the property in the many-side class that points back to this class. Its
				// join columns give the WHERE condition.
				String nomPropietatMany = rel1n.nomPropietatMany();
				// obtenim la propietat com a Field d'aquesta propietat (amb la llista d'objectes Many) en l'objecte
				Field f = objRetorn.getClass().getDeclaredField(nomPropietat);
				
				// creem la llista d'objectes Many que assignarem a l'objecte One
				List<T> llistaRetorn = new ArrayList<T>();
				
				// recuperem el tipus que contindrà la llista (un objecte de la classe Many)
				ParameterizedType tipusdelallista = (ParameterizedType) f.getGenericType();
				// The property must be declared with a generic type such as List<X>. X is taken as
				// the many-side class.
				Class<?> classeMany = (Class<?>) tipusdelallista.getActualTypeArguments()[0];
				
				// creem objecte genèric per recuperar els valors
				T objMany = (T) classeMany.newInstance();
				
				// recuperem clas mapeja corresponent a la propietat ManyToOne
				ClasseMapejada clsMapMany = llistaClasses.getMapeigClasse(objMany);	
				
				// obtenim el mapping de la relació ManyToOne basant-nos al nom de la propietat 
				List<JoinColumn> llistaClausForanes = clsMapMany.getLlistaClausForanes().get(nomPropietatMany);
				
				// si exiteix algún join en aquesta propietat
				String condicioWhere = "";
				if (llistaClausForanes!=null) {
					
					// Each join column gets the next JDBC position, in the order the join columns
					// are listed.
					Integer posicio = 1;
					
					// afegim cada una de las columnes de la clau forana com a condició del where als valors corresponents
					Iterator<JoinColumn> it = llistaClausForanes.iterator();
					while (it.hasNext()) {
						JoinColumn j = it.next();
						
						//obtenim el nom del camp i el nom de la columna en la classe ManyToOne
						String nomReferenceColumn = j.referencedColumnName();
						String nomCampMany = j.name();
						// Obtenim el valor de la clau primaria en la classe OneToMany
						
						Object valorParametre =  rs.getObject(nomReferenceColumn);
						posicioParametres.put(nomCampMany, posicio);
						valorParametres.put(nomCampMany, valorParametre);

						// Remembers the primary-key field of this class for each join column, so
						// the parameter is bound using that field's type.
						for (String nomPropietatPK : clsMap.getLlistaClausPrimaries().keySet() ) {									
							Column col = clsMap.getLlistaColumnes().get(nomPropietatPK); // entrada de la clau
							String nomCampOne = col.name().equals("") ? nomPropietatPK : col.name(); // recuperem ka columna reela que s'utilitza
							if (nomCampOne.equals(nomReferenceColumn)){
								tipusCampParametre.put(nomCampMany, objRetorn.getClass().getDeclaredField(nomPropietatPK));
								break;
							}
						}
						
						condicioWhere =	condicioWhere.equals("") ? 
								nomCampMany + " = ? " : 
								condicioWhere + " AND " + nomCampMany +  " = ? "; 
						System.out.println(condicioWhere);
						posicio++;
					}
				}
				
				// construim la instrucció per obtenir l'objecte
				String sqlSelect = clsMapMany.donemSentenciaSQL(TipusSenteciaSQL.Select);
				// The WHERE clause is appended to the Select sentence of the many-side class.
				sqlSelect += " WHERE " + condicioWhere;
				
				// passem els paràmetres
				PreparedStatement ps = connexio.prepareStatement(sqlSelect);
				// Parameters are bound by their stored positions, so the HashMap's iteration order
				// does not matter.
				for (String nomCampMany :  valorParametres.keySet()) {
					assignarValorAParametre(ps, tipusCampParametre.get(nomCampMany), posicioParametres.get(nomCampMany),valorParametres.get(nomCampMany));			
				}
				
				// obtenim tots els objectes que compleixen amb el where.
				ResultSet rst = ps.executeQuery();

				while (rst.next()) {							
					// generem nova instancia del objecte
					objMany = clsMapMany.donemInstancia(rst);
											
					// la afegim a la collection
					llistaRetorn.add(objMany);					
				}
				ps.close();

				// Access is opened only for the assignment, then restored.
				boolean valorAnterior = f.isAccessible();
				f.setAccessible(true); 
				
				// assignem la llista amb els objectes Many
				f.set(objRetorn, llistaRetorn);
				
				f.setAccessible(valorAnterior); // tornem a l'estat anterior

				
			}						
		} catch (NoSuchFieldException ex) {
			throw new PersistenciaException(PersistenciaException.InstanciaClasseMapejada_NovaInstancia, 
					"Error al obtenir una nova instancia de la classe '" + clsMap.getNomClasse() + "' accedint a un camp de la classe, motiu: " + ex.getMessage());
		} catch (InstantiationException ex) {
			throw new PersistenciaException(PersistenciaException.InstanciaClasseMapejada_NovaInstancia, 
					"Error al obtenir una nova instancia de la classe '" + clsMap.getNomClasse() + "', motiu: " + ex.getMessage());
		} catch (IllegalAccessException ex) {
			throw new PersistenciaException(PersistenciaException.InstanciaClasseMapejada_NovaInstancia, 
					"Error al obtenir una nova instancia de la classe '" + clsMap.getNomClasse() + "' accedint camps de la classe, motiu: " + ex.getMessage());
		} catch (SQLException ex) {
			throw new PersistenciaException(PersistenciaException.InstanciaClasseMapejada_NovaInstancia, 
					"Error al obtenir una nova instancia de la classe '" + clsMap.getNomClasse() + "' recuperant Base de dades, motiu: " + ex.getMessage());
		}	

		return objRetorn;		
		
	}
	
	
	
	/**
	 * Accedeix als claus primaries generades i informa el seu valor des del objecte de la classe One rellenat
	 * @param <T> Classe
	 * @param rs ResultSet que conte els claus generades
	 * @param object Objecte de la classe One on cal informar els valors del claus primaries
	 * @throws PersistenciaException En cas d'error de sql
	 */
	private <T> void informarClausPrimariesGenerades(ResultSet rs, T object) throws PersistenciaException {
		
		ClasseMapejada clsMap = llistaClasses.getMapeigClasse(object);
		
		try {
			
			// si tenim una sola clau primaria
			if (clsMap.getLlistaClausPrimaries().size() == 1)
			{
				// Runs only when there is exactly one primary key, so this takes that single key's
				// property name. The value comes from the first generated-key column.
				String nomPropietat =  (String) clsMap.getLlistaClausPrimaries().keySet().toArray()[clsMap.getLlistaClausPrimaries().keySet().size() - 1];
				Object valorBaseDades = rs.getObject(1);
				// The generated value is written through the mapping, which handles the conversion
				// to the field's type.
				Field campID = object.getClass().getDeclaredField(nomPropietat);				
				clsMap.assignarValorAObjecte( valorBaseDades, campID, object);				
			}
		
		} catch (SQLException sex) {
			throw new PersistenciaException(PersistenciaException.InstanciaClasseMapejada_CarregarCampAObjecte, "Error carregat valor de la clua primria generada, motiu: " + sex.getMessage());
		} catch (NoSuchFieldException ex) {
			throw new PersistenciaException(PersistenciaException.InstanciaClasseMapejada_CarregarCampAObjecte, "Error carregat valor de la clua primria generada, motiu: " + ex.getMessage());
		}										
		
	}	
	
}
