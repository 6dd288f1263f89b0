package com.ralnevio.v4.monitor;

import org.json.JSONArray;

import java.io.Serializable;

/**
 * The "moninfo" list of an ad answer, kept as its JSON text so that it can be serialized.
 */
public class MonitorInfo implements Serializable {
    private final String json;

    public MonitorInfo(JSONArray moninfo) {
        json = moninfo == null ? null : moninfo.toString();
    }

    @Override
    public String toString() {
        return json;
    }
}
