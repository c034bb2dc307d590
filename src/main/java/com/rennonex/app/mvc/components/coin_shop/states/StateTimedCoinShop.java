/*
 * Runs the timed coin pack popup. While entered, it listens to coin pack events from the bonus
 * state: a stage-active event selects a pack and refreshes the labels, and a countdown event shows
 * the timer. Deactivation closes the popup, and a new stage hands off through
 * openNotificationReminder. After the in-transition, VIP points and fresh status load in parallel,
 * then VIP levels. The finalizer applies VIP rewards, re-resolves the pack and refreshes it.
 * Buying disables the button and stops pack events until onCancel or onError restores them;
 * success closes the flow via onResume.
 */
package com.rennonex.app.mvc.components.coin_shop.states;

import com.rennonex.app.mvc.components.states.StatePopupBase;

import unnamed.AppCommand;
import unnamed.AppMvcController;
import unnamed.BalanceFormatter;
import unnamed.CoinShopComponent;
import unnamed.CoinShopModel;
import unnamed.CoinpackFlow;
import unnamed.ControllerFacade;
import unnamed.DispatcherFactory;
import unnamed.ErrorStatus;
import unnamed.ExecutorHolder;
import unnamed.IdGenerator;
import unnamed.AppStateModel;
import unnamed.LobbyNavigator;
import unnamed.LogFacade;
import unnamed.ValueObservable;
import unnamed.ValueObserver;
import unnamed.ObservableSource;
import unnamed.ObservableSubscription;
import unnamed.PurchaseData;
import unnamed.PurchaseFlow;
import unnamed.PurchaseListener;
import unnamed.ResultTask;
import unnamed.ChainableTask;
import unnamed.TimedCoinpackManager;
import unnamed.TimedCoinpackShopItem;
import unnamed.UserComponent;
import unnamed.UserProfile;
import unnamed.ValueListener;
import unnamed.VipBackendUseCases;
import unnamed.VipBadges;
import unnamed.VipMessageBoxState;

public class StateTimedCoinShop extends StatePopupBase<CoinShopComponent, AppMvcController> implements ValueListener, PurchaseListener, ValueObserver<TimedCoinpackManager.CoinpackEvent> {

    private static final String BUTTON_BUY_TEXT = "loc_lobby_buy";

    private static final String LABEL_TITLE_TEXT = "loc_timed_title";

    private static final String LABEL_VIP_BONUS_TEXT = "loc_timed_vip_bonus";

    private static final String LOG_TAG = "TIMED COIN SHOP - ";

    private static final int OPERATION_FETCH_VIP_INFO;

    private static final int OPERATION_TRIGGER_PURCHASE;

    public static final int BUTTON_BUY;

    public static final int LABEL_PRICE;

    public static final int LABEL_SHOP_BONUS;

    public static final int LABEL_STAMP_POINTS;

    public static final int LABEL_TIMER;

    public static final int LABEL_TITLE;

    public static final int LABEL_TWISTS_BASE;

    public static final int LABEL_TWISTS_TOTAL;

    public static final int LABEL_VIP_BONUS;

    public static final int LABEL_VIP_POINTS;

    public static final String PROPERTY_VIP_IMAGE = "propertyVipImage";

    /**
     * Created once, on the first addView, and reused afterwards; it drives the timer label's fade.
     */
    private CoinpackFlow.SpecialDealFader countdown;

    /**
     * Taken from the component's model at construction; holds the timed packs and the
     * failed-pay-attempt count.
     */
    private CoinShopModel packCatalog;

    /**
     * Fetched again on each addView; onValueChanged unsubscribes from it and onCancel and onError
     * resubscribe.
     */
    private ValueObservable<TimedCoinpackManager.CoinpackEvent> purchaseEvents;

    private UserProfile popupManager;

    /**
     * Null until a stage-active event or the VIP lookup sets it. Its presence decides whether the
     * buy button is enabled and whether onResume closes the popup.
     */
    private TimedCoinpackShopItem selectedPack;

    /**
     * Taken from the component's getUserSession and used to format the base and total credit
     * amounts.
     */
    private BalanceFormatter twistFormatter;

