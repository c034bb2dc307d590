package ie.nordavex.extremepush.ui;

import android.app.Activity;
import android.app.Dialog;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Toast;

import ie.nordavex.extremepush.api.model.Message;
import ie.nordavex.extremepush.api.model.events.CloseInAppEvent;
import ie.nordavex.extremepush.api.model.events.InAppActionDeliveredEvent;

import java.util.Map;
import java.util.WeakHashMap;

import com.squareup.otto.Bus;

/**
 * Stand-in for the push SDK's in-app message popup: a dialog showing the message's in-app html in a
 * WebView. Showing it reports delivery; closing it posts CloseInAppEvent so the next one can show.
 */
public class PopupDialog {
    public static Message currentMessage;
    private static final Map<Activity, PopupDialog> byActivity = new WeakHashMap<>();
    /** The last redeem result shown: success flag and status code. */
    public static String lastRedeemResult;
    private final Dialog dialog;

    private PopupDialog(Activity activity, Message message) {
        dialog = new Dialog(activity);
        WebView webView = new WebView(activity);
        webView.loadDataWithBaseURL(null, message.inapp == null ? "" : message.inapp, "text/html", "UTF-8", null);
        dialog.setContentView(webView);
        dialog.setOnDismissListener(d -> {
            if (currentMessage == message) currentMessage = null;
            post(new CloseInAppEvent());
        });
    }

    /** Posts on the app's push event bus (unnamed.BusProvider, looked up by name as the SDK sits outside the app). */
    private static void post(Object event) {
        try {
            ((Bus) Class.forName("unnamed.BusProvider").getMethod("getBus").invoke(null)).post(event);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    public static PopupDialog show(Activity activity, Message message, boolean onActivityActive) {
        if (activity == null || activity.isFinishing()) return null;
        PopupDialog popup = new PopupDialog(activity, message);
        byActivity.put(activity, popup);
        currentMessage = message;
        popup.dialog.show();
        // The in-app page fills the screen over the activity (a web view has no size of its own to wrap).
        popup.dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        if (!onActivityActive) post(new InAppActionDeliveredEvent(message));
        return popup;
    }

    public void dismiss() {
        if (dialog.isShowing()) dialog.dismiss();
    }

    public boolean isShowing() { return dialog.isShowing(); }

    public static void removeFromActivity(Activity activity) {
        PopupDialog popup = activity == null ? null : byActivity.remove(activity);
        if (popup != null) popup.dismiss();
    }

    /** Shows the outcome of an in-app redeem. */
    public static void showRedeemResult(boolean success, int statusCode) {
        lastRedeemResult = (success ? "redeemed " : "redeem failed ") + statusCode;
        for (Activity activity : byActivity.keySet()) {
            Toast.makeText(activity, lastRedeemResult, Toast.LENGTH_SHORT).show();
            return;
        }
    }
}
