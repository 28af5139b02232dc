package com.telrania.superpowerseffects.photomontages.pojo;

/**
 * One app of a more-apps or exit list: its name, icon URL and store link (appId holds the full link).
 */
public class AppSettings {
    private String appName;
    private String appiconImage;
    private String appId;

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getAppiconImage() {
        return appiconImage;
    }

    public void setAppiconImage(String appiconImage) {
        this.appiconImage = appiconImage;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }
}
