/*
 * Supplies only the fixed sf=7 pair for VolleyRequestBase.genRequestUrl to append, the same map
 * AppDetailRequest returns.
 */
package com.ralnevio.recommend.request;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class RecommendOtherPageRequest extends VolleyRequestBase {

	public RecommendOtherPageRequest(Context context) {
		super(context);
	}

	@Override
	public Map<String, Object> genParametersMap() {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("sf", "7");
		return map;
	}

}
