package com.ralnevio.ads.internal;

import android.graphics.drawable.Drawable;

/**
 * A plain holder with no constructor beyond the default; its fields are set directly.
 */
public class ApkInfo {
    /**
     * Icon, label, link and package name for one app entry; all fields are public and may be null.
     */
    public Drawable icon;
    public String text;
    public String url;
    public String packageName;
}
