package edu.garvenex.jfuentes.fp.anotacions;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Used alone for a single-column foreign key, or once per column inside JoinColumns for a
 * composite key.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(value = { ElementType.FIELD })
public @interface JoinColumn {

	// Atribut per indicar el nom del camp de la taula que fa de clau forana
	String name() default "";

	// Atribut per indicar el nom del camp de la taula referenciada (clau primària)
	String referencedColumnName() default "";

	// Atribut per indicar si la clau forana no pot ser null
	boolean obligatori() default false;
}