    static {
        LABEL_TIMER = IdGenerator.nextId();
        LABEL_TITLE = IdGenerator.nextId();
        LABEL_TWISTS_BASE = IdGenerator.nextId();
        LABEL_VIP_BONUS = IdGenerator.nextId();
        LABEL_SHOP_BONUS = IdGenerator.nextId();
        LABEL_VIP_POINTS = IdGenerator.nextId();
        LABEL_STAMP_POINTS = IdGenerator.nextId();
        LABEL_TWISTS_TOTAL = IdGenerator.nextId();
        LABEL_PRICE = IdGenerator.nextId();
        BUTTON_BUY = IdGenerator.nextId();
        OPERATION_TRIGGER_PURCHASE = IdGenerator.nextId();
        OPERATION_FETCH_VIP_INFO = IdGenerator.nextId();
    }

    public StateTimedCoinShop(int viewId, int inAnimationType, AppMvcController controller, boolean popupEntry, CoinShopComponent lobbyNavigator, UserProfile popupManager) {
        super(viewId, inAnimationType, controller, popupEntry, lobbyNavigator);
        this.popupManager = popupManager;
        this.packCatalog = lobbyNavigator.getModel3().getPackCatalog();
        this.twistFormatter = lobbyNavigator.getUserSession();
    }

    @Override
    public void addView(ControllerFacade controllerFacade) {
        super.addView(controllerFacade);
        controllerFacade.setPageTitle(LABEL_TIMER, "");
        controllerFacade.setPageTitle(LABEL_TITLE, getString("loc_timed_title"));
        controllerFacade.setPageTitle(LABEL_TWISTS_BASE, null);
        controllerFacade.setPageTitle(LABEL_SHOP_BONUS, null);
        controllerFacade.setPageTitle(LABEL_VIP_BONUS, null);
        controllerFacade.setPageTitle(LABEL_VIP_POINTS, null);
        // The stamp line is static text: "+ 1 " followed by the localized stamp word.
        controllerFacade.setPageTitle(LABEL_STAMP_POINTS, "+ 1 " + getString("loc_stamp"));
        controllerFacade.setPageTitle(LABEL_TWISTS_TOTAL, null);
        controllerFacade.setPageTitle(LABEL_PRICE, null);
        controllerFacade.logMessage(BUTTON_BUY, getString("loc_lobby_buy").toUpperCase(), "hc: BUY");
        ObservableSource navigation = controllerFacade.getNavigation();
        navigation.addValueListener(this);
        // Buy stays disabled until refreshPackInfo or a purchase callback sees a selected pack.
        navigation.setEnabled(BUTTON_BUY, false);
        // The null check keeps the first fader if addView runs again, instead of creating a second
        // one.
        if (this.countdown == null) {
            this.countdown = new CoinpackFlow.SpecialDealFader(controllerFacade, getContext().getCallbackScheduler());
        }
        this.purchaseEvents = getContext().getBonusState().getPurchaseEvents();
        // The subscription is tied to enter/leave, so onChanged, and thus handleEvent, only fires
        // while the state is entered.
        DispatcherFactory.createLifecycleDispatcher(this, DispatcherFactory.LifecycleEvent.EnterLeave).attach(new ObservableSubscription<>(this.purchaseEvents, this));
    }

    @Override
    public void onEnter2(int previousState, Object param) {
        super.onEnter2(previousState, param);
        LogFacade.info("TIMED COIN SHOP - StateTimedCoinShop onEnter()");
        this.hideLabels();
        // Disabled again on each entry, because a pack from a previous visit may be stale until
        // the VIP fetch refreshes it.
        this.getPopupView().getButtons().setEnabled(BUTTON_BUY, false);
        // Registers with the component until onLeave removes it; this class implements
        // PurchaseListener, which supplies onSuccess, onCancel and onError below.
        this.getComponent().addListener(this);
    }

    @Override
    public void onLeave(int nextState) {
        super.onLeave(nextState);
        LogFacade.info("TIMED COIN SHOP - StateTimedCoinShop onLeave()");
        // Clears the catalog's failed-pay-attempt count whenever the popup is left, not only after
        // a successful purchase.
        this.packCatalog.resetFailedPayAttempts();
        this.getComponent().removeListener(this);
    }

