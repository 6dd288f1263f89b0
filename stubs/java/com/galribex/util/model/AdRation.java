/*
 * Stand-in for the mediation SDK's ration: one network's slot, with its network type and key
 * (this SDK's publisher id).
 */
package com.galribex.util.model;

public class AdRation {
    public int type;
    public String key;

    public AdRation(int type, String key) {
        this.type = type;
        this.key = key;
    }
}
