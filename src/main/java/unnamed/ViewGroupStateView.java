package unnamed;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

/**
 * A simple view that setups the most basic view for inflating states, which is a view group (a linear layout in
 * particular) that will simply be added to the parent view.
 */
public class ViewGroupStateView extends ActivityHoldingStateView
{

    /**
     * Sets the ids of the root view, the template injection container and the click view. May be called only once.
     * @param rootViewId
     * @param templateContainerId
     * @param clickViewId
     */
    public static void setupViewIds(int rootViewId, int templateContainerId, int clickViewId)
    {
        // A second call always throws, even when it passes the same ids.
        if (idsConfigured)
        {
            throw new IllegalArgumentException(
                    "you must call setupViewIds only once! Call it in your Application subclass or your main activity.");
        }
        ViewGroupStateView.rootViewId = rootViewId;
        ViewGroupStateView.templateContainerId = templateContainerId;
        ViewGroupStateView.clickViewId = clickViewId;
        idsConfigured = true;
    }

    /**
     * -1 means not configured. Only rootViewId is checked at construction.
     */
    private static int rootViewId = -1;
    private static int templateContainerId = -1;
    private static int clickViewId = -1;
    private static boolean idsConfigured = false;

    private void checkSetup()
    {
        // A missing template container id is caught later in inflateLayout(). A missing click id
        // only skips the click binding.
        if (rootViewId == -1)
        {
            throw new IllegalArgumentException(
                    "The state views need to be set up for the app. Call StateView.setupViewIds(...) before creating any state views");
        }

    }

    protected ViewGroup view;

    private int viewTag;
    private int layoutId;
    private int templateLayoutId;

    /**
     * Sets up a container for the given layout. If <code>templateLayoutId</code> is &gt; 0, the template layout is
     * inflated and <code>layoutId</code> is inflated into its view with the template container id. Otherwise
     * <code>layoutId</code> is inflated directly. If <code>layoutId</code> is &lt; 0, a default layout is created.
     * 
     * @param activity
     * @param layoutId
     * @param templateLayoutId
     * @param state
     */
    public ViewGroupStateView(ActivityProvider activity, StateBase state, int layoutId, int templateLayoutId,
            boolean addTemplate)
    {
        super(activity, state, addTemplate);
        this.checkSetup();
        this.layoutId = layoutId;
        this.templateLayoutId = templateLayoutId;
        // The tag from IdGenerator marks this state view's root in the parent. A later transition
        // finds and reuses that root instead of adding a second copy.
        this.viewTag = IdGenerator.nextId();
    }

    /**
     * Gets the parent view this state should attach itself to, which is the view with the configured root view id in
     * the current activity.
     */
    protected ViewGroup getParentView()
    {
        Activity activity = getActivity();
        if (activity != null)
        {
            return (ViewGroup)activity.findViewById(rootViewId);
        }
        Logging.log("[StateView - getParent] Activity not available: " + this.toString());
        return null;
    }

    /**
     * Each child view gets the content builder the view factories make for its id (-1 for the
     * state's root content).
     */
    @Override
    protected void onChildAttached(int id, ControllerFacade child)
    {
        super.onChildAttached(id, child);
        ViewBuilderHelper.attachViewBuilder(child, getState(), id);
    }

    @Override
    public void onTransitionComplete(int fromState, boolean resume)
    {
        ViewGroup parent = getParentView();
        if (parent != null)
        {
            // The lookup by tag keeps this root from being added to the parent more than once.
            View existingView = parent.findViewWithTag(viewTag);
            if (existingView == null)
            {
                // layoutId 0 still goes through inflateLayout(). Only negative ids use the default
                // layout.
                if (layoutId >= 0)
                {
                    view = inflateLayout(parent);
                }
                else
                {
                    view = createLayout(getActivity());
                }
                // Children are propagated only for a newly created root, not for one found by tag.
                parent.addView(view);
                view.setTag(viewTag);
                propagateView(view);

                if (MvcLog.logger.traceEnabled)
                {
                    Logging.log("[StateMachine - view] view created: " + view);
                }
            }
            else
            {
                if (MvcLog.logger.traceEnabled)
                {
                    Logging.log("[StateMachine - view] found view: " + existingView);
                }
                view = (ViewGroup)existingView;
            }
            // With resume, the root is hidden. Otherwise it is shown and the item for fromState is
            // removed.
            if (resume)
            {
                view.setVisibility(View.GONE);
            }
            else
            {
                view.setVisibility(View.VISIBLE);
                removeItem(fromState);
            }
            // Runs on every transition, so the click view gets a new listener with its own clicked
            // flag each time.
            bindClickListener();
        }

    }

