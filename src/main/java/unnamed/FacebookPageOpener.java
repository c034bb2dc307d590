/*
 * Opens a Facebook page when handlePair receives a key/value pair, starting the view intent from
 * an activity held only weakly so this listener does not keep it alive; setActivity repoints it to
 * a new activity.
 */
package unnamed;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import java.lang.ref.WeakReference;

public class FacebookPageOpener implements PairListener {
    private WeakReference<Activity> activityRef;

    public FacebookPageOpener(Activity activity) {
        this.activityRef = new WeakReference<>(activity);
    }

    public void setActivity(Activity activity) {
        this.activityRef = new WeakReference<>(activity);
    }

    // Tries the Facebook app first and falls back to the website
    @Override
    public void handlePair(String key, String value) {
        try {
            // value is used as the page id in the app URI, while the web fallback below builds its
            // URL from key instead.
            String fullPath = "fb://page/" + value;
            Intent facebookIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(fullPath));
            // If the activity has been collected nothing is opened, in either branch.
            if (activityRef.get() != null) {
                activityRef.get().startActivity(facebookIntent);
            }
        } catch (ActivityNotFoundException e) {
            String fullPath = "http://www.facebook.com/" + key;
            Intent facebookIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(fullPath));
            if (activityRef.get() != null) {
                activityRef.get().startActivity(facebookIntent);
            }
        }
    }
}
