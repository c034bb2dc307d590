package unnamed;

import android.app.Activity;
import android.content.Context;

/** Stand-in for the push SDK's beacon scanner: there is no Bluetooth here, it only tracks whether it is initialised and scanning. */
public class BeaconManager {
    private static final BeaconManager instance = new BeaconManager();
    public boolean initialised;
    public boolean scanning;

    public static BeaconManager getInstance() { return instance; }

    public void init(Context context) { initialised = true; }

    public void start(Activity activity) { scanning = initialised; }

    public void stop() { scanning = false; }

    public void pause() { scanning = false; }
}
