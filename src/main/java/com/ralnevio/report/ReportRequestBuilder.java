/*
 * Gathers the type, context and url that a ReportSaveTask reads directly from the builder; withUrl
 * returns the builder for chaining.
 */
package com.ralnevio.report;

import android.content.Context;

import com.ralnevio.v4.response.ReportCallback;

class ReportRequestBuilder {

	Context context;

	ReportCallback listener;

	String type;

	String url;

	public ReportRequestBuilder(String type, Context context) {
		this.type = type;
		this.context = context;
	}

	public ReportRequestBuilder withUrl(String url) {
		this.url = url;
		return this;
	}

	public ReportSaveTask build() {
		return new ReportSaveTask(this);
	}

}
