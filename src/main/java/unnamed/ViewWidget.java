/*
 * Adapts an Android View to the widget API. Getters and setters for position, size, tag,
 * visibility and state pass straight to the view or to ViewHelper, and each position or size
 * setter then reports the new bounds through onBoundsChanged. Rotation, translation, alpha and
 * scale are animated with the view's property animator; layout width, height and Y are animated
 * with ValueAnimator. Durations arrive in seconds and are multiplied by 1000 to get milliseconds.
 * The parent is held weakly, and when none is set, getParent falls back to wrapping the Android
 * parent if that parent is an AbsoluteWidgetLayout.
 */
package unnamed;

import android.animation.Animator;
import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.util.Pair;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;

import com.ixledor.gta.app.views.AbsoluteWidgetLayout;

import java.lang.ref.WeakReference;

/**
 * Base Widget that wraps a View into an abstract API.
 */
public class ViewWidget extends AbstractWidget {
    /**
     * The wrapped view; subclasses such as WebWidget cast it to their concrete type.
     */
    protected View view;
    /**
     * Weak, so this widget never keeps its logical parent alive. A cleared reference counts as no
     * parent in both setParent and getParent.
     */
    private WeakReference<Widget> parentRef;

    public ViewWidget(View aView) {
        view = aView;
    }

    @Override
    public double getX() {
        return ViewHelper.getX(view);
    }

    @Override
    public void setX(double x) {
        // The int cast truncates fractional coordinates toward zero, so 12.9 becomes 12.
        ViewHelper.setX(view, (int) x);
        onBoundsChanged(getBounds());
    }

    @Override
    public double getY() {
        return ViewHelper.getY(view);
    }

    @Override
    public void setY(double y) {
        ViewHelper.setY(view, (int) y);
        onBoundsChanged(getBounds());
    }

    @Override
    public double getWidth() {
        int width = ViewHelper.getWidth(view);
        // A non-positive size from ViewHelper falls back to the view's laid-out width, which is
        // itself 0 before the first layout pass.
        if (width <= 0) width = view.getWidth();
        return width;
    }

    @Override
    public void setWidthValue(double width) {
        ViewHelper.setWidth(view, (int) width);
        onBoundsChanged(getBounds());
    }

    @Override
    public double getHeight() {
        int height = ViewHelper.getHeight(view);
        if (height <= 0) height = view.getHeight();
        return height;
    }

    @Override
    public void setHeightValue(double height) {
        ViewHelper.setHeight(view, (int) height);
        onBoundsChanged(getBounds());
    }

    @Override
    public void setTag(int tag) {
        view.setTag(tag);
    }

    @Override
    public int getTag() {
        Object tag = view.getTag();
        // A tag that was never set, or that is not an Integer, reads as 0, so 0 cannot be told
        // apart from no tag.
        return (tag instanceof Integer) ? (Integer) tag : 0;
    }

    @Override
    public void setBackgroundColor2(int layoutBackgroundRgb) {
        view.setBackgroundColor(layoutBackgroundRgb);
    }

    @Override
    public Object getView() {
        return view;
    }

    @Override
    public void setVisible2(final boolean b) {
        // Uses INVISIBLE rather than GONE, so a hidden view still takes up its layout space.
        view.setVisibility(b ? View.VISIBLE : View.INVISIBLE);
    }


    @Override
    public boolean isVisible() {
        return view.getVisibility() == View.VISIBLE;
    }

    @Override
    public void setClickable2(boolean b) {
        view.setClickable(b);
    }

    @Override
    public void setEnabled(boolean enabled) {
        view.setEnabled(enabled);
    }

    @Override
    public void setSelected(boolean selected) {
        view.setSelected(selected);
    }

    @Override
    public void setRotation(float rotationDeg) {
        view.setRotation(rotationDeg);
    }

    /**
     * Only LINEAR and EASE_IN_OUT map to an interpolator. Any other easing yields null, which is
     * passed on unchanged.
     */
    private TimeInterpolator interpolatorFor(final Widget.Easing type) {
        switch (type) {
            case LINEAR:
                return new LinearInterpolator();

            case EASE_IN_OUT:
                return new AccelerateDecelerateInterpolator();

            default:
                return null;
        }
    }


    @Override
    public void animateRotation(float duration, float from0, float to0, final Widget.Easing interpolator) {
        // Sets the start angle at once, so the turn runs from from0 rather than from the current
        // rotation. A duration of 0.5 seconds becomes 500 ms.
        view.setRotation(from0);
        view.animate().setDuration((long) (duration * 1000)).rotation(to0).setInterpolator(interpolatorFor(interpolator)).start();
    }

    @Override
    public void animateX(float seconds, float target, Runnable onEnd) {
        // Animates the absolute x from wherever the view is now to target. withEndAction runs
        // onEnd only if the animation finishes rather than being cancelled.
        view.animate().setDuration((long) (seconds * 1000)).x(target).withEndAction(onEnd).start();
    }

