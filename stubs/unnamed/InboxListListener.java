package unnamed;

import android.content.Context;

import ie.nordavex.extremepush.api.model.Message;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/** Stand-in for the push SDK's inbox list listener. */
public interface InboxListListener {
    void onInboxList(ArrayList<Message> messages, WeakReference<Context> context);
}
