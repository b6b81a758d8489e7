package edu.garvenex.jfuentes.fp.anotacions;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * RUNTIME retention keeps it readable by reflection; only fields may carry it.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(value = { ElementType.FIELD })
public @interface Column {

	// Atribut per indicar el nom del camp de la taula, si no s'indica agafarem el nom de la propietat
	String name() default "";

	// Atribut per indicar si el camp no pot ser null
	boolean obligatori() default false;
}
