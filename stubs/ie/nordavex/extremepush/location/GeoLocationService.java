package ie.nordavex.extremepush.location;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for the push SDK's geo location service (below Android O): there is no location source here; it records the intents it is started with. */
public class GeoLocationService extends Service {
    public static final List<Intent> started = new ArrayList<>();

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        started.add(intent);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) { return null; }
}