    @Override
    public void animateTranslationX(float seconds, float fromX, float toX, Runnable onEnd) {
        ViewHelper.setX(view, (int) fromX);
        // Moves by the difference rather than to toX. After the view is placed at fromX, a span
        // from 100 to 250 adds 150 to its translation.
        view.animate().setDuration((long) (seconds * 1000)).translationXBy(toX - fromX).withEndAction(onEnd).start();
    }

    @Override
    public void animateTranslationY(float seconds, float fromY, float toY, Runnable onEnd) {
        ViewHelper.setY(view, (int) fromY);
        view.animate().setDuration((long) (seconds * 1000)).translationYBy(toY - fromY).withEndAction(onEnd).start();
    }


    @Override
    public void fadeIn(final float seconds, final Runnable onEnd) {
        ViewHelper.fadeIn(view, (int) (seconds * 1000), onEnd);
    }

    @Override
    public void fadeOut(final float seconds, final Runnable onEnd) {
        ViewHelper.fadeOut(view, (int) (seconds * 1000), onEnd);
    }

    @Override
    public void setAlpha(float alpha) {
        view.setAlpha(alpha);
    }

    @Override
    public void animateAlpha(final float seconds, final float fromAlpha, final float toAlpha, final Runnable onEnd) {
        view.setAlpha(fromAlpha);
        view.animate().alpha(toAlpha).setDuration((long) (seconds * 1000)).withEndAction(onEnd).start();
    }

    @Override
    public void setPadding2(final double paddingLeftPx, final double paddingTopPx, final double paddingRightPx, final double paddingBottomPx) {
        view.setPadding((int) paddingLeftPx, (int) paddingTopPx, (int) paddingRightPx, (int) paddingBottomPx);
    }

    /**
     * Sets both start scales at once, then animates each axis to its target under one shared end
     * action.
     */
    private void animateScalePair(final float seconds, final Pair<Float, Float> from0, final Pair<Float, Float> to0, final Runnable onEnd) {
        view.setScaleX(from0.first);
        view.setScaleY(from0.second);
        view.animate().setDuration((int) (seconds * 1000)).scaleX(to0.first).scaleY(to0.second).withEndAction(onEnd).start();
    }

    @Override
    public void animateScale(final float seconds, final float from0, final float to0, final Runnable onEnd) {
        animateScalePair(seconds, new Pair<Float, Float>(from0, from0), new Pair<Float, Float>(to0, to0), onEnd);
    }

    @Override
    public void animateScaleX(final float seconds, final float from0, final float to0, final Runnable onEnd) {
        // Y is pinned to 1 at both start and end, so only the horizontal scale changes.
        animateScalePair(seconds, new Pair<Float, Float>(from0, 1f), new Pair<Float, Float>(to0, 1f), onEnd);
    }

    @Override
    public void setScale(final double x, final double y) {
        view.setScaleX((float) x);
        view.setScaleY((float) y);
    }

