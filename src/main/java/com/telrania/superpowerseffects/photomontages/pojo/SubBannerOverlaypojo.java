package com.telrania.superpowerseffects.photomontages.pojo;

/**
 * One overlay of an overlay category. It holds what a sticker of a sticker category holds.
 */
public class SubBannerOverlaypojo extends SubBannerPojo {
}
