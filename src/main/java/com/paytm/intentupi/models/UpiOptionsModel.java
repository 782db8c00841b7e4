/*
 * A getter-only holder that pairs a ResolveInfo from a package query with the display name and
 * icon that the adapter binds into each row.
 */
package com.paytm.intentupi.models;

import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;

public class UpiOptionsModel {

    private ResolveInfo resolveInfo;
    private String name;
    private Drawable icon;

    public UpiOptionsModel(ResolveInfo resolveInfo, String name, Drawable icon){
        this.resolveInfo = resolveInfo;
        this.name = name;
        this.icon = icon;
    }

    public ResolveInfo getResolveInfo() {
        return resolveInfo;
    }

    public String getName() {
        return name;
    }

    public Drawable getIcon() {
        return icon;
    }
}
