// Stand-in for the Tapjoy ad network SDK (not served): connect callbacks.
package com.tapjoy;

public interface TJConnectListener {
    void onConnectSuccess();

    void onConnectFailure();
}
