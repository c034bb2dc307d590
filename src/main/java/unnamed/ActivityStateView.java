package unnamed;

import android.app.Activity;
import android.view.View;

/**
 * A state view that attaches itself to the view with a given id inside an activity.
 */
public abstract class ActivityStateView extends ActivityHoldingStateView
{
    protected final Class<?> activityClass;
    protected final int viewId;

    /**
     * Creates a new activity state view. This does not link against any activity yet; {@link #attachActivity(Activity)}
     * must be explicitly called for this state view to work properly.
     * 
     * @param controller
     *            the controller
     * @param state
     *            the state this view is attached to
     * @param modal
     * @param layoutClass
     *            an Activity subclass
     * @param viewId
     *            the id of the view this one should attach onto
     */
    public ActivityStateView(ActivityProvider controller, StateBase state, boolean modal, Class<?> layoutClass, int viewId)
    {
        super(controller, state, modal);
        // Rejects a non-Activity class up front. The class is only stored here.
        if (!Activity.class.isAssignableFrom(layoutClass))
        {
            throw new IllegalArgumentException("passed class must be an Activity subclass");
        }
        this.activityClass = layoutClass;
        this.viewId = viewId;
    }

    /**
     * Attaches an activity to this state view.
     */
    public void attachActivity(Activity activity)
    {
        setActivity(activity);

        // The view with viewId is looked up in this activity. Bound children then get a forced
        // global-layout pass.
        View parent = activity.findViewById(this.viewId);
        propagateViewWithLayout(parent);

        back();
    }

    @Override
    public boolean hasFlag(int view)
    {
        // Always true, so show() never sets resumeOnFinish for this view.
        return true;
    }
}
