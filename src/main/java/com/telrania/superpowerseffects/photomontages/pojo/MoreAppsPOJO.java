package com.telrania.superpowerseffects.photomontages.pojo;

/**
 * One app of the final screen's more-apps grid: name, icon URL and the store link opened on tap.
 */
public class MoreAppsPOJO {
    private String name;
    private String icon;
    private String link;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }
}
