package edu.garvenex.jfuentes.fp.nucli;

import edu.garvenex.jfuentes.fp.anotacions.Column;
import edu.garvenex.jfuentes.fp.anotacions.JoinColumn;
import edu.garvenex.jfuentes.fp.anotacions.OneToMany;
import edu.garvenex.jfuentes.fp.errors.PersistenciaException;

import java.lang.reflect.Field;
import java.lang.reflect.ParameterizedType;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ClassesMapejades {

    private Map<String, ClasseMapejada> llistaClasses = new HashMap<String, ClasseMapejada>();

    /**
     * Mappings are cached by fully qualified class name, so the first call for a class also
     * validates and maps every class reachable through its foreign keys and 1-N relations; a
     * PersistenciaException leaves that class out of the cache.
     */
    public final <T> ClasseMapejada getMapeigClasse(T pObjecte) throws PersistenciaException {
        ClasseMapejada objClsMap = null;
        
        //Si el objecte encara no està mapejat, el mapegem ara que el tenim en memòria!
        if (!llistaClasses.containsKey(pObjecte.getClass().getName())) {
            afegirClasse(pObjecte.getClass());
        }
        objClsMap = llistaClasses.get(pObjecte.getClass().getName());
        
        return objClsMap;
    }

    private <T> void afegirClasse(Class c) throws PersistenciaException {
        
        //Afegim el mapeig de la classe
        ClasseMapejada objClsMap = new ClasseMapejada(c);
        
        //Validem les referències que s'estan realitzant.
        Map<String,Class<?>> llistaClassesOnePendents = new HashMap<String,Class<?>>();
        Map<String,Class<?>> llistaClassesManyPendents = new HashMap<String,Class<?>>();
        
        try{
            //Clau foranes
            if (!objClsMap.getLlistaClausForanes().isEmpty()) {
                //Iterem per totes les propietats de les claus foranes DEFINIDORES de la classe
                for (String nomPropietat : objClsMap.getLlistaClausForanes().keySet()) {
                    //Obtenim la classe del tipus de propietat sobre la qual estem fent la referència (OneToOne o ManyToOne)
                    Field f = c.getDeclaredField(nomPropietat);
                    Class<?> classeOne = f.getType();

                    ClasseMapejada clsMapOne = null;
                    //Si la classe encara no s'ha mapejat, la mapegem ara.
                    if (!llistaClasses.containsKey(classeOne.getName())) {
                        // A mapping built here only serves to validate the foreign key; it is not
                        // stored, so the class is mapped again with its own validations after this
                        // class is registered.
                        clsMapOne = new ClasseMapejada(classeOne);
                        llistaClassesOnePendents.put(nomPropietat,classeOne);
                    } else {
                        //Si la tenim mapejada obtenim el mapeig
                        clsMapOne = llistaClasses.get(classeOne.getName());
                    }

                    //Una vegada ja tenim el mapeig de la classe que apareix a la @join (coneguda també com classeOne), podem 
                    //validar que les claus foraneas estiguin ben definides, vol dir que tinguin les @JoinColum's correctes.
                    for (String nomPropCone: clsMapOne.getLlistaClausPrimaries().keySet()) {
                      //Hem de buscar el columnName amb el que s'ha mapejat a la classeOne
                       Column col = clsMapOne.getLlistaColumnes().get(nomPropCone);                   
                       // An empty column name means the column takes the property name, e.g.
                       // property "id" with @Column(name="") is matched as "id".
                       String nomCampTaulaOne = col.name().equals("")?nomPropCone:col.name(); 
                                       
                      //tot seguit el busquem dins les @JoinColum de la propietat que fa la clau forana
                      //referencedColumnName sobre la classeOne
                      Boolean trobat = false;
                      // Every primary key column of the referenced class must appear as the
                      // referencedColumnName of some @JoinColumn on this property; a composite key
                      // of two columns needs two matching join columns.
                      Iterator<JoinColumn> it = objClsMap.getLlistaClausForanes().get(nomPropietat).iterator();
                      while (it.hasNext() && !trobat){
                        JoinColumn j = it.next();
                        if (j.referencedColumnName().equals(nomCampTaulaOne)){
                          trobat = true;
                        }
                        
                      }
                      if (!trobat){
                         throw new PersistenciaException(PersistenciaException.MapeigClasse_ClauForanaMalDefinida, "Clau forana mal definida a la classe: '" + c.getName() + "' en nom del camp de la taula que representa es obligatori");
                      }                    
                    }                     
                }
            }

            //Relacions 1-N
            if (!objClsMap.getLlistaRelacions1N().isEmpty()) {
                //Iterem per totes les propietats de les relacions 1-N que tenim (classe pare)
                for (String nomPropietat : objClsMap.getLlistaRelacions1N().keySet()) {
                    //Obtenim la anotació de la propietat
                    OneToMany rel1n = objClsMap.getLlistaRelacions1N().get(nomPropietat);
                    // The named property must be the foreign key defined in the child class,
                    // pointing back at this parent class's primary key.
                    String nomPropietaClsN = rel1n.nomPropietatMany(); //Obtenim el nom de la propietat que fa de @ManyToOne dins la classe de la llista
                    //Obtenim la classe del atributClsFills
                    Field f = c.getDeclaredField(nomPropietat);
                    //Obtenim el tipus parametritzat de la llista (atributClsFills)                
                    ParameterizedType tipusdelallista = (ParameterizedType) f.getGenericType();
                    //Obtenim una referència a la CLASSE de la llista per poder mapejar la classe
                    Class<?> classeMany = (Class<?>) tipusdelallista.getActualTypeArguments()[0];

                    ClasseMapejada clsMapMany = null;
                    //Mapejem la classe si encara no està mapejada
                    if (!llistaClasses.containsKey(classeMany.getName())) {
                        clsMapMany = new ClasseMapejada(classeMany);
                        llistaClassesManyPendents.put(nomPropietat,classeMany);
                    } else {
                        //Si la tenim mapejada obtenim el mapeig
                        clsMapMany = llistaClasses.get(classeMany.getName());
                    }
                    
                    //la propietatmany la tenim definida a @OnetoMany, és a dir que la ClauForanes ha d'estar definida en la classeN.
                    //Vol dir que ha de estar a la llistaClausforanes de la classeMany.
                    if (clsMapMany.getLlistaClausForanes().containsKey(nomPropietaClsN)){
                      //Si el propietatMany està definit a la llista de claus foranes d'eixa classe tenim que essser que té
                      //com a referencedColumnName la clau primaria de la classe relacionada.
                      for(String nomPropietatPK : objClsMap.getLlistaClausPrimaries().keySet()){
                        //Hem de buscar el columnName amb el que s'ha mapejat a la classe pare
                        Column col = objClsMap.getLlistaColumnes().get(nomPropietatPK);
                        String nomCampTaulaPK = col.name().equals("")?nomPropietatPK:col.name(); 
                              
                        //tot seguit el busquem dins les @JoinColum de la propietat que fa la clau forana
                        //a la classeMany
                        Boolean trobat = false;
                        Iterator<JoinColumn> it = clsMapMany.getLlistaClausForanes().get(nomPropietaClsN).iterator();
                        while (it.hasNext() && !trobat){
                          JoinColumn j = it.next();
                          if (j.referencedColumnName().equals(nomCampTaulaPK)){
                            trobat = true;
                          }                          
                        }
                        if (!trobat){
                          throw new PersistenciaException(PersistenciaException.MapeigClasse_ClauForanaMalDefinida, "Clau forana mal definida a la classe: '" + clsMapMany.getNomClasse() + "' en nom del camp de la taula que representa es obligatori");
                        }                          
                      }
                    }else{
                      throw new PersistenciaException(PersistenciaException.MapeigClasse_ClauForanaNoDefinida,"La classe '" + clsMapMany.getNomClasse() + "' no t\u00e9 @JoinColum's definides per la propietat '" + nomPropietaClsN + "' del tipus '" + objClsMap.getNomClasse() + "'");
                    }
                }
            }       
        }catch(NoSuchFieldException ex){
          // Only a missing field is converted; other reflection or cast errors propagate
          // unchanged.
          throw new PersistenciaException(PersistenciaException.MapeigClasse_ErrorNoControlat, "Error al obtenir Field de la classe. Motiu: " + ex.getMessage());
        }

        // The class is registered before the pending referenced classes are mapped, so a cycle of
        // references (A to B and back to A) finds A already in llistaClasses and stops instead of
        // recursing forever.
        llistaClasses.put(c.getName(), objClsMap);
        
        //Una vegada ens assegurem que s'ha ficat la classe a la llista de classes mapejades, continuem el procés de manera
        //recursiva
        try {
            for (String nomPropietat : llistaClassesOnePendents.keySet()) {
                Class<?> classeOne = llistaClassesOnePendents.get(nomPropietat);
                afegirClasse(classeOne);
            }
            
            for (String nomPropietat : llistaClassesManyPendents.keySet()) {
                Class<?> classeMany = llistaClassesManyPendents.get(nomPropietat);
                afegirClasse(classeMany);
            }        
        } catch (PersistenciaException ex) {
            // Si una classe relacionada no és vàlida, aquesta tampoc queda mapejada
            llistaClasses.remove(c.getName());
            throw ex;
        }

    }
}
