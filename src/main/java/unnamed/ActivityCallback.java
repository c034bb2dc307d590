/*
 * Callback interface that receives an Activity through onActivity whenever the implementer is
 * invoked.
 */
package unnamed;

import android.app.Activity;

public interface ActivityCallback {
    public void onActivity(Activity activity);
}
