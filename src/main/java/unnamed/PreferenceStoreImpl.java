package unnamed;

import android.content.Context;
import android.widget.Toast;

/**
 * The controller's prepare-lobby message sink: shows a text message to the user as a short toast.
 * The lobby hands it its entry message on every entry; an entry without one shows nothing.
 */
public class PreferenceStoreImpl implements MessageCallback {

    private final Context context;

    public PreferenceStoreImpl(Context context) {
        this.context = context;
    }

    @Override
    public void onMessage(String message) {
        if (message == null || message.isEmpty()) {
            return;
        }
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }
}
