/*
 * Stores one sticker's strings through setters with no checks, so unset fields read back as null.
 * changeTag and productId have setters only, and SubBannerOverlaypojo reuses all four fields
 * unchanged.
 */
package com.telrania.superpowerseffects.photomontages.pojo;

/**
 * One sticker of a sticker category.
 */
public class SubBannerPojo {
    private String name;
    private String changeTag;
    private String image;
    private String productId;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setChangeTag(String changeTag) {
        this.changeTag = changeTag;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }
}
