package edu.garvenex.jfuentes.fp.anotacions;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Kept at runtime and only allowed on fields, so the mapper can find one-to-many links by
 * reflection.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(value = { ElementType.FIELD })
public @interface OneToMany {

	// Atribut per definir el nom de la propietat del costat del many
	String nomPropietatMany() default "";

	// Atribut per definir el nom de la classe del costat del many
	String nomClasseMany() default "";

}
