/*
 * Process-wide publish/subscribe keyed by Message.what. The callbacks registered for a type run on
 * the main looper for each message sent through handler. Registration and dispatch all hold the
 * class lock.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;
import android.util.SparseArray;

import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public final class MessageBus {
    public static final SparseArray<List<Handler.Callback>> listeners = new SparseArray<>();
    public static final Handler handler = new Handler(Looper.getMainLooper(), msg -> {
        synchronized(MessageBus.class) {
            // Iterates over a copy, so a callback may add or remove listeners during dispatch. A
            // type with no list gives an empty copy, and the message is reported as handled in
            // every case.
            Iterator<Handler.Callback> iterator = new LinkedList<>(listeners.get(msg.what, Collections.emptyList())).iterator();

            while(iterator.hasNext()) {
                Handler.Callback listener = iterator.next();
                listener.handleMessage(msg);
            }

            return true;
        }
    });

    public static void removeListener(int messageType, Handler.Callback handler) {
        synchronized(MessageBus.class) {
            List<Handler.Callback> list = listeners.get(messageType, new LinkedList<>());
            // Removes a single occurrence. A callback added twice is called twice per message and
            // needs two removals.
            list.remove(handler);
            listeners.put(messageType, list);
        }
    }

    public static void addListener(int messageType, Handler.Callback handler) {
        synchronized(MessageBus.class) {
            List<Handler.Callback> list = listeners.get(messageType, new LinkedList<>());
            list.add(handler);
            listeners.put(messageType, list);
        }
    }
}
