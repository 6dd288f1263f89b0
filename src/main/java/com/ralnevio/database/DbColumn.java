package com.ralnevio.database;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a field that is stored in a table column of the same name. enabled marks the table's
 * auto id: it is read back but never written.
 */
@Target({ ElementType.FIELD })
@Retention(RetentionPolicy.RUNTIME)
public @interface DbColumn {
	// Defaults to false, so a plain @DbColumn field is not treated as ignored.
	boolean enabled() default false;
}
