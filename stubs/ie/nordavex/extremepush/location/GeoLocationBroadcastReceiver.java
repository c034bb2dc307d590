package ie.nordavex.extremepush.location;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for the push SDK's location/geofence receiver (Android O and later): records the broadcasts it gets. */
public class GeoLocationBroadcastReceiver extends BroadcastReceiver {
    public static final List<Intent> received = new ArrayList<>();

    @Override
    public void onReceive(Context context, Intent intent) {
        received.add(intent);
    }
}
