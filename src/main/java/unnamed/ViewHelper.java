/*
 * Static view utilities covering four tasks. The first measures an activity's usable display size
 * and caches it. The second fades views in and out with ViewPropertyAnimator. The third reads and
 * writes size and position through layout parameters. The fourth adjusts TextView gravity.
 * getDisplayWidth and getDisplayHeight fill a static Point on first use and keep returning it
 * until clearDisplaySizeCache drops it, so a later change of display size is not seen before then.
 * getDisplaySize compares Display.getSize with getRealSize and, on a mismatch, may subtract the
 * status bar height, which it reads from framework dimension resources.
 */
package unnamed;

import android.animation.Animator;
import android.animation.TimeInterpolator;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import java.util.Random;

public class ViewHelper {

    /**
     * Interpreted as milliseconds when passed to the fade helpers, whose duration goes to
     * ViewPropertyAnimator.setDuration.
     */
    public static final int DEFAULT_ANIM_DURATION = 200;

    /**
     * Shared across all activities: the first activity measured decides the values until the cache
     * is cleared.
     */
    private static Point cachedDisplaySize;

    private static  Random random = new Random();

    /**
     * Clears the cached display size.
     */
    public static void clearDisplaySizeCache() {
        // The next getDisplayWidth or getDisplayHeight call measures again.
        cachedDisplaySize = null;
    }

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    private static void ensureDisplaySize(final Activity activity) {

        // Only the first call measures; later calls reuse the cached Point even when given a
        // different activity.
        if(cachedDisplaySize == null) {
            cachedDisplaySize = getDisplaySize(activity);
        }
    }

    public static Point getDisplaySize(final Activity activity) {

        final WindowManager wm = activity.getWindowManager();

        // Returns null when the activity has no window manager.
        if (wm == null) {
            return null;
        }

        final Display d = wm.getDefaultDisplay();

        final Point size = new Point();

        // getSize reports the area available to the app, which can exclude system decorations,
        // while getRealSize below reports the full physical display.
        d.getSize(size);
        LogFacade.info("[GT] AndroidViewHelpers: Display.getSize(): " + size.x + "," + size.y);

        final Point realSize = new Point();

        d.getRealSize(realSize);
        LogFacade.info("[GT] AndroidViewHelpers: Display.getRealSize(): " + realSize.x + "," + realSize.y);

        final int width;
        final int height;

        // Each axis is corrected separately and only when the two measurements differ; e.g. real
        // 1080x2340 against 1080x2214 keeps width 1080 and sends only the height through
        // correction.
        if (realSize.x != size.x) {
            width = getCorrectedLength(activity, realSize.x, size.x);
        } else {
            width = size.x;
        }

        if (realSize.y != size.y) {
            height = getCorrectedLength(activity, realSize.y, size.y);
        } else {
            height = size.y;
        }

        LogFacade.info("[GT] AndroidViewHelpers: established display size: " + width + "," + height);

        return new Point(width, height);
    }

    /**
     * trying to correct Display.getSize() including status bar height...
     */
    private static int getCorrectedLength(final Activity activity, final int realLength,
            final int retrievedLength) {

        // Correction applies only when the window's visible frame starts below the top edge, which
        // is taken as a showing status bar.
        if (isStatusBarVisible(activity)) {
            final int sbh = getStatusBarHeight(activity);

            // If the real length minus the navigation bar height matches the retrieved length
            // within one pixel, the retrieved length is treated as still containing the status
            // bar, which is then removed; e.g. real 2340, navigation bar 126 and retrieved 2214
            // match, and a 63-pixel status bar yields 2151.
            if (Math.abs(realLength - getNavigationBarHeight(activity) - retrievedLength) <= 1) {
                LogFacade.info("[GT] AndroidViewHelpers.getCorrectedLength(): Display.getSize() includes the status bar height");
                return retrievedLength - sbh;
            }
        }

        // When the status bar is hidden or the lengths do not match, the retrieved length is used
        // unchanged.
        return retrievedLength;
    }

    public static DisplayMetrics getDisplayMetrics(final Context context) {

        // Returns the default display's metrics through the context's window manager, or null if
        // that service is unavailable.
        final WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

        if (wm != null) {
            final DisplayMetrics dm = new DisplayMetrics();
            wm.getDefaultDisplay().getMetrics(dm);
            return dm;
        }

        return null;
    }

    public static int getNavigationBarHeight(final Context context) {

        final Resources resources = context.getResources();
        // Looks up the framework's own dimension by name; when no such resource exists the
        // identifier is 0 and the height reported is 0.
        final int resourceId = resources.getIdentifier("navigation_bar_height",
                "dimen", "android");

        return resourceId > 0 ? resources.getDimensionPixelSize(resourceId) : 0;
    }

    public static boolean isStatusBarVisible(final Activity activity) {

        final Window window = activity.getWindow();

        if (window != null) {
            final Rect rect = new Rect();
            window.getDecorView().getWindowVisibleDisplayFrame(rect);
            // A visible-frame top other than 0 is read as a status bar occupying the top of the
            // screen; without a window the answer is false.
            return rect.top != 0;
        }

        return false;
    }

    public static int getStatusBarHeight(final Context context) {

        final Resources resources = context.getResources();

        // Same name lookup as the navigation bar height, falling back to 0 when the framework has
        // no such dimension.
        final int resourceId = resources.getIdentifier("status_bar_height", "dimen",
                "android");

        return resourceId > 0 ? resources.getDimensionPixelSize(resourceId) : 0;
    }


    public static int getDisplayWidth(final Activity activity) {
        // Reads from the shared cache, so the value reflects the first activity measured since the
        // last clearDisplaySizeCache.
        ensureDisplaySize(activity);
        return cachedDisplaySize.x;
    }