    /**
     * Creates the default root view/layout. Override this method for custom implementations.
     * 
     * @see StateView
     * @param context
     *            An activity that will be the parent of the view.
     * @return the root view for this view state.
     */
    protected ViewGroup createLayout(Activity context)
    {
        LinearLayout layout = new LinearLayout(context);
        layout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                ViewGroup.LayoutParams.FILL_PARENT));
        layout.setOrientation(LinearLayout.VERTICAL);

        StateBase<?> m = getState();
        StateView v = m.getLayout();
        // A dirty state view gets a translucent background with 20px padding. Otherwise the
        // background is opaque.
        if (v.isDirty())
        {
            layout.setBackgroundColor(0x80000000);
            layout.setPadding(20, 20, 20, 20);
        }
        else
        {
            layout.setBackgroundColor(0xff440000);
        }

        return layout;
    }

    /**
     * Injects the layout with id <code>layoutId</code> into the template layout <code>templateLayoutId</code> - using
     * the view with id <code>templateContainerId</code> as the injection point.
     * 
     * @param parent
     * @return
     */
    protected ViewGroup inflateLayout(ViewGroup parent)
    {
        ViewGroup layout = null;

        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        // Only positive template ids use the template. A value of 0 inflates layoutId directly.
        if (templateLayoutId > 0)
        {
            if (templateContainerId < 0)
            {
                throw new IllegalArgumentException(
                        "No template injection container id specified. Call StateView.setupViewIds(...) before creating any state views");
            }
            // With attachToRoot false, the parent only supplies layout params, and the caller adds
            // the view.
            layout = (ViewGroup)inflater.inflate(templateLayoutId, parent, false);
            // inject the specific view into the template
            ViewGroup container = (ViewGroup)layout.findViewById(templateContainerId);
            if (container == null)
            {
                throw new NullPointerException("container view not found");
            }

            // With attachToRoot true, the content becomes a child of the container, and layout
            // stays the template root.
            inflater.inflate(layoutId, container, true);

        }
        else
        {
            layout = (ViewGroup)inflater.inflate(layoutId, parent, false);
        }
        return layout;
    }

    protected void bindClickListener()
    {
        // A click view id of 0 or below disables the binding.
        if (view != null && clickViewId > 0)
        {
            View click = view.findViewById(clickViewId);
            if (click != null)
            {
                click.setClickable(true);
                View.OnClickListener l = new View.OnClickListener()
                {
                    private boolean clicked;

                    @Override
                    public void onClick(View v)
                    {
                        // Dispatches at most once per listener, so repeated taps send a single
                        // event.
                        if (!clicked)
                        {
                            getMachine().dispatchEvent(StateAndHandlersSignal.getInstance());
                            clicked = true;
                        }

                    }
                };
                click.setOnClickListener(l);
            }
        }

    }

    @Override
    public void onTransitionOut()
    {
        ViewGroup parent = getParentView();
        if (parent != null)
        {
            ViewGroup rootView = this.view;
            // Bindings are released before the root leaves the parent.
            removeViewFromStates(rootView);
            parent.removeView(rootView);
            if (MvcLog.logger.traceEnabled)
            {
                Logging.log("[StateView] removed view: " + rootView);
                StateBase<?> state = getState();
                if (state != null)
                {
                    Logging.log("[StateView] for state " + state.getClass().getSimpleName() + " -  set state_root to null");
                }
            }
        }
        // Cleared even without a parent, so a later transition builds or finds the root again.
        this.view = null;
    }

    @Override
    public void setState(int stateId, int state, boolean data)
    {
        ViewGroup rootView = this.view;
        if (rootView != null)
        {
            // The tag changes to 0, so a later lookup by viewTag no longer matches this root.
            rootView.setTag(Integer.valueOf(0));
        }
        super.setState(stateId, state, data);
    }

    public int getLayoutId()
    {
        return layoutId;
    }

    public int getTemplateLayoutId()
    {
        return templateLayoutId;
    }
}
