package unnamed;

/**
 * A state view whose root can animate in and out. In the state machine's terms: the view animates
 * in when it is shown coming from a state it canAnimateIn from, and reports the in-transition
 * complete once the animation ends (onShown); it animates out toward a state it canAnimateOut to,
 * and reports the out-transition complete once that ends (onHidden). Without animations it
 * behaves as the plain view group state view.
 */
public class AnimatedPanel extends ViewGroupStateView {

    public AnimatedPanel(ActivityProvider host, StateBase state, int layoutId, int templateLayoutId, boolean popup) {
        super(host, state, layoutId, templateLayoutId, popup);
    }

    @Override
    public void onTransitionComplete(int previousStateId, boolean resume) {
        onPrepare();
        onDeferredTransition(previousStateId, resume);
    }

    /** Runs before each transition of the root. */
    protected void onPrepare() {
    }

    /** Subclasses may hold the transition back and run performTransition later. */
    protected void onDeferredTransition(int transitionId, boolean visible) {
        performTransition(transitionId, visible);
    }

    protected void performTransition(int transitionId, boolean visible) {
        super.onTransitionComplete(transitionId, visible);
    }

    /** The child view made for the given id and parent, or null. */
    protected ControllerFacade findView(int id, ControllerFacade parent) {
        return childViews.get(new ValuePair<Integer, ControllerFacade>(id, parent));
    }

    public boolean canAnimateIn(int requestCode) {
        return false;
    }

    public boolean canAnimateOut(int requestCode) {
        return false;
    }

    /** Whether the view stays to transition out when the given state comes next. */
    public boolean isVisibleAt(int nextStateId) {
        return canAnimateOut(nextStateId);
    }

    /** Whether the next state waits for this view's out-transition to end. */
    public boolean isEnabledAt(int nextStateId) {
        return canAnimateOut(nextStateId);
    }

    @Override
    public boolean hasFlag(int previousStateId) {
        return canAnimateIn(previousStateId);
    }

    @Override
    public boolean hasItem(int nextStateId) {
        return isVisibleAt(nextStateId);
    }

    @Override
    public boolean isEnabled(int nextStateId) {
        return isEnabledAt(nextStateId);
    }

    @Override
    public void removeItem(int previousStateId) {
        if (view != null && canAnimateIn(previousStateId)) {
            animateIn();
        }
    }

    @Override
    public void setState(int nextStateId, int transitionId, boolean destroy) {
        super.setState(nextStateId, transitionId, destroy);
        if (view != null && canAnimateOut(nextStateId)) {
            animateOut(transitionId, destroy);
        } else {
            onHidden(transitionId, destroy);
        }
    }

    protected void animateIn() {
        onShown();
    }

    protected void animateOut(int requestCode, boolean popping) {
        onHidden(requestCode, popping);
    }

    /** The in-animation has ended: the state hears its in-transition is complete. */
    protected void onShown() {
        reset();
    }

    /** The out-animation has ended: the state machine may go on to the next state. */
    protected void onHidden(int requestCode, boolean popping) {
        onTransitionOutComplete(requestCode, popping);
    }
}
