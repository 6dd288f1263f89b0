/*
 * Binds the mapper to ReportColumn. No annotated field is ignored, and an empty annotation name
 * falls back to the Java field's name.
 */
package com.ralnevio.report;

import android.text.TextUtils;

import java.lang.reflect.Field;

public class ReportFieldMapper extends AnnotatedFieldMapper<ReportColumn> {

	@Override
	protected String columnName(ReportColumn annotation, Field field) {
		String name = annotation.name();
		return TextUtils.isEmpty(name) ? field.getName() : name;
	}

	@Override
	protected boolean isIgnored(ReportColumn annotation) {
		return false;
	}

	@Override
	protected Class<ReportColumn> annotationClass() {
		return ReportColumn.class;
	}

}
