package com.ralnevio.util;

import android.util.Pair;

import java.util.HashMap;
import java.util.Map;

/**
 * Splits a query string ("a=1&b=2", or the part of a url after '?') into its pairs. Values are not
 * decoded; a key without '=' gets an empty value.
 */
public class QueryParser {

    public static Map<String, String> parse(String query) {
        Map<String, String> pairs = new HashMap<String, String>();
        if (query == null) {
            return pairs;
        }
        // Everything up to the first '?' is dropped. A string without one is parsed whole.
        int start = query.indexOf('?');
        if (start != -1) {
            query = query.substring(start + 1);
        }
        for (String p : query.split("&")) {
            if (p.length() > 0) {
                Pair<String, String> pair = parsePair(p);
                // A repeated key keeps its last value.
                pairs.put(pair.first, pair.second);
            }
        }
        return pairs;
    }

    public static Pair<String, String> parsePair(String p) {
        int eq = p.indexOf('=');
        if (eq == -1) {
            return new Pair<String, String>(p, "");
        }
        // The split is at the first '=', so "a=b=c" gives key "a" and value "b=c".
        return new Pair<String, String>(p.substring(0, eq), p.substring(eq + 1));
    }
}
