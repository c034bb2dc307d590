package unnamed;

import android.content.Context;

import java.lang.ref.WeakReference;

/** Stand-in for the push SDK's inbox badge listener. */
public interface InboxBadgeListener {
    void onBadgeUpdated(int badge, WeakReference<Context> context);
}
