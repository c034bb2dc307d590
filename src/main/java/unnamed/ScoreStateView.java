package unnamed;

/**
 * The state view of the race score and free-spin popups: a modal view group whose root holds the empty frame that
 * their content views (EmptyFrameContentView) present into, as the bonus popups' does.
 */
public class ScoreStateView extends BonusStateView {

    public ScoreStateView(ActivityProvider activity, StateBase state, boolean visible) {
        super(activity, state, visible);
    }
}
