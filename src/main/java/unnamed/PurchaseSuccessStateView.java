package unnamed;

/**
 * The state view of the coin shop's purchase-success popup: a modal view group whose root holds the empty frame that
 * its content view (EmptyFrameContentView) presents into, as the bonus popups' does.
 */
public class PurchaseSuccessStateView extends BonusStateView {

    public PurchaseSuccessStateView(ActivityProvider activity, StateBase state, boolean visible) {
        super(activity, state, visible);
    }
}
