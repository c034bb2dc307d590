package unnamed;

/**
 * The state view of the race and challenge score popups: a modal view group.
 */
public class ScoreStateView extends ModalViewStateView {

    public ScoreStateView(ActivityProvider activity, StateBase state, boolean visible) {
        super(activity, state, visible);
    }
}
