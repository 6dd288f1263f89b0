/*
 * Stand-in for the mediation SDK's adapter registry (the host program that loads this SDK's
 * adapter). It loads an adapter class by name through the class's static load(AdapterRegistry)
 * and creates registered adapters by network type.
 */
package com.galribex;

import com.galribex.adapters.AdViewAdapter;

import java.util.HashMap;
import java.util.Map;

public class AdapterRegistry {
    private final Map<Integer, Class<? extends AdViewAdapter>> adapters =
            new HashMap<Integer, Class<? extends AdViewAdapter>>();

    public void register(int networkType, Class<? extends AdViewAdapter> adapterClass) {
        adapters.put(networkType, adapterClass);
    }

    /** Calls the adapter class's static load(AdapterRegistry), as the mediation SDK does at start. */
    public void loadAdapter(String className) throws Exception {
        Class.forName(className).getMethod("load", AdapterRegistry.class).invoke(null, this);
    }

    /** A new adapter for the network type, or null when none registered it. */
    public AdViewAdapter create(int networkType) throws Exception {
        Class<? extends AdViewAdapter> adapterClass = adapters.get(networkType);
        return adapterClass == null ? null : adapterClass.getDeclaredConstructor().newInstance();
    }
}
