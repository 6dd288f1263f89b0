package com.ralnevio.recommend.request;

import android.content.Context;

/**
 * Request of the store's home page; its url already carries sf=7.
 */
public class RecommendHomePageRequest extends VolleyRequestBase {
	public RecommendHomePageRequest(Context context) {
		super(context);
	}
}
