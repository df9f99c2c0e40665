/*
 * Stand-in for the ad service's SDK (no ad network is reached here); see README.md.
 * The size of an ad in density-independent pixels.
 */
package com.google.ads;

public class AdSize {
    public static final AdSize BANNER = new AdSize(320, 50);

    final int width;
    final int height;

    private AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
