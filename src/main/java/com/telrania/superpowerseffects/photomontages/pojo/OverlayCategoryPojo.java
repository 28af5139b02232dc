package com.telrania.superpowerseffects.photomontages.pojo;

/**
 * One overlay category; its id is also the refCode of the row holding its overlays. It holds
 * what a sticker category holds.
 */
public class OverlayCategoryPojo extends StickerCategoryPojo {
}
