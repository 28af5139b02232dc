package com.telrania.superpowerseffects.photomontages.pojo;

/**
 * One app of the store-button list: name, icon URL, store link (appId) and bare package id.
 */
public class PlayStorePOJO {
    private String name;
    private String icon;
    private String appId;
    private String packageAp;

    public void setName(String name) {
        this.name = name;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setPackageAp(String packageAp) {
        this.packageAp = packageAp;
    }
}
