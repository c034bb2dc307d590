package unnamed;

import android.content.Context;
import android.widget.Toast;

/**
 * The controller's message sink: shows a text message to the user as a short toast. Nothing in
 * the tree sends to it yet.
 */
public class PreferenceStoreImpl implements MessageCallback {

    private final Context context;

    public PreferenceStoreImpl(Context context) {
        this.context = context;
    }

    @Override
    public void onMessage(String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }
}
