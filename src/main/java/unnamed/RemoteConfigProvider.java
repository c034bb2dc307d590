/*
 * Adapts RemoteConfigClient to the RemoteConfigFetcher contract: applyOverrides sets fetch limits
 * and default values, fetchRemoteConfig fetches and activates values and reports the outcome to a
 * callback, and the two getters read single values by key.
 */
package unnamed;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;

import java.util.Map;

public class RemoteConfigProvider extends RemoteConfigFetcher {


    @Override
    public void applyOverrides(Map<String, Object> overrides) {
        // Fetches are limited to once per 3600 seconds (one hour), and each fetch gives up after 5
        // seconds.
        final RemoteConfigSettings configSettings = new RemoteConfigSettings.Builder()
                .setMinimumFetchIntervalInSeconds(3600L)
                .setFetchTimeoutInSeconds(5L)
                .build();
        RemoteConfigClient.getInstance().setConfigSettings(configSettings);
        // A null map keeps the existing defaults; a non-null one is passed to the client as the
        // defaults.
        if (overrides != null) {
            RemoteConfigClient.getInstance().setDefaults(overrides);
        }
    }

    @Override
    protected void fetchRemoteConfig(final ValueConsumer<Boolean> callback) {
        // A failed task reaches both listeners, but only the failure listener reports it. A cancelled
        // task reaches only the complete listener.
        RemoteConfigClient.getInstance().fetchAndActivate()
                .addOnCompleteListener(new OnCompleteListener<Boolean>() {
                    @Override
                    public void onComplete(Task<Boolean> task) {
                        // Success reports true; the callback may be null and is then skipped in
                        // every branch.
                        if (task.isSuccessful()) {
                            if (callback != null) {
                                callback.accept(true);
                            }
                        } else if (task.isCanceled()) {
                            if (callback != null) {
                                callback.accept(false);
                            }
                        }
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        if (callback != null) {
                            callback.accept(false);
                        }
                    }
                });
    }

    @Override
    public boolean isFlagEnabled(String key) {
        if (key != null) {
            // A null key returns false without querying the client.
            return RemoteConfigClient.getInstance().getBoolean(key);
        }
        return false;
    }

    @Override
    public String getString(String key) {
        if (key != null) {
            // A null key returns null without querying the client.
            return RemoteConfigClient.getInstance().getString(key);
        }
        return null;
    }
}