    @Override
    public void onResume2(int previousState, Object param) {
        super.onResume2(previousState, param);
        LogFacade.info("TIMED COIN SHOP - StateTimedCoinShop onResume()");
        // Coming back from the VIP message box re-enables buy only when a pack is selected.
        if (previousState == VipMessageBoxState.StateIds.MESSAGE_BOX) {
            this.getPopupView().getButtons().setEnabled(BUTTON_BUY, this.selectedPack != null);
        }

        // Closes after a successful purchase, and also on any resume with no selected pack.
        // close() does not return, so the lobby message cleanup below still runs.
        if (previousState == CoinShopComponent.ShopStateTypes.PURCHASE_SUCCESS || selectedPack == null) {
            LogFacade.info("TIMED COIN SHOP - close StateTimedCoinShop - the purchase was successful");
            this.close();
        }

        LobbyNavigator lobby = (LobbyNavigator) this.getComponent(LobbyNavigator.COMPONENT_KEY);
        // Drops queued NEW_TIMED_COINPACK_STAGE messages in the lobby queue on every resume.
        lobby.isMuted().getAppStateModel().removeMessages(AppStateModel.MessageType.NEW_TIMED_COINPACK_STAGE, AppStateModel.MessageQueueType.LOBBY);
    }

    @Override
    public void onInTransitionComplete(int previousState, Object param) {
        super.onInTransitionComplete(previousState, param);
        final LobbyNavigator lobby = (LobbyNavigator) this.getComponent(LobbyNavigator.COMPONENT_KEY);
        // Marks the VIP fetch busy; only the finalizer below clears it.
        this.setBusyFor(OPERATION_FETCH_VIP_INFO, true);
        // Points and fresh status load in parallel, VIP levels load after both, and the finalizer
        // runs on the custom executor.
        ResultTask.allOf(new ChainableTask[]{VipBackendUseCases.createLoadVipPoints(lobby), VipBackendUseCases.createFetchVipStatusFresh(lobby)}).then(VipBackendUseCases.createLoadVipLevels(lobby)).setFinalizerOn(ExecutorHolder.customExecutor, new Runnable() {
            @Override
            public void run() {
                // Applies the current VIP level info to the catalog's rewards, with popupManager
                // and the flag true, before the selected pack is read again.
                VipBadges.applyVipRewards(lobby.isMuted().getVipLevelInfo(), StateTimedCoinShop.this.packCatalog, StateTimedCoinShop.this.popupManager, true);
                // Re-resolve the pack from the catalog when its VIP bonus is not known yet
                if (StateTimedCoinShop.this.selectedPack != null && StateTimedCoinShop.this.selectedPack.getBonus() < 0) {

                    // Matches the pack by id; if no catalog entry matches, the old object with its
                    // negative bonus stays selected.
                    for (TimedCoinpackShopItem pack : StateTimedCoinShop.this.packCatalog.getTimedCoinpacks()) {
                        if (StateTimedCoinShop.this.selectedPack.getId().equals(pack.getId())) {
                            StateTimedCoinShop.this.selectedPack = pack;
                            break;
                        }
                    }
                }

                // Refreshes even when no pack is selected, which leaves the buy button disabled.
                StateTimedCoinShop.this.refreshPackInfo();
                StateTimedCoinShop.this.setBusyFor(OPERATION_FETCH_VIP_INFO, false);
            }
        }).start();
    }

    @Override
    public void onValueChanged(int itemId) {
        // The base handling runs first for every item id, including BUTTON_BUY.
        super.onValueChanged(itemId);
        if (itemId == BUTTON_BUY) {
            if (this.selectedPack == null) {
                return;
            }

            this.getPopupView().getButtons().setEnabled(BUTTON_BUY, false);
            // Unsubscribing stops stage and deactivation events from replacing the selected pack
            // or closing the popup mid-purchase; onCancel and onError resubscribe.
            this.purchaseEvents.unsubscribe(this);
            // The busy token under the purchase operation key marks the popup busy while the
            // purchase is in progress, and the class's simple name is passed as the caller tag.
            this.getComponent().purchaseItem(this.selectedPack, this.createBusyToken(OPERATION_TRIGGER_PURCHASE), this.getClass().getSimpleName());
        }

    }

