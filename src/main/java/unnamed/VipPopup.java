/*
 * Popup window that cannot be cancelled. It fades its container in and out over DURATION
 * milliseconds while sliding the inner popup frame 50 dp. Showing and hiding both need
 * canInteract, and the animation runs on the main thread or is posted there through the state's
 * app notifier. finishShow and finishHide run when the fade ends, or at once when there is no
 * container.
 */
package unnamed;

import android.animation.Animator;
import android.view.View;
import android.view.ViewGroup;

import resources.R;

public class VipPopup extends UiIds {

    public static final int WINDOW_ID = R.id.popup_frame;

    /**
     * Milliseconds, used for both the fade and the slide so that they end together.
     */
    public static final int DURATION = 200;

    public VipPopup(ActivityProvider host, StateBase state, int windowId, int layoutId, boolean showUi) {
        super(host, state, windowId, layoutId, showUi);
    }

    @Override
    public boolean isCancelable(int resultCode) {
        return false;
    }

    @Override
    public boolean canShow(final int showAction) {
        return canInteract();
    }

    /**
     * Declared final; when canShow is false it returns before super.onShow, so nothing is shown or
     * animated.
     */
    @Override
    public final void onShow(final int showAction) {
        if (!canShow(showAction)) {
            return;
        }
        super.onShow(showAction);

        if (ThreadUtils.isMainThread()) {
            animateIn();
        }
        else {
            StateBase state = getState();
            if (state != null) {
                state.getApp().getNotifier().post(new Runnable() {
                    @Override
                    public void run() {
                        animateIn();
                    }
                });
            }
        }
    }

    @Override
    public boolean canHide(final int hideAction) {
        return canInteract();
    }

    /**
     * super.hide runs before the animation; the animate flag is only forwarded to finishHide, and
     * the fade plays either way.
     */
    @Override
    public void hide(final int hideAction, final int hideCode, final boolean animate) {
        if (!canHide(hideAction)) {
            return;
        }
        super.hide(hideAction, hideCode, animate);
        if (ThreadUtils.isMainThread()) {
            animateOut(hideCode, animate);
        }  else {
            StateBase state = getState();
            if (state != null) {
                state.getApp().getNotifier().post(new Runnable() {
                    @Override
                    public void run() {
                        animateOut(hideCode, animate);
                    }
                });
            }
        }
    }

    /**
     * Only the container's fade listener calls finishShow; the frame slide is not tracked, but it
     * uses the same duration.
     */
    protected void animateIn() {
        ViewGroup container = this.container;
        if (container == null) {
            finishShow();
            return;
        }
        // Alpha is reset to 0 so that the fade always starts fully transparent.
        container.setAlpha(0f);
        container.animate().setDuration(DURATION).alpha(1f)
        .setListener(new AnimatorHelpers.SimpleAnimatorListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                finishShow();
            }
        })
        .start();

        View frame = container.findViewById(R.id.popup_frame);
        if (frame != null) {
            // Starts 50 dp above its resting place and slides down into position.
            frame.setTranslationY(-DensityUtils.dpToPx(container.getContext(), 50f));
            frame.animate().setDuration(DURATION).translationY(0).start();
        }
    }

    /**
     * Mirrors animateIn: it fades from fully opaque to transparent and calls finishHide with the
     * original code and flag when the fade ends.
     */
    protected void animateOut(final int hideCode, final boolean animate) {
        ViewGroup container = this.container;
        if (container == null) {
            finishHide(hideCode, animate);
            return;
        }
        container.setAlpha(1f);
        container.animate().setDuration(DURATION).alpha(0f)
        .setListener(new AnimatorHelpers.SimpleAnimatorListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                finishHide(hideCode, animate);
            }
        })
        .start();

        View frame = container.findViewById(R.id.popup_frame);
        if (frame != null) {
            frame.setTranslationY(0);
            // Slides down 50 dp from rest while the container fades out.
            frame.animate().setDuration(DURATION).translationY(DensityUtils.dpToPx(container.getContext(), 50f)).start();
        }
    }

}
