/*
 * Shows one booster pack's duration, VIP point bonus and price, and turns a tap on its buy button
 * into a purchase made by the parent shop component. initView fills the three labels from the
 * booster item and then registers this widget as a value listener. onValueChanged reacts only to
 * the buy button id: it posts a deactivation event to the current state, then hands the item and a
 * busy token to the parent. setBuyEnabled lets callers toggle the button.
 */
package unnamed;

import com.rennonex.app.mvc.components.coin_shop.states.StateShop;
import com.rennonex.app.mvc.components.states.BusyComponentState;

public class BoosterBuyComponent extends ComponentWidget<CoinShopComponent, ScreenContext> implements ValueListener {

    public static final int LABEL_BOOSTER_DURATION              = IdGenerator.nextId();
    public static final int LABEL_BOOSTER_POINTS                = IdGenerator.nextId();
    public static final int BUTTON_BUY                          = IdGenerator.nextId();

    private static final int OPERATION_TRIGGER_PURCHASE         = IdGenerator.nextId();


    /**
     * May be null; initView then leaves all three labels unset but still registers the listener.
     */
    private RankedCoinPack boosterItem;



    BoosterBuyComponent(StateBase state, ControllerFacade view,
                        CoinShopComponent parent, RankedCoinPack viewItem) {
        super(state, view, parent);

        boosterItem = viewItem;
    }

    @Override
    public void initView() {
        super.initView();

        if (boosterItem != null) {
            // The sort key is read as minutes and multiplied by 60L to give seconds, so a key of
            // 90 becomes 5400 seconds. The long literal keeps the product from overflowing int.
            String _duration = AdvantageHelper.formatTimestampSecondsDetailed(boosterItem.getSortKey() * 60L,
                                        getText("loc_day").toUpperCase(),
                                        getText("loc_days").toUpperCase(),
                                        getText("loc_hour").toUpperCase(),
                                        getText("loc_hours").toUpperCase(),
                                        true);
            // A null or empty duration is shown as an empty title.
            view.setPageTitle(LABEL_BOOSTER_DURATION, _duration == null || _duration.isEmpty() ? "" : _duration);

            // With 50 VIP points the text is "+50 " followed by the two localized strings, all
            // upper-cased. Zero or negative points show "-".
            String _vipPts = (boosterItem.getVipPoints() > 0 ?
                                "+" + boosterItem.getVipPoints() + " " +
                                    getText("loc_vip") + " " + getText("loc_vip_points_abbrev_short") : "-") .toUpperCase();
            view.setPageTitle(LABEL_BOOSTER_POINTS, _vipPts);

            String _price = boosterItem.getLabel();
            // An empty or missing price label becomes "-"; the third argument is the fixed text
            // "buy".
            view.logMessage(BUTTON_BUY, _price == null || _price.isEmpty() ? "-" : _price, "buy");
        }

        getObservable().addValueListener(this);
    }


    @Override
    public void onValueChanged(int value) {
        if(value == BUTTON_BUY) {
            // Assumes the current state is a BusyComponentState; any other state throws
            // ClassCastException before the event is posted.
            BusyComponentState _state = (BusyComponentState) getState();

            // The deactivation event is posted before the purchase call, so the shop state
            // receives it first.
            getState().post(new StateShop.DeactivatedEvent());

            // The busy token is created under this component's own operation id, and the state's
            // simple class name is passed along with it.
            getComponent().purchaseItem(boosterItem, _state.createBusyToken(OPERATION_TRIGGER_PURCHASE),
                    getState().getClass().getSimpleName());
        }
    }


    void setBuyEnabled(boolean value) {
        getObservable().setEnabled(BUTTON_BUY, value);
    }


}
