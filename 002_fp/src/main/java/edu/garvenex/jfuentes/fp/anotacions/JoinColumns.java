package edu.garvenex.jfuentes.fp.anotacions;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Runtime retention lets the mapper read these join columns by reflection; an empty array means no
 * columns were declared.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(value = { ElementType.FIELD })
public @interface JoinColumns {

	// Atribut per indicar un conjunt de columnes que defineixen la clau foranea
	JoinColumn value() [] default {};
}
