/*
 * Holds the details of one installed app together with the booster settings chosen for it. The
 * longer constructor fills in the install data and the boosting flag. Setters fill in the
 * remaining fields (links, priority, mode, mode name, icon, version code, list state) one at a
 * time. The mode object and the mode name are stored separately, and setting one never changes the
 * other.
 */
package com.pridavia.gamespeedbooster.free.best.gamelauncher.livestream.modelclasses;

import android.graphics.drawable.Drawable;

public class AppInfo {

    String appname = "";
    String packagename = "";
    String versionName = "";
    int versionCode = 0;
    Drawable icon;
    public Long size;
    Long dateInstalled;
    private boolean enableBoosting;
    /**
     * Stays null until setMode is called; the default constructor and the longer constructor both
     * leave it null.
     */
    public ConfigurationModes mode = null;
    String iconurl = "";
    String appurl = "";
    int priority = 0;
    /**
     * Boxed flags that start as false; their setters store whatever they are given, including
     * null.
     */
    private Boolean expanded = false;
    private Boolean enableNotification = false;
    /**
     * Shown text for the chosen mode, "N/A" until setModeName replaces it.
     */
    private String modeName = "N/A";

    public AppInfo(){

    }
    /**
     * The icon and app links, priority, mode and mode name keep their field defaults. Because
     * isboosted is unboxed into a primitive, passing null throws a NullPointerException.
     */
    public AppInfo(String appname,String packagename,String versionName,int versionCode,Drawable icon,Long size,Long dateInstalled,Boolean isboosted){
        this.appname = appname;
        this.packagename = packagename;
        this.versionName = versionName;
        this.versionCode = versionCode;
        this.icon = icon;
        this.size = size;
        this.dateInstalled = dateInstalled;
        this.enableBoosting = isboosted;
    }

    public void setMode(ConfigurationModes mode) {
        this.mode = mode;
    }

    public String getIconurl() {
        return iconurl;
    }

    public void setIconurl(String iconurl) {
        this.iconurl = iconurl;
    }

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public String getAppurl() {
        return appurl;
    }

    public void setAppurl(String appurl) {
        this.appurl = appurl;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
    }

    public String getAppName(){
        return appname;
    }

    public String getPackageName(){
        return packagename;
    }
    public String getVersionName(){
        return versionName;
    }
    public int getVersionCode(){
        return versionCode;
    }
    public Drawable getIcon(){
        return icon;
    }
    /**
     * With the default constructor this stays null unless the public size field is assigned
     * directly, as there is no setter.
     */
    public Long getSize(){
        return size;
    }
    public Long getDateInstalled(){
        return dateInstalled;
    }

    public boolean isEnableBoosting() {
        return enableBoosting;
    }

    public void setEnableBoosting(boolean enableBoosting) {
        this.enableBoosting = enableBoosting;
    }

    public Boolean getExpanded() {
        return expanded;
    }

    public void setExpanded(Boolean expanded) {
        this.expanded = expanded;
    }

    public Boolean getEnableNotification() {
        return enableNotification;
    }

    public void setEnableNotification(Boolean enableNotification) {
        this.enableNotification = enableNotification;
    }

    public String getModeName() {
        return modeName;
    }

    public void setModeName(String modeName) {
        this.modeName = modeName;
    }
}
