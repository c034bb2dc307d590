/*
 * Resolves a tag to the window-relative rectangle of a view in the current activity. findRect
 * searches under the activity's content root, and boundsOf turns the view's location and size into
 * LayoutMetrics.
 */
package unnamed;

import android.app.Activity;
import android.view.View;

public class ViewBoundsLocator implements RectFinder
{
        private ActivityProvider activityProvider;

        public ViewBoundsLocator(ActivityProvider activityProvider) {
                this.activityProvider = activityProvider;
        }

    /**
     * findViewWithTag compares with equals against the int boxed to Integer, so the view's tag
     * must be an Integer of the same value. It returns null when there is no activity, no content
     * view or no tagged view.
     */
    @Override
    public LayoutMetrics findRect(int tag, LayoutMetrics output) {
            Activity activity = activityProvider.getActivity();
            if (activity != null) {
                View rootView = activity.findViewById(android.R.id.content);
                if (rootView != null) {
                    View view = rootView.findViewWithTag(tag);
                    return boundsOf(view, output);
                }
            }
            return null;
    }

        /**
         * Fills bounds with the view's left, top, right and bottom in window coordinates, reusing
         * the given instance or creating one when it is null. A 100 by 50 view at (10, 20) gives
         * 10, 20, 110, 70. A null view returns null and leaves bounds untouched.
         */
        public static LayoutMetrics boundsOf(View view, LayoutMetrics bounds)
        {
                if (view != null)
                {
                        // Get the x, y location and store it in the location[] array
                        // location[0] = x, location[1] = y.
                        int[] location = new int[2];
                        view.getLocationInWindow(location);
                        if (bounds == null)
                        {
                                bounds = new LayoutMetrics(location[0], location[1], location[0] + view.getWidth(), location[1] + view.getHeight());
                        } else
                        {
                                bounds.setBounds(location[0], location[1], location[0] + view.getWidth(), location[1] + view.getHeight());
                        }
                        return bounds;
                } else
                {
                        return null;
                }
        }
}