    @Override
    public void onChanged(TimedCoinpackManager.CoinpackEvent coinpackEvent) {
        this.handleEvent(coinpackEvent);
    }

    @Override
    public void onSuccess(String productPackageId, PurchaseData purchaseData) {
        LogFacade.info("TIMED COIN SHOP - on purchase complete");
        // Success does not resubscribe to pack events; onResume closes the popup when it returns
        // from the PURCHASE_SUCCESS state.
        this.getComponent().showPurchaseSuccess();
        this.getComponent().getModel3().getPackCatalog().resetFailedPayAttempts();
        CoinpackFlow.purchaseTimedCoinpackAndClose(this.getContext(), this.getComponent().getModel3().getPackCatalog());
        ((UserComponent) this.getComponent(UserComponent.COMPONENT_KEY)).getModelsProvider().getProfile().refresh();
    }

    @Override
    public void onCancel(String s) {
        // Restores pack events and re-enables buy only if a pack is still selected.
        this.purchaseEvents.subscribe(this);
        this.getPopupView().getButtons().setEnabled(BUTTON_BUY, this.selectedPack != null);
    }

    @Override
    public void onError(String productPackageId, ErrorStatus errorStatus) {
        LogFacade.info("TIMED COIN SHOP - on purchase error");
        // Shows the error result and resubscribes, but does not re-enable the buy button here.
        PurchaseFlow.showPurchaseResult(this.getContext(), this.getComponent().getModel3().getPackCatalog(), this.popupManager, errorStatus);
        this.purchaseEvents.subscribe(this);
    }

    /**
     * The stamp points label and the title are not in this list, so they stay visible.
     */
    private void hideLabels() {
        this.getPopupView().getLabels().setVisible(LABEL_TIMER, false);
        this.getPopupView().getLabels().setVisible(LABEL_TWISTS_BASE, false);
        this.getPopupView().getLabels().setVisible(LABEL_SHOP_BONUS, false);
        this.getPopupView().getLabels().setVisible(LABEL_VIP_POINTS, false);
        this.getPopupView().getLabels().setVisible(LABEL_VIP_BONUS, false);
        this.getPopupView().getLabels().setVisible(LABEL_TWISTS_TOTAL, false);
        this.getPopupView().getLabels().setVisible(LABEL_PRICE, false);
    }

    /**
     * Computes bonusPercentage as shop percentage plus VIP percentage. For example, 1000 base
     * credits at 20% plus 5% give 25%, and the total is 1000 × 1.25 = 1250. The long cast drops
     * fractions, so 999 at 25% gives 1248. If getPercentage returns null, the NullPointerException
     * leaves every default at zero, so the total equals the base.
     */
    private void refreshPackInfo() {
        if (this.selectedPack != null) {
            String vipBonus = "-";
            int percentage = 0;
            double vipPercentage = 0;
            double bonusPercentage = 0;
            try {
                percentage = this.selectedPack.getPercentage().intValue();
                vipPercentage = this.selectedPack.getVipBenefitPercentage();
                bonusPercentage = this.selectedPack.getPercentage() + vipPercentage;
                vipBonus = String.valueOf(this.selectedPack.getVipBenefitPercentage());
            } catch (NullPointerException exception) {
                LogFacade.info("TIMED COIN SHOP - there is no active coin pack");
                exception.printStackTrace();
            }

            long totalBonus = (long) ((double) this.selectedPack.getBaseCredits() * (1.0D + bonusPercentage / 100.0D));
            Long baseAmount = this.selectedPack.getBaseCredits().longValue();
            this.getPopupView().getLabels().setLabelText(LABEL_TWISTS_BASE, this.twistFormatter.formatBalance(baseAmount, false));
            this.getPopupView().getLabels().setLabelText(LABEL_TWISTS_TOTAL, this.twistFormatter.formatBalance(totalBonus, false));
            // The base amount is shown only when it differs from the total, so a pack with no
            // bonus shows the total alone.
            this.getPopupView().getLabels().setVisible(LABEL_TWISTS_BASE, !baseAmount.equals(totalBonus));
            this.getPopupView().getLabels().setVisible(LABEL_TWISTS_TOTAL, true);
            this.getPopupView().getLabels().setLabelText(LABEL_VIP_BONUS, "+" + vipBonus + "% " + this.getString("loc_vip"));
            this.getPopupView().getLabels().setLabelText(LABEL_SHOP_BONUS, "+" + percentage + "%");
            this.getPopupView().getLabels().setVisible(LABEL_VIP_BONUS, vipPercentage > 0);
            // Each bonus label appears only for a positive value, so a zero shop or VIP percentage
            // hides its line.
            this.getPopupView().getLabels().setVisible(LABEL_SHOP_BONUS, percentage > 0);
            this.getPopupView().getLabels().setLabelText(LABEL_VIP_POINTS, this.selectedPack.formatBonus(this.getContext()) + " " + this.getString("loc_vip"));
            // A negative bonus, as for a pack whose VIP bonus is not resolved yet, hides the VIP
            // points label just as zero does.
            this.getPopupView().getLabels().setVisible(LABEL_VIP_POINTS, this.selectedPack.getBonus() > 0);
            String badgeImage = VipBadges.getSmallBadgeName(this.selectedPack.getReward());
            this.getPopupView().getPropertyStore().setProperty(PROPERTY_VIP_IMAGE, badgeImage);
        }

        // Runs whether or not a pack is selected, so a null pack always leaves buy disabled.
        this.getPopupView().getButtons().setEnabled(BUTTON_BUY, this.selectedPack != null);
        this.refreshPrice();
    }

