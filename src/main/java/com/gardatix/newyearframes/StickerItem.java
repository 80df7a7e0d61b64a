/*
 * Plain data holder with the same three fields as StickerCategory.
 */
package com.gardatix.newyearframes;

/**
 * One sticker of a category, as the sticker server lists it.
 */
public class StickerItem {
    public int id;
    public String title;
    public String image;
}
