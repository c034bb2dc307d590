/*
 * Broadcast receiver that ignores the intent's contents and, for every broadcast it receives,
 * passes the context to PushConnector.Builder.restore.
 */
package ie.nordavex.extremepush.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import unnamed.PushConnector;

public class XPBeaconReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        PushConnector.Builder.restore(context);
    }
}