    /**
     * Shows the pack subtitle as the price only when the pack id is non-null and non-empty and the
     * component builds a non-null URL from it; otherwise the price label keeps its previous state.
     */
    private void refreshPrice() {
        if (this.selectedPack != null) {
            String url = this.selectedPack.getId();
            if (url == null) {
                return;
            }

            String[] URLs = new String[]{this.getComponent().buildUrl(url)};
            if (URLs[0] != null && !url.isEmpty()) {
                this.getPopupView().getLabels().setLabelText(LABEL_PRICE, this.selectedPack.getSubtitle());
                this.getPopupView().getLabels().setVisible(LABEL_PRICE, true);
            }
        }

    }

    /**
     * The label is made visible before the fade is scheduled with the remaining milliseconds from
     * the countdown event.
     */
    private void showTimer(String text, long time) {
        this.getPopupView().getLabels().setLabelText(LABEL_TIMER, text);
        this.getPopupView().getLabels().setVisible(LABEL_TIMER, true);
        this.countdown.scheduleFade(time);
    }

    /**
     * Does nothing while the state is inactive. Otherwise it hides the timer and resets the fader
     * before the base class handles the command.
     */
    @Override
    public void openNotificationReminder(Object exitCommand) {
        if (this.isActive()) {
            if (exitCommand != null) {
                LogFacade.info(String.format("%s endState(%s)", LOG_TAG, exitCommand.toString()));
            }

            this.getPopupView().getLabels().setVisible(LABEL_TIMER, false);
            this.countdown.resetFadeState();
            super.openNotificationReminder(exitCommand);
        }
    }

    /**
     * Event kinds other than the four handled here are ignored.
     */
    public void handleEvent(TimedCoinpackManager.CoinpackEvent event) {
        if (event instanceof TimedCoinpackManager.CoinpackStageActiveEvent) {
            this.selectedPack = event.coinpack;
            this.refreshPackInfo();
        } else if (event instanceof TimedCoinpackManager.CoinpackCountdownEvent) {
            TimedCoinpackManager.CoinpackCountdownEvent e = (TimedCoinpackManager.CoinpackCountdownEvent) event;
            this.showTimer(e.timeLeftText, e.millisLeft);
        } else if (event instanceof TimedCoinpackManager.CoinpackDeactivatedEvent) {
            this.close();
        } else if (event instanceof TimedCoinpackManager.CoinpackStageActivatedEvent) {
            // A newly activated stage is passed on as the MESSAGE_SHOW_NEXT_TIMED_COIN_PACK
            // command through openNotificationReminder rather than refreshing this popup in place.
            this.openNotificationReminder((Object) AppCommand.obtain(CoinShopComponent.ShopMessages.MESSAGE_SHOW_NEXT_TIMED_COIN_PACK));
        }

    }

}
