package edu.garvenex.jfuentes.fp.anotacions;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Only on types and kept at runtime; an empty name is the default when none is given.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(value = { ElementType.TYPE })
public @interface Table {

	// Atribut per indicar el nom de la taula a la base de dades relacionada amb la clase
	String name() default "";

}
