/*
 * Stand-in for Google Mobile Ads (com.google.android.gms.ads): there is no ad network here, so
 * the size is only kept.
 */
package com.google.android.gms.ads;

public class AdSize {

    public static final int FULL_WIDTH = -1;

    private final int width;
    private final int height;

    /**
     * Width and height in dp; FULL_WIDTH fills the screen's width.
     */
    public AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
