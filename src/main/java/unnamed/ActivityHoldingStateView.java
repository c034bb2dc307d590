package unnamed;

import android.app.Activity;
import android.view.View;
import android.view.ViewTreeObserver;

import com.rennonex.app.mvc.states.StateViewBase;
import com.rennonex.app.mvc.views.ViewBase;

import java.lang.ref.WeakReference;

/**
 * StateView that has activity dependencies and holds a weak reference to the used activity;
 */
public abstract class ActivityHoldingStateView extends StateViewBase
{
    /**
     * Held weakly, so this view does not keep a finished activity alive. getActivity() may then
     * return null.
     */
    private WeakReference<Activity> activityRef;

    public ActivityHoldingStateView(ActivityProvider activity, StateBase<?> state, boolean showsDialog)
    {
        super(state, showsDialog);
        this.activityRef = new WeakReference<Activity>(activity.getActivity());
    }

    /**
     * Propagates the given view argument to all ready view children of this state view.
     * 
     * @param view
     */
    protected final void propagateView(View view)
    {
        propagate(view, false);
    }

    protected final void propagateViewWithLayout(View view)
    {
        propagate(view, true);
    }

    private void propagate(View view, boolean force)
    {
        // Only children that are ready and are a ViewBase get bound. All others are skipped.
        for (ControllerFacade node : childViews.values())
        {
            if (node.isReady() && node instanceof ViewBase)
            {
                ((ViewBase)node).attach(view);
                // With force, one global-layout pass is dispatched right after each child's bind,
                // so n bound children give n passes.
                if (force)
                {
                    ViewTreeObserver o = view.getViewTreeObserver();
                    if (o != null)
                    {
                        o.dispatchOnGlobalLayout();
                    }
                }
            }
        }
    }

    /**
     * Removes all bindings to the given view from all ready view children of this state view. All
     * {@link Animatable} views in the tree will be updated as well.
     * 
     * @param view
     */
    protected final void removeViewFromStates(View view)
    {
        // Animatable views are updated before the children unbind and the views are released.
        clearClickables(view);
        for (ControllerFacade node : childViews.values())
        {
            if (node.isReady() && node instanceof ViewBase)
            {
                ((ViewBase)node).detach();
            }
        }
        releaseViews();
    }

    /**
     * Updates every {@link Animatable} view in the tree of the given view
     * 
     * @param view
     */
    private void clearClickables(View view)
    {
        ViewTreeWalker.ViewPredicate p = new ViewTreeWalker.ViewPredicate()
        {
            @Override
            public boolean matches(View view)
            {
                // The update happens as a side effect of the check. Every view matches.
                if (view instanceof Animatable)
                {
                    ((Animatable)view).update();
                }
                return true;
            }
        };
        ViewTreeWalker.applyToTree(view, p);
    }

    /**
     * Gets the activity we are currently attached to. May be {@code null}.
     * 
     * @return the activity
     */
    protected final Activity getActivity()
    {
        return activityRef != null ? activityRef.get() : null;
    }

    protected final void setActivity(Activity activity)
    {
        this.activityRef = new WeakReference<Activity>(activity);
    }

}
