package ie.nordavex.extremepush;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import ie.nordavex.extremepush.api.model.Message;

import org.json.JSONException;
import org.json.JSONObject;

import java.lang.ref.WeakReference;

/**
 * Stand-in for the push SDK's messaging service that receives a push (the code names it by its
 * extras keys, "ie.nordavex.extremepush.GCMIntenService.extras_push_*"). There is no push network
 * here: a push arrives as an Intent started on this service whose extras are the push's data, string
 * pairs as the push service sends them ("xpush", "id", "alert", "title", "deeplink", ...). The data
 * goes, as one JSON object, to the SDK's own parser (ResponseParser.parseMessage, pushes only) and
 * the message is shown by the SDK's NotificationHelper, and the inbox badge of an app in front is refreshed
 * (PushConnector.refreshBadgeOnForeground). Those SDK classes sit in the app's tree, so
 * they are reached by name.
 */
public class GCMIntenService extends Service {
    public static final String EXTRAS_PUSH_MESSAGE = "ie.nordavex.extremepush.GCMIntenService.extras_push_message";

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && intent.getExtras() != null) {
            onMessageReceived(this, intent.getExtras());
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    /** Parses one push's data and shows it; returns the message, or null when it is no push. */
    public static Message onMessageReceived(Context context, Bundle data) {
        try {
            JSONObject json = new JSONObject();
            for (String key : data.keySet()) json.put(key, String.valueOf(data.get(key)));
            Message message = (Message) Class.forName("unnamed.ResponseParser")
                .getMethod("parseMessage", String.class, WeakReference.class, boolean.class)
                .invoke(null, json.toString(), new WeakReference<>(context), false);
            if (message != null) {
                Class.forName("unnamed.NotificationHelper")
                    .getMethod("showNotification", Context.class, Message.class, Intent.class)
                    .invoke(null, context.getApplicationContext(), message, null);
                // As the SDK's service does, the inbox badge of the app in front is fetched anew (the push is in the inbox).
                Object connector = Class.forName("unnamed.PushConnector").getField("instance").get(null);
                if (connector != null) connector.getClass().getMethod("refreshBadgeOnForeground").invoke(connector);
            }
            return message;
        } catch (JSONException | ReflectiveOperationException e) {
            throw new IllegalStateException("push not handled", e);
        }
    }
}
