package unnamed;

/**
 * The state view of the coin shop's purchase-success popup: a modal view group.
 */
public class PurchaseSuccessStateView extends ModalViewStateView {

    public PurchaseSuccessStateView(ActivityProvider activity, StateBase state, boolean visible) {
        super(activity, state, visible);
    }
}
