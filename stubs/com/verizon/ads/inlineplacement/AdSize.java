// Stand-in for the Verizon Media ads SDK (not served): a banner size.
package com.verizon.ads.inlineplacement;

public class AdSize {
    public final int width;
    public final int height;

    public AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
