/*
 * Walks a view and its descendants depth first, calling the predicate on each view until one
 * returns false. A false answer stops the walk, so remaining siblings and subtrees are not
 * visited. applyToTree discards the overall result, so the walk is used only for the predicate's
 * calls.
 */
package unnamed;

import android.view.View;
import android.view.ViewGroup;

public class ViewTreeWalker {

    public interface ViewPredicate {
        boolean matches(View v);
    }

    private static boolean matchesTree(View parentView, ViewPredicate predicate) {
        // The parent is tested before its children, so a false parent means none of its subtree is
        // visited.
        if (!predicate.matches(parentView)) {
            return false;
        }
        if (parentView instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) parentView;
            final int childCount = group.getChildCount();

            for (int i = 0; i < childCount; i++) {
                // A false anywhere below propagates straight up, ending the loop at every level on
                // the way.
                if (!matchesTree(group.getChildAt(i), predicate)) {
                    return false;
                }
            }

        }

        return true;
    }

    public static void applyToTree(View root, ViewPredicate predicate) {
        System.currentTimeMillis();
        matchesTree(root, predicate);
    }

}
