package unnamed;

import android.content.Context;

import java.lang.ref.WeakReference;

/** Stand-in for the push SDK's deep link payload callback. */
public interface ReceiveCallback {
    void onReceive(String payload, WeakReference<Context> context);
}
