/*
 * Interface for objects that hand out an Activity on request through getActivity.
 */
package unnamed;

import android.app.Activity;

public interface ActivityProvider {
    Activity getActivity();
}
