package unnamed;

import android.content.Context;

import ie.nordavex.extremepush.api.model.Message;

import java.lang.ref.WeakReference;
import java.util.HashMap;

/** Stand-in for the push SDK's listener for opened and received pushes. */
public interface MessageResponseListener {
    void onPushReceived(Message message, HashMap<String, String> actions, WeakReference<Context> context);
}
