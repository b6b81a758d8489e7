package edu.garvenex.jfuentes.fp.anotacions;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Runtime retention lets reflection find the key field; omitting tipusClau means the key is
 * supplied manually.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(value = { ElementType.FIELD })
public @interface PrimaryKey {

	/**
	 * Atribut per indicar si la clau primaria es calcularà automàticament
	 * o s'indicarà manualment
	 */
	TipusPrimariKey tipusClau() default TipusPrimariKey.MANUAL;
}
