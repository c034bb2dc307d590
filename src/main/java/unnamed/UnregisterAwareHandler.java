/*
 * Wraps a TextHttpResponseHandler delegate, holding the context only weakly. Successes pass
 * straight to the delegate. Failures are parsed for a server code: 901 disables the
 * ConnectionManager and clears the stored server device id, and the delegate's onFailure runs only
 * for -1 (no code) or -14 (unparseable body). Failures carrying any other server code, 901
 * included, are not forwarded.
 */
package unnamed;

import android.content.Context;

import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.lang.ref.WeakReference;

public class UnregisterAwareHandler extends TextHttpResponseHandler {

    /**
     * Server code meaning the device is no longer registered.
     */
    public static final int DEVICE_UNREGISTERED = 901;
    protected final TextHttpResponseHandler delegate;
    protected final WeakReference<Context> contextRef;

    public UnregisterAwareHandler(Context context, TextHttpResponseHandler delegate) {
        super();
        contextRef = new WeakReference<>(context);
        this.delegate = delegate;
    }


    @Override
    public void onFailure(int i, Header[] headers, String s, Throwable throwable) {

        int code = ResponseParser.parseCode(s);

        if (code == DEVICE_UNREGISTERED) {
            ConnectionManager.getInstance().setEnabled(false);
            Context context = contextRef.get();
            // The device id is cleared only while the context is still reachable; the
            // ConnectionManager is disabled either way.
            if (context != null) {
                PushPrefs.setServerDeviceId(context, "");
            }
        }

        // Only bodies without a usable server code reach the delegate.
        if (code == -1 || code == ResponseParser.GCMErrorCode) {
            delegate.onFailure(i, headers, s, throwable);
        }
    }

    @Override
    public boolean getUseSynchronousMode() {
        // Always asynchronous, so callbacks are not run on the calling thread.
        return false;
    }

    @Override
    public void onSuccess(int i, Header[] headers, String s) {
        delegate.onSuccess(i, headers, s);
    }

}
