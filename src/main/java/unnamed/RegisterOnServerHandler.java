/*
 * Handles the server's response to device registration and schedules repeated registration
 * attempts on the main looper, with delays computed by the backoff from baseDelay and retryCount.
 * A response carrying an id stores it, starts device info collection and enables the connection
 * manager. A response without an id stores an empty id and, if the response names a different
 * domain, saves that domain and retries. Failures with no body or an unsuccessful body retry until
 * maxRetries and then clear the stored id. Each retry calls PushApiClient.registerDevice with this
 * same handler, so retryCount carries across attempts.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.lang.ref.WeakReference;

final class RegisterOnServerHandler extends TextHttpResponseHandler {
    private static final String TAG = "RegisterOnServerHandler";
    private static final String SERVER_REGISTER_ERROR = "Could not register device on Server";
    private WeakReference<Context> contextRef;
    private Handler handler;
    private Long baseDelay;
    /**
     * Incremented in onFailure after scheduling, so the first retry is computed with a count of 0.
     */
    private int retryCount;
    private int maxRetries;
    /**
     * Built once in init and reused for every retry, so each later response comes back to this
     * instance.
     */
    private Runnable retryRunnable;
    private BackoffStrategy backoff;

    public RegisterOnServerHandler(Context context) {
        init(context, Defaults.DEFAULT_BASE_DELAY, Defaults.DEFAULT_MAX_RETRIES);
    }

    private void init(Context context, Long baseDelay, int maxRetries) {
        contextRef = new WeakReference<Context>(context);
        retryCount = 0;
        // Bound to the main looper, so retries always run on the main thread.
        this.handler = new Handler(Looper.getMainLooper());
        this.baseDelay = baseDelay;
        this.maxRetries = maxRetries;
        this.backoff = new ExponentialBackoff();
        this.retryRunnable = new Runnable() {
            @Override
            public void run() {
                Context context = contextRef.get();
                if(context == null) {
                    // wtf, do not crash please
                    return;
                }
                PushApiClient.registerDevice(context, RegisterOnServerHandler.this);
            }
        };
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, String responseString) {
        final Context context = contextRef.get();
        if(context == null) {
            // wtf, do not crash please
            return;
        }
        // A null body schedules a retry and returns before any parsing.
        if(responseString == null) {
            scheduleRetry();
            return;
        }
        LogEventsUtils.logDebug(TAG, "Caught response:" + responseString);

        String id = ResponseParser.parseResponseId(responseString);
        String key = ResponseParser.parseKey(responseString);
        // Without an id, the response domain is compared with the stored server URL ignoring case;
        // only a different domain is saved and triggers a retry.
        if(id == null) {
            String responseDomain = ResponseParser.parseDomain(responseString);
            if(!PushPrefs.getServerUrl(context).equalsIgnoreCase(responseDomain)) {
                // Got new domain
                PushPrefs.setServerUrl(responseDomain, context);
                scheduleRetry();
            }
        }
        // Reached for every non-null body, so a returned key is stored even when no id came back.
        if(key != null) {
            PushPrefs.setPropertyDeviceKey(context, key);
        }

        Notifier.handleResponse(responseString, context);
        if(id != null) {
            LogEventsUtils.logDebug(TAG, "Registered on server with id: " + id);
            PushPrefs.setServerDeviceId(context, id );
            DeviceInfoCollector.initDeviceInfo(context);
            ConnectionManager.getInstance().setEnabled(true);
        } else {
            LogEventsUtils.logDebug(TAG, SERVER_REGISTER_ERROR);
            // Also reached after a domain change has scheduled a retry, so the stored id is empty
            // until a later response supplies one.
            PushPrefs.setServerDeviceId(context, "");
        }
    }

    private void scheduleRetry() {
        // The same delay is computed twice, once divided by 1000 for the log in seconds and once
        // in milliseconds for postDelayed.
        LogEventsUtils.logDebug(TAG, "Delayed registration on : " + backoff.transform(baseDelay, retryCount) / 1000L + " seconds.");
        handler.postDelayed(retryRunnable, backoff.transform(baseDelay, retryCount));
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
        Context context = contextRef.get();
        if(context == null) {
            // wtf, do not crash please
            return;
        }

        LogEventsUtils.logDebug(TAG, SERVER_REGISTER_ERROR + ":" + responseString + ";\n" + throwable.getMessage());
        // A null body and a body whose success flag is false take the same path. With maxRetries
        // 3, failures at counts 0, 1 and 2 schedule retries and raise the count, and the fourth
        // failure stores an empty device id.
        if(responseString == null) {
            if(retryCount < maxRetries) {
                scheduleRetry();
                retryCount++;
            } else {
                PushPrefs.setServerDeviceId(context, "");
            }
            return;
        }
        boolean isSuccess = ResponseParser.parseSuccess(responseString);
        // A failure whose body parses as successful is neither retried nor clears the id.
        if(!isSuccess) {
            if(retryCount < maxRetries) {
                scheduleRetry();
                retryCount++;
            } else {
                PushPrefs.setServerDeviceId( context, "");
            }
        }
    }
}