    @Override
    public void animateSize(final float seconds, final float from0, final float from1, final float to0, final float to1, final Runnable onEnd) {
        // Each axis gets its own ValueAnimator only when its start and end differ. These animators
        // change layout params rather than scale, so the view is laid out again on every frame.
        if (from0 != to0) {
            final ValueAnimator animator = ValueAnimator.ofInt((int) from0, (int) to0);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(final ValueAnimator valueAnimator) {
                    final ViewGroup.LayoutParams params = view.getLayoutParams();
                    // The animator comes from ofInt, so the animated value is an Integer; the
                    // fractional parts of from0 and to0 were already cut off when it was created.
                    params.width = (int) valueAnimator.getAnimatedValue();
                    view.setLayoutParams(params);
                }
            });
            animator.setDuration((long) (seconds * 1000)).start();
        }
        if (from1 != to1) {
            final ValueAnimator animator = ValueAnimator.ofInt((int) from1, (int) to1);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(final ValueAnimator valueAnimator) {
                    final ViewGroup.LayoutParams params = view.getLayoutParams();
                    params.height = (int) valueAnimator.getAnimatedValue();
                    view.setLayoutParams(params);
                }
            });
            animator.setDuration((long) (seconds * 1000)).start();
        }
        // onEnd is timed separately, so it still fires when neither axis changes and no animator
        // was started.
        runAfter(seconds, onEnd);
    }

    @Override
    public void animateY(final float seconds, final float targetY, final int targetHeight) {
        animateYAndHeight(seconds, targetY, targetHeight, null);
    }

    @Override
    public void animateYAndHeight(final float seconds, final float targetY, final int targetHeight, final Runnable onEnd) {
        // Starts from the view's present Y and laid-out height, so the caller passes only targets.
        float curY = view.getY();
        if (curY != targetY) {
            final ValueAnimator animator = ValueAnimator.ofFloat(curY, targetY);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(final ValueAnimator valueAnimator) {
                    view.setY((float) valueAnimator.getAnimatedValue());
                }
            });
            animator.setDuration((long) (seconds * 1000)).start();
        }
        int curHeight = view.getHeight();
        if (curHeight != targetHeight) {
            final ValueAnimator animator = ValueAnimator.ofInt(curHeight, targetHeight);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(final ValueAnimator valueAnimator) {
                    final ViewGroup.LayoutParams params = view.getLayoutParams();
                    params.height = (int) valueAnimator.getAnimatedValue();
                    view.setLayoutParams(params);
                }
            });
            animator.setDuration((long) (seconds * 1000)).start();
        }
        runAfter(seconds, onEnd);
    }

    /** Runs onEnd, if any, once the given seconds have passed, as the animations started beside it end. */
    private static void runAfter(final float seconds, final Runnable onEnd) {
        if (onEnd != null) {
            // A 0-to-0 animator changes nothing and serves only as a timer. Because it is started
            // on its own, its end lands near, but is not tied to, the end of the other animators.
            final ValueAnimator animator = ValueAnimator.ofFloat(0, 0);
            animator.addListener(new ViewHelper.SimpleAnimatorListener() {
                @Override
                public void onAnimationEnd(final Animator animator) {
                    onEnd.run();
                }
            });
            animator.setDuration((long) (seconds * 1000)).start();
        }
    }

    @Override
    public void pulse(final float seconds) {
        // Squashes the view vertically to 0 over the given time, then grows it back to 1 over the
        // same time, so a 0.3-second pulse lasts 0.6 seconds in all.
        view.animate()
                .scaleY(0)
                .setInterpolator(new AccelerateInterpolator())
                .setDuration((long) (1000 * seconds))
                .withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        view.animate()
                                .scaleY(1)
                                .setInterpolator(new DecelerateInterpolator())
                                .setDuration((long) (1000 * seconds)).start();
                    }
                }).start();
    }

    @Override
    public void setParent(final Widget widget) {
        // Setting a new parent while a live one is held throws. Passing null always clears the
        // parent, and a parent that has already been collected may be replaced.
        if (WeakReferences.isAlive(parentRef) && widget != null) {
            throw new RuntimeException("You cannot add a widget to more than one parent.");
        }
        parentRef = widget != null ? new WeakReference<>(widget) : null;
    }

    @Override
    public Widget getParent() {
        if (WeakReferences.isAlive(parentRef)) {
            return parentRef.get();
        } else {
            // With no logical parent, a new FrameLayoutWidget wrapper is built on each call, so
            // two calls never return the same object.
            ViewParent parent = view.getParent();
            if (parent instanceof AbsoluteWidgetLayout) {
                return new FrameLayoutWidget((AbsoluteWidgetLayout) parent);
            }
        }
        return null;
    }

    @Override
    public void removeFromParent() {
        Widget parent = getParent();
        // Detaches from the logical parent first and then from the Android view tree, so both
        // hierarchies drop this widget.
        if (parent instanceof BaseWidget) ((BaseWidget) parent).removeChild(this);
        ViewParent androidParent = view.getParent();
        if (androidParent != null && androidParent instanceof ViewGroup) {
            ((ViewGroup) androidParent).removeView(view);
        }
    }

    protected int getResourceId(String name, String mode) {
        // Keeps only the text after the last slash, so "drawable/icon" becomes "icon". With no
        // slash, lastIndexOf gives -1 and the whole name is kept; getIdentifier returns 0 when
        // nothing matches.
        name = name.substring(name.lastIndexOf("/") + 1);
        return view.getResources().getIdentifier(name, mode, view.getContext().getPackageName());
    }

    @Override
    public void onLayoutDone() {
        // Asks the view to be measured and laid out again once widget-level layout has finished.
        view.requestLayout();
    }

    /**
     * Maps each listed alignment constant to exactly one gravity; any value not listed gives
     * NO_GRAVITY.
     */
    protected static int toGravity(int flow) {
        switch (flow) {
            case Alignment.ALIGN_LEFT:
                return Gravity.LEFT;
            case Alignment.ALIGN_RIGHT:
                return Gravity.RIGHT;
            case Alignment.ALIGN_CENTER_HORIZONTAL:
                return Gravity.CENTER_HORIZONTAL;
            case Alignment.ALIGN_TOP:
                return Gravity.TOP;
            case Alignment.ALIGN_CENTER_VERTICAL:
                return Gravity.CENTER_VERTICAL;
            case Alignment.ALIGN_BOTTOM:
                return Gravity.BOTTOM;
        }
        return Gravity.NO_GRAVITY;
    }

}
