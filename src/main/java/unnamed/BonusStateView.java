package unnamed;

/**
 * The state view of the bonus popups (welcome, daily and level-up bonus, VIP level changes): a modal view group.
 */
public class BonusStateView extends ModalViewStateView {

    public BonusStateView(ActivityProvider activity, StateBase state, boolean visible) {
        super(activity, state, visible);
    }
}
