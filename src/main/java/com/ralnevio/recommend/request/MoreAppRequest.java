/*
 * Supplies the constructor's page number and the fixed sf=7 pair, which genRequestUrl appends to
 * the URL in unspecified HashMap order.
 */
package com.ralnevio.recommend.request;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class MoreAppRequest extends VolleyRequestBase {

	private int mPage = 0;

	public MoreAppRequest(int page, Context context) {
		super(context);
		mPage = page;
	}

	@Override
	public Map<String, Object> genParametersMap() {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("page", mPage);
		map.put("sf", "7");
		return map;
	}

}
