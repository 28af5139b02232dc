/*
 * Carries one category's name, version, image, package id and id as strings set one by one with no
 * checks, so unset fields read as null. OverlayCategoryPojo inherits all of these unchanged.
 */
package com.telrania.superpowerseffects.photomontages.pojo;

/**
 * One sticker category; its id is also the refCode of the row holding its stickers.
 */
public class StickerCategoryPojo {
    private String name;
    private String version;
    private String image;
    private String packageId;
    private String id;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * version has a setter but no getter in this class.
     */
    public void setVersion(String version) {
        this.version = version;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getPackageId() {
        return packageId;
    }

    public void setPackageId(String packageId) {
        this.packageId = packageId;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
}
