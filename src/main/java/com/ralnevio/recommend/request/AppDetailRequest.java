/*
 * Supplies one fixed parameter, sf=7, which VolleyRequestBase.genRequestUrl appends as a query
 * pair to each URL it builds for this request.
 */
package com.ralnevio.recommend.request;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class AppDetailRequest extends VolleyRequestBase {

	public AppDetailRequest(Context context) {
		super(context);
	}

	@Override
	public Map<String, Object> genParametersMap() {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("sf", "7");
		return map;
	}

}
