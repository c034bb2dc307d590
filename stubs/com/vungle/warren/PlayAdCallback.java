// Stand-in for the Vungle ad network SDK (not served): playback callbacks.
package com.vungle.warren;

public interface PlayAdCallback {
    void onAdStart(String id);

    void onAdEnd(String id, boolean completed, boolean isClick);

    void onError(String id, Throwable cause);
}
