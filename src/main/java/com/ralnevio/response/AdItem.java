/*
 * Holds one ad entry read from a JSON object, with each missing field replaced by a fixed default,
 * plus a link back to the AdResponse that built it.
 */
package com.ralnevio.response;

import java.io.Serializable;

import org.json.JSONObject;

public final class AdItem implements Serializable {

    private String type;
    private String body;
    private String lurl;
    private String ad;
    private boolean isNew;
    private boolean mg;
    private int ctdown;
    final AdResponse owner;

    public AdItem(AdResponse owner, JSONObject json) {
        this.owner = owner;

        type = json.optString("type", "");
        body = json.optString("body", "");
        lurl = json.optString("lurl", "");
        ad = json.optString("ad", "");
        isNew = json.optBoolean("isNew", false);
        mg = json.optBoolean("mg", false);
        // optInt gives 10 when "ctdown" is absent or not a number, and coerces a numeric string
        // such as "5" to 5.
        ctdown = json.optInt("ctdown", 10);
    }

    public String getBody() {
        return body;
    }
    public String getAd() {
        return ad;
    }

    public boolean isMg() {
        return mg;
    }
    public int getCountdown() {
        return ctdown;
    }
}
