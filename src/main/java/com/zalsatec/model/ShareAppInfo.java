/*
 * Holds what is needed to list one share target and launch it: the package and activity class
 * name, with the label and icon to show.
 */
package com.zalsatec.model;

import android.graphics.drawable.Drawable;

/**
 * An app that takes a "text/plain" ACTION_SEND: package, activity class, label and icon.
 */
public class ShareAppInfo {

    private String appPkgName;
    private String appLauncherClassName;
    private String appName;
    /**
     * Keeps a reference to the Drawable object itself rather than a resource id.
     */
    private Drawable appIcon;

    public String getAppPkgName() {
        return appPkgName;
    }

    public void setAppPkgName(String appPkgName) {
        this.appPkgName = appPkgName;
    }

    public String getAppLauncherClassName() {
        return appLauncherClassName;
    }

    public void setAppLauncherClassName(String appLauncherClassName) {
        this.appLauncherClassName = appLauncherClassName;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public Drawable getAppIcon() {
        return appIcon;
    }

    public void setAppIcon(Drawable appIcon) {
        this.appIcon = appIcon;
    }
}
