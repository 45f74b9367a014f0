/*
 * Holds four theme attribute ids in a fixed order, so each array index names one attribute.
 */
package app.listeners;

public abstract class AttrIds {
    public static final int[] attrIds = {com.talrino.nourish.R.attr.artwork, com.talrino.nourish.R.attr.artworkTone, com.talrino.nourish.R.attr.chapterSubtitle, com.talrino.nourish.R.attr.chapterTitle};
}
