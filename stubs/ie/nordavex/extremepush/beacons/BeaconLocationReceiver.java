package ie.nordavex.extremepush.beacons;

import android.content.Context;

/** Stand-in for the push SDK's beacon location receiver: there are no beacons here, it only records whether it is registered. */
public class BeaconLocationReceiver {
    private static final BeaconLocationReceiver instance = new BeaconLocationReceiver();
    public boolean registered;

    public static BeaconLocationReceiver getInstance() { return instance; }

    public void unregister(Context context) { registered = false; }
}
