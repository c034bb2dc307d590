/*
 * Handles purchase results for booster packs, meaning RankedCoinPack items, in the coin shop. It
 * registers as a purchase listener on enter, and on leave it unregisters and resets the failed
 * payment attempts. A successful purchase posts ShownEvent, fetches the user's boosters again,
 * updates the VIP points, marks the bought booster type as activated and sends a login request for
 * feedback. Cancel and error also post ShownEvent, and an error shows the purchase result. A busy
 * token spans the booster fetch.
 */
package unnamed;

import com.rennonex.app.mvc.components.coin_shop.states.StateShop;
import com.rennonex.app.mvc.components.states.BusyComponentState;

import java.util.List;
import java.util.concurrent.TimeUnit;

public class BoosterShop extends ComponentWidget<CoinShopComponent, AppMvcController> implements PurchaseListener {

    /**
     * Busy token for the booster fetch; the same value is passed when the busy state is set and
     * when it is cleared.
     */
    private static final int OPERATION_FETCH_BOOSTER_FOR_USER = IdGenerator.nextId();
    private static final String LOG_TAG = "BOOSTER SHOP - ";

    private UserProfile playerAccount;
    private AppConfig requestProvider;

    private LobbyNavigator shopData;
    private CoinShopModel boosterData;

    public BoosterShop(StateBase screen, int componentID, CoinShopComponent component, LobbyNavigator shopData,
                       UserProfile playerAccount, AppConfig requestProvider) {
        super(screen, componentID, component);
        this.playerAccount = playerAccount;
        this.requestProvider = requestProvider;
        this.shopData = shopData;
    }

    @Override
    public void initialize() {
        super.initialize();
        // Cached here because onLeave and the purchase callbacks use it, so initialize must run
        // before any of them.
        boosterData = getComponent().getModel3().getShopModel();
    }

    @Override
    public void onEnter(int flow, Object logic) {
        super.onEnter(flow, logic);
        getComponent().addListener(this);
    }

    @Override
    public void onLeave(int flow) {
        super.onLeave(flow);
        getComponent().removeListener(this);

        // Leaving the shop always resets the count of failed payment attempts.
        boosterData.resetFailedPayAttempts();
    }

    @Override
    public void onResume(int flow, Object logic) {
        super.onResume(flow, logic);
        // Coming back from the VIP message box posts ShownEvent again, which BoosterCard turns
        // into enabling its buy buttons.
        if (flow == VipMessageBoxState.StateIds.MESSAGE_BOX) {
            getScreen().post(new StateShop.ShownEvent());
        }
    }

    @Override
    public void onSuccess(String key, PurchaseData data) {
        // Only RankedCoinPack keys are handled here; every other item type is ignored by this
        // listener.
        if (getComponent().findItemByKey(key) instanceof RankedCoinPack) {
            LogFacade.info(LOG_TAG + "on purchase complete");
            getScreen().post(new StateShop.ShownEvent());

            // booster purchased - fetch user
            fetchBoosterForUser(key);
            boosterData.resetFailedPayAttempts();
            // show purchase feedback
            showPurchaseFeedback();
        }
    }

    @Override
    public void onCancel(String key) {
        if (getComponent().findItemByKey(key) instanceof RankedCoinPack) {
            LogFacade.info(LOG_TAG + "on purchase cancelled");
            getScreen().post(new StateShop.ShownEvent());
        }
    }

    @Override
    public void onError(String key, ErrorStatus status) {
        if (getComponent().findItemByKey(key) instanceof RankedCoinPack) {
            LogFacade.info(LOG_TAG + "on purchase error");
            getScreen().post(new StateShop.ShownEvent());

            PurchaseFlow.showPurchaseResult(getController(), boosterData, playerAccount, status);
        }
    }

    private void fetchBoosterForUser(final String key) {
        setBusy(OPERATION_FETCH_BOOSTER_FOR_USER, true);

        // The request waits 500 ms and retries up to two times; onFinally clears the busy state
        // whether the fetch succeeds or fails.
        BoosterRewards.getRewardListObservable(getController().getNrgsClient(), null, null,
                requestProvider.getBoostersSupported())
                .delay(500L, TimeUnit.MILLISECONDS).withRetries(2).setSuccessHandler(new ValueConsumer<List<Booster>>() {
                    @Override
                    public void accept(List<Booster> boosters) {
                        playerAccount.setBoosters(boosters);

                        // now find out, which booster was activated
                        final RankedCoinPack pack = CollectionUtils.findFirst(boosterData.getBoosters(),
                                new Function<Boolean, RankedCoinPack>() {
                                    @Override
                                    public Boolean apply(RankedCoinPack item) {
                                        // The bought pack is the first booster whose product id
                                        // occurs inside the purchase key.
                                        return key.contains(item.getProductId());
                                    }
                                });

                        // set the new vip points / status
                        VipStatus vipStatus = playerAccount.getVipStatus();
                        int vipPointsGain = boosterData.getVipPointsGainValue();
                        if (vipPointsGain > 0 && vipStatus != null) {
                            // The new value is the current VIP level plus the gain, for example
                            // level 4 with a gain of 3 gives 7; it is only written when the gain
                            // is positive and a status exists.
                            int newPoints = vipStatus.getLevel() + vipPointsGain;
                            boosterData.setVipPointsAfterPurchase(newPoints);
                        }

                        if (pack != null) {
                            // The pack's rank is turned back into a booster type code; nothing is
                            // marked when no pack matched the key.
                            shopData.replaceBoosterActivated(Booster.BoosterType.fromCode(pack.getRank()));
                        }
                    }
                }).onFinally(new Runnable() {
                    @Override
                    public void run() {
                        setBusy(OPERATION_FETCH_BOOSTER_FOR_USER, false);
                    }
                }).execute();
    }

    private void showPurchaseFeedback() {
        TimedBonusComponent bonusComponent =
                (TimedBonusComponent) getController().getComponentRegistry().getScreen(TimedBonusComponent.COMPONENT_KEY);
        // The timed bonus component is looked up by its key and cast, then passed to the login
        // request.
        EurRequestFactory.newLoginRequest(shopData.getModel().getNrgsClient(), bonusComponent).execute();
    }

    private void setBusy(Object token, boolean setBusy) {
        // The busy state is only touched when the screen is a BusyComponentState; on any other
        // screen this does nothing.
        if (getScreen() instanceof BusyComponentState) {
            ((BusyComponentState) getScreen()).setBusyFor(token, setBusy);
        }
    }
}
