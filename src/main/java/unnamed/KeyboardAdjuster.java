/*
 * Moves the activity's content view so the focused EditText stays visible above the on-screen
 * keyboard. The keyboard is detected from the decor view's visible display frame: a layout
 * listener compares each frame height with the last one, and a change of more than
 * VERTICAL_DIFF_THRESHOLD counts as the keyboard opening or closing. On open, the content is
 * animated upward so the field is centred in the remaining space. On close or rotation, the
 * content slides back to y 0. A focus listener re-centres on each newly focused view while the
 * keyboard is marked open, reading the keyboardHeight and keyboardVisible values that the layout
 * listener writes.
 */
package unnamed;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.EditText;

/**
 * A class that centers the focused EditText field in the screen when the virtual keyboard is open.
 */
public class KeyboardAdjuster {

    /**
     * Threshold for showing the keyboard, in pixels.
     */
    private static final int VERTICAL_DIFF_THRESHOLD = 150;

    /**
     * Screen height minus visible frame height, rewritten on every layout; e.g. 1920 - 1000 = 920
     * while the keyboard is up.
     */
    private int keyboardHeight;
    /**
     * Starts false, so the first layout in landscape counts as a rotation and resets the content.
     */
    private boolean wasLandscape;
    private boolean keyboardVisible;

    /**
     * Attaches this class to an Activity instance.
     *
     * @param activity The activity this is attaching to.
     */
    public static void attach(Activity activity) {
        // The instance is reachable only through the two listeners it registers, which keep it
        // alive as long as the view tree does.
        new KeyboardAdjuster(activity);
    }

    private KeyboardAdjuster(final Activity activity) {
        final View decorView = activity.getWindow().getDecorView();

        //noinspection ConstantConditions
        ViewTreeObserver viewTreeObserver = decorView.getViewTreeObserver();
        viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            private final Rect visibleFrame = new Rect();
            // Zero until the first layout, which only records a baseline.
            private int lastHeight;

            @Override
            public void onGlobalLayout() {
                decorView.getWindowVisibleDisplayFrame(visibleFrame);

                int height = visibleFrame.height();

                int screenHeight = activity.getWindow().getDecorView().getRootView().getHeight();

                boolean isLandscape = activity.getWindow().getDecorView().getRootView().getWidth() > screenHeight;

                keyboardHeight = screenHeight - (visibleFrame.bottom - visibleFrame.top);

                if (isLandscape != wasLandscape) {
                    wasLandscape = isLandscape;
                    // Just switched from portrait to landscape or the other way around.
                    // Reset the content position.
                    shiftContentForFocus(activity, null, 0);
                }

                if (lastHeight != 0) {
                    // Example: lastHeight 1800 and height 1000 gives 1800 > 1150, so the keyboard
                    // opened; a change of 150 or less counts as neither.
                    if (lastHeight > height + VERTICAL_DIFF_THRESHOLD) {
                        // The keyboard just opened
                        View focusedView = activity.getCurrentFocus();
                        if (focusedView != null) {
                            shiftContentForFocus(activity, focusedView, keyboardHeight);
                        }
                        keyboardVisible = true;
                    } else if (lastHeight + VERTICAL_DIFF_THRESHOLD < height) {
                        // The keyboard just closed
                        shiftContentForFocus(activity, null, 0);
                        keyboardVisible = false;
                    }
                    // Every layout replaces the baseline, even for small changes, so each
                    // comparison is against the previous layout only.
                    lastHeight = height;
                } else {
                    lastHeight = height;
                }
            }
        });

        viewTreeObserver.addOnGlobalFocusChangeListener(new ViewTreeObserver.OnGlobalFocusChangeListener() {
            @Override
            public void onGlobalFocusChanged(View oldFocus, View newFocus) {
                // When the keyboard is closed, focus changes leave the content where it is;
                // focusing a non-EditText while open resets it to 0.
                if (keyboardVisible) {
                    shiftContentForFocus(activity, newFocus, keyboardHeight);
                }
            }
        });
    }

    /**
     * Sums getY of the view and of each ancestor below target, excluding target's own y, so the
     * result is relative to target's top; it depends on target being an ancestor of view.
     */
    private static float getYOffsetWithin(View view, View target) {
        if (view == null || target == null) {
            return 0f;
        }

        float result = view.getY();
        View parent;
        do {
            parent = (View) view.getParent();
            if (parent == target) {
                break;
            }
            result += parent.getY();
            view = parent;
        } while (true);
        return result;
    }

    private static void shiftContentForFocus(Activity activity, View editText, int keyboardHeight) {
        final View content = activity.findViewById(android.R.id.content);
        if (content == null) {
            return;
        }

        float amount = 0f;
        if (editText instanceof EditText) {
            float offsetInFrame = getYOffsetWithin(editText, content);
            // Example: display 1920, keyboard 920, field height 100, offset 1200 gives (1920 - 920
            // - 100) / 2 - 1200 = -750.
            float shift = (ViewHelper.getDisplayHeight(activity) - keyboardHeight - editText.getHeight()) / 2f - offsetInFrame; // center in free space
            // Clamped at 0 so the content only ever moves up; a field already high enough leaves
            // the content at y 0.
            amount = Math.min(0, shift);
        }

        content.animate().y(amount).setDuration(100).start();
    }
}
