/*
 * Wraps a single GoogleApiClient with the location API and keeps it connected. create must be
 * called once before getInstance, which throws otherwise; a second create also throws. A
 * successful connection is posted on the event bus and, on Android O and later, triggers geofence
 * startup. A failure is posted with its result, and a suspension reconnects at once. The connector
 * also reconnects when the app's first activity resumes, through LifecycleMonitor.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;

import ie.nordavex.extremepush.api.model.events.GoogleApiClientConnectedEvent;
import ie.nordavex.extremepush.api.model.events.GoogleApiClientFailedEvent;

public class GoogleConnector implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LifecycleMonitor.LifecycleCallbacks {
    private static  GoogleConnector instance;
    private static final String TAG = "efy";

    private final GoogleApiClient googleApiClient;

    private GoogleConnector(Context context) {
        googleApiClient = new GoogleApiClient.Builder(context)
                .addApi(LocationServices.API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this).build();
        // Registering here means onFirstResumed drives the connection without callers having to
        // call connect.
        LifecycleMonitor.getInstance().addListener(this);
    }

    public static boolean isCreated(){
        return instance != null;
    }

    public static GoogleConnector create(Context context) {
        if(instance != null) throw new IllegalStateException("GoogleConnector already created.");
        instance = new GoogleConnector(context);
        return instance;
    }

    public static GoogleConnector getInstance(){
        if(instance == null)  throw new IllegalStateException("GoogleConnector wasn't created.");
        return instance;
    }

    @Override
    public void onConnected(Bundle bundle) {
        BusProvider.getBus().post(new GoogleApiClientConnectedEvent());
        // onStartup dereferences PushConnector.appContextRef, so that reference must already be
        // set when the connection completes on O and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        GeofenceManager.getInstance().onStartup();

        LogEventsUtils.logDebug(TAG, "Connection to GoogleApi succeeded");
    }

    @Override
    public void onConnectionSuspended(int i) {
        LogEventsUtils.logDebug(TAG, "Connection to GoogleApi suspended");
        // Reconnects straight away, with no delay or retry limit.
        googleApiClient.connect();
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        LogEventsUtils.logDebug(TAG, "Connection to GoogleApi failed");
        BusProvider.getBus().post(new GoogleApiClientFailedEvent(connectionResult));
    }

    @Override
    public void onFirstResumed(Activity activity) {
        if (googleApiClient != null) {
            // The check avoids starting a second connection while one is already in progress.
            if (!googleApiClient.isConnected() && !googleApiClient.isConnecting())
                googleApiClient.connect();
        }
    }

    @Override
    public void onLastPaused(Activity activity) {}

    @Override
    public void onLastStopped(Activity activity) {}

    @Override
    public void onFirstStarted(Activity activity) {}

    public GoogleApiClient getClient(){
        return googleApiClient;
    }

    public void connect(){
        googleApiClient.connect();
    }

    public boolean isConnected(){
        return googleApiClient.isConnected();
    }
}
