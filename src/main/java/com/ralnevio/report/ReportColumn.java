/*
 * Field marker kept at runtime and read by ReportFieldMapper; an empty name falls back to the
 * field's name.
 */
package com.ralnevio.report;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ ElementType.FIELD })
@Retention(RetentionPolicy.RUNTIME)
public @interface ReportColumn {
	String name() default "";
}
