// Stand-in for the Vungle ad network SDK (not served): play options.
package com.vungle.warren;

public class AdConfig {
    public boolean muted;

    public void setMuted(boolean muted) {
        this.muted = muted;
    }
}
