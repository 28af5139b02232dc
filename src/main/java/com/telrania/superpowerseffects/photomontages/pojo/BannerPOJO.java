/*
 * Holds the strings of one banner entry in private fields with plain getters and setters. Nothing
 * is checked or copied, so each getter returns exactly what was last set, or null before any set,
 * and no call order is needed.
 */
package com.telrania.superpowerseffects.photomontages.pojo;

/**
 * One promoted package of the banner strip, as read from the banners JSON.
 */
public class BannerPOJO {
    private String imageNew;
    private String promoApp;
    private String refCode;
    private String icon;
    private String cta;
    private String version;
    private String packageDesc;
    private String packageId;
    private String packageName;
    private String frameType;

    public String getImageNew() {
        return imageNew;
    }

    public void setImageNew(String imageNew) {
        this.imageNew = imageNew;
    }

    public String getPromoApp() {
        return promoApp;
    }

    public void setPromoApp(String promoApp) {
        this.promoApp = promoApp;
    }

    /**
     * refCode, cta, version, packageName and frameType have setters here but no getters, so
     * callers can store these values but cannot read them back through this class.
     */
    public void setRefCode(String refCode) {
        this.refCode = refCode;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setCta(String cta) {
        this.cta = cta;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getPackageDesc() {
        return packageDesc;
    }

    public void setPackageDesc(String packageDesc) {
        this.packageDesc = packageDesc;
    }

    public String getPackageId() {
        return packageId;
    }

    public void setPackageId(String packageId) {
        this.packageId = packageId;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setFrameType(String frameType) {
        this.frameType = frameType;
    }
}
