/*
 * Delays a panel transition until the tracked view's controller has run its remove step, and
 * replaces onPrepare with a no-op.
 */
package unnamed;

import com.ixledor.gta.app.views.GtaViewBase;

public class DeferredTransitionView extends AnimatedPanel {

    public DeferredTransitionView(ActivityProvider host, StateBase item, int transitionId, int boundsId, boolean removeOnHide) {
        super(host, item, transitionId, boundsId, removeOnHide);
    }

    @Override
    protected void onPrepare() {
    }

    @Override
    protected void onDeferredTransition(final int transitionId, final boolean visible) {
        // Falls back to the panel's own deferred transition whenever the tracked view is not a
        // GtaViewBase or has no controller.
        ControllerFacade trackedReal = findView(-1, null);
        if (!(trackedReal instanceof GtaViewBase)) {
            super.onDeferredTransition(transitionId, visible);
            return;
        }

        // A view without content (the video ad's empty popup) has no controller either.
        final ScreenComponent content = ((GtaViewBase)trackedReal).getItem();
        final UiPoster poster = content != null ? content.getController() : null;
        if (poster == null) {
            super.onDeferredTransition(transitionId, visible);
            return;
        }

        // The transition runs from the runnable handed to remove, with the same id and visibility.
        poster.remove(new Runnable() {
            @Override
            public void run() {
                performTransition(transitionId, visible);
            }
        });
    }
}
