/*
 * Plain data holder with public id, title and image fields and no behaviour.
 */
package com.gardatix.newyearframes;

/**
 * One entry of the sticker server's category list.
 */
public class StickerCategory {
    public int id;
    public String title;
    public String image;
}
