package unnamed;

import android.content.Context;

import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.lang.ref.WeakReference;
import java.util.Map;

/** The push SDK's device update reply handler: on success the sent properties become the stored baseline; either way the next queued update may run. */
public class UpdateDeviceHandler extends TextHttpResponseHandler {
    private final WeakReference<Context> contextRef;
    private final Map<String, String> params;

    public UpdateDeviceHandler(Context context, Map<String, String> params) {
        contextRef = new WeakReference<>(context);
        this.params = params;
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, String response) {
        Context context = contextRef.get();
        if (context != null) DeviceInfoCollector.applyProperties(context, params);
        ConnectionManager.getInstance().setUpdating(false);
        ConnectionManager.getInstance().processUpdateQueue();
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, String response, Throwable throwable) {
        ConnectionManager.getInstance().setUpdating(false);
        ConnectionManager.getInstance().processUpdateQueue();
    }
}
