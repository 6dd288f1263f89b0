package com.ralnevio.ads.internal;

import android.graphics.drawable.Drawable;

public class AppInfo2 {
    /**
     * Icon, label and link for one app entry; all fields are public and may be null.
     */
    public Drawable icon;
    public String text;
    public String url;
}
