/*
 * Shows a coin pack's price on its buy button and forwards taps to a CoinShop listener. The
 * listener is held only through a weak reference, so this component does not keep it reachable.
 * initView writes the label and registers for value changes. onValueChanged starts the purchase
 * only if the listener still exists.
 */
package unnamed;

import java.lang.ref.WeakReference;

public class CoinpackBuyComponent extends ComponentWidget<CoinShopComponent, ScreenContext> implements ValueListener {

    public static final int BUTTON_BUY                          = IdGenerator.nextId();


    private final CoinPack purchaseItem;
    private final WeakReference<CoinShop> listenerRef;


    CoinpackBuyComponent(StateBase state, ControllerFacade view,
                        CoinShopComponent parent, CoinPack viewItem, CoinShop listener) {
        super(state, view, parent);

        purchaseItem = viewItem;
        // Once the listener has been garbage collected, get() returns null and taps on the buy
        // button do nothing.
        listenerRef = new WeakReference<CoinShop>(listener);
    }

    @Override
    public void initView() {
        super.initView();

        // A null pack or an empty label both fall back to "-".
        String _price = purchaseItem != null ? purchaseItem.getLabel() : null;

        if (_price == null || _price.isEmpty()) _price = "-";

        // The same price text is passed as both the label and the second argument.
        view.logMessage(BUTTON_BUY, _price, _price);

        getObservable().addValueListener(this);
    }


    @Override
    public void onValueChanged(int value) {
        if (value == BUTTON_BUY) {
            CoinShop _listener = listenerRef.get();
            if (_listener != null) {
                _listener.startPurchase(purchaseItem);
            }
        }
    }

    @SuppressWarnings("unused")
    void setBuyEnabled(boolean value) {
        getObservable().setEnabled(BUTTON_BUY, value);
    }


}
