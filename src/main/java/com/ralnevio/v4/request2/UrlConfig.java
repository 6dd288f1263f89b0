package com.ralnevio.v4.request2;

import com.ralnevio.recommend.util.RecommendResources;

/**
 * Addresses of the report endpoints and the store's home page.
 */
public class UrlConfig {
    public static final String baseUrl = "http://api.adserver.example/core/url";
    public static final String counterUrl = baseUrl;
    public static final String RECOMMEND_HOME_URL = RecommendResources.STRING_DEFAULT_URL;
    public static boolean testMode = false;
}
