package ie.nordavex.extremepush.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import ie.nordavex.extremepush.api.model.Message;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the push SDK's core receiver: records the ids of notifications the user cleared.
 * It is ready once the app has a server device id.
 */
public class CoreBroadcastReceiver extends BroadcastReceiver {
    public static final List<String> clearedMessageIds = new ArrayList<>();

    @Override
    public void onReceive(Context context, Intent intent) {
        Message message = intent.getParcelableExtra("ie.nordavex.extremepush.GCMIntenService.extras_push_message");
        if ("ie.nordavex.extremepush.NOTIFICATION_CLEARED".equals(intent.getAction()) && message != null) clearedMessageIds.add(message.id);
    }

    public static boolean isReady(Context context) {
        String id = context.getSharedPreferences("gcmlib_pref", Context.MODE_PRIVATE).getString("server_device_id", "");
        return !id.isEmpty();
    }
}