    public static int getDisplayHeight(final Activity activity) {
        ensureDisplaySize(activity);
        return cachedDisplaySize.y;
    }

    public static void fadeIn(final View view,
                              final int defaultAnimDuration,
                              final Runnable animationEndRunnable) {
        // No delay and no interpolator, so the animator keeps whatever interpolator it already
        // has.
        ViewHelper.fadeInWithDelay(view, defaultAnimDuration, 0, animationEndRunnable, null);
    }

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    public static void fadeInWithDelay(final View view,
                                       final int duration,
                                       final int delay,
                                       final Runnable animationEndRunnable,
                                       final TimeInterpolator interpolator) {

        // Alpha is forced to 0 first, so the fade always starts from fully transparent, even on a
        // view that was visible.
        view.setAlpha(0);

        // The branches differ only in setInterpolator; because view.animate returns the view's
        // reused animator, a null interpolator leaves any interpolator an earlier call set on it.
        if (interpolator != null) {
            view.animate()
                    .setDuration(duration)
                    .setStartDelay(delay)
                    .alpha(1)
                    .withEndAction(animationEndRunnable)
                    .setInterpolator(interpolator)
                    .start();
        } else {
            view.animate()
                    .setDuration(duration)
                    .setStartDelay(delay)
                    .alpha(1)
                    .withEndAction(animationEndRunnable)
                    .start();
        }
    }

    public static void fadeOut(final View view,
            final int duration,
            final Runnable animationEndRunnable) {

        ViewHelper.fadeOutWithInterpolator(view, duration, animationEndRunnable, null);
    }

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    public static void fadeOutWithInterpolator(final View view,
                                               final int duration,
                                               final Runnable animationEndRunnable,
                                               final TimeInterpolator interpolator) {

        // Unlike the fade-in, the current alpha is not reset first, so a view at 0.5 fades from
        // 0.5 down to 0.
        if (interpolator != null) {
            view.animate()
                    .setDuration(duration)
                    .alpha(0)
                    .withEndAction(animationEndRunnable)
                    .setInterpolator(interpolator)
                    .start();
        } else {
            view.animate()
                    .setDuration(duration)
                    .alpha(0)
                    .withEndAction(animationEndRunnable)
                    .start();
        }
    }

    /**
     * Views without layout params get a 0 by 0 params object attached, so the getters below return
     * 0 instead of failing.
     */
    private static ViewGroup.LayoutParams getOrCreateLayoutParams(final View view) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params == null) {
            params = new ViewGroup.LayoutParams(0, 0);
            view.setLayoutParams(params);
        }

        return params;
    }

    public static int getWidth(final View view) {
        // Returns the requested layout width, which can be MATCH_PARENT or WRAP_CONTENT as
        // negative constants, not the measured pixel width.
        return getOrCreateLayoutParams(view).width;
    }

    public static void setWidth(final View view, final int width) {
        if (view != null) {

            // The minimum width is set as well, so measurement cannot make the view narrower than
            // the requested value.
            view.setMinimumWidth(width);

            final ViewGroup.LayoutParams params = getOrCreateLayoutParams(view);
            params.width = width;
            // setLayoutParams is called even though the same object was changed in place, so the
            // view requests a new layout.
            view.setLayoutParams(params);
        }
    }

    public static int getHeight(final View view) {
        return getOrCreateLayoutParams(view).height;
    }

    public static void setHeight(final View view, final int height) {
        if (view != null) {

            // As with width, the minimum height keeps measurement from going below the requested
            // value.
            view.setMinimumHeight(height);

            final ViewGroup.LayoutParams params = getOrCreateLayoutParams(view);
            params.height = height;
            view.setLayoutParams(params);
        }
    }

    /**
     * Applies width first, then height, each with its own minimum and layout update.
     */
    public static void setSize(final View view, final int width, final int height) {
        if(view != null) {
            setWidth(view, width);
            setHeight(view, height);
        }
    }

    public static int getX(final View view) {
        // getX is the left position plus translation, truncated toward zero; e.g. 12.7 becomes 12.
        return (int) view.getX();
    }

    public static void setX(final View view, final int x) {
        // Adjusts the translation so that left plus translation equals x.
        view.setX(x);
    }

    public static int getY(final View view) {
        return (int) view.getY();
    }

    public static void setY(final View view, final int y) {
        view.setY(y);
    }

    public static void setVerticalGravity(final TextView view, final int verticalGravity) {
        if (view != null) {
            // Keeps the horizontal bits of the current gravity and ORs in the new vertical value;
            // e.g. LEFT|TOP with CENTER_VERTICAL gives LEFT|CENTER_VERTICAL, and any horizontal
            // bits inside verticalGravity are OR-ed in too.
            view.setGravity((view.getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK) | verticalGravity);
        }
    }

    public static void setHorizontalGravity(final TextView view, final int horizontalGravity) {
        if (view != null) {
            // Mirror of setVerticalGravity: the vertical bits are kept and the horizontal value is
            // OR-ed in.
            view.setGravity((view.getGravity() & Gravity.VERTICAL_GRAVITY_MASK) | horizontalGravity);
        }
    }

    public static void setMaxLinesCompat(final TextView view, final int maxLines) {
        if (view != null) {
            view.setMaxLines(maxLines);
        }
    }

    /**
     * Empty implementations of all four animator callbacks, so subclasses override only those they
     * need.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public static class SimpleAnimatorListener implements Animator.AnimatorListener {
        @Override
        public void onAnimationStart(Animator animation) { }
        @Override
        public void onAnimationRepeat(Animator animation) { }
        @Override
        public void onAnimationEnd(Animator animation) { }
        @Override
        public void onAnimationCancel(Animator animation) {}
    }
}
