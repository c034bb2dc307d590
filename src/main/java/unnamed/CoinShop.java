/*
 * Runs the coin pack page: a list of coin packs, each shown by a CoinpackBuyComponent, plus one
 * timed special-deal pack with its own buy button and countdown. initialize wires the list, the
 * navigation listener, the countdown fader and the event subscriptions. onEnter disables buying,
 * onInTransitionComplete marks the shop active and refreshes the timed pack, and onDataUpdated
 * applies VIP rewards and fills the list. Timed coinpack events replace timedCoinpack under lock
 * and schedule a view refresh. purchasePending marks a timed purchase, so onSuccess can finish it
 * while cancel and error subscribe to events again.
 */
package unnamed;

import com.rennonex.app.mvc.components.coin_shop.states.StateShop;
import com.rennonex.app.mvc.components.states.BusyComponentState;

import java.util.List;
import java.util.Set;
import java.util.Vector;

public class CoinShop extends ComponentWidget<CoinShopComponent, AppMvcController> implements DependencyCollector,
        ValueListener, PurchaseListener, ValueObserver<TimedCoinpackManager.CoinpackEvent> {

    /** Logger tag. Helps to identify debug logs from the logs of other classes. */
    private static final String LOG_TAG = "COIN SHOP - ";
    private static final String LABEL_UNAVAILABLE_TEXT = "loc_could_not_be_loaded";
    /**
     * Operation id used to create the busy token for both regular and timed purchases.
     */
    private static final int OPERATION_TRIGGER_PURCHASE = IdGenerator.nextId();

    /** Whether animations are allowed to show on the coin shop. */
    public static final String PROPERTY_ANIMATIONS_ENABLED = "propertyAnimationsEnabled";
    public static final String PROPERTY_TIMED_COINPACK_VISIBLE = "propertyTimedCoinpackVisible";
    public static final String PROPERTY_COINPACKS_VISIBLE = "propertyCoinpacksVisible";
    public static final String PROPERTY_TIMED_COINPACK_SWITCH = "propertyTimedCoinpackSwitch";
    public static final String PROPERTY_COINPACK_LIST_SIZE_CHANGED = "propertyCoinpackListSizeChanged";

    public static final int LIST_COIN_PACKAGES = IdGenerator.nextId();
    public static final int LABEL_TITLE = IdGenerator.nextId();
    public static final int LABEL_UNAVAILABLE = IdGenerator.nextId();
    public static final int LABEL_TIMED_COINPACK_DURATION = IdGenerator.nextId();
    public static final int BUTTON_TIMED_COINPACK_BUY = IdGenerator.nextId();

    /**
     * setListener must be called before onDataUpdated, which dereferences this field without a
     * null check.
     */
    private VipStatusComponent listener;
    private final LoginComponent coinPackProvider;
    private final LobbyNavigator appData;

    private AbstractListPresenter coinPackList;
    /**
     * Passed to CoinPackRowWidget.bindRow for the timed pack and exposed through getCoinPackViews;
     * its initial capacity equals the number of column weights.
     */
    private final Vector<ContainerWidget> coinPackViews;

    /** The currently offered timed coinpack, or null if there is none. */
    private TimedCoinpackShopItem timedCoinpack;

    /** Fades out the countdown label of the timed coinpack. */
    private CoinpackFlow.SpecialDealFader countdownTimer;
    /**
     * Guards timedCoinpack and the list updates shared by the event handlers and the callbacks run
     * on the scheduler.
     */
    private final Object lock = new Object();

    /**
     * Whether a purchase of the timed coinpack was triggered.
     *
     * This is set to true by {@link #startTimedPurchase()}.
     */
    private boolean purchasePending;

    private CoinShopModel coinPackData;
    /** Whether the coin shop is currently visible to the user. */
    private boolean shopActive;
    /**
     * Kept so retryPendingPurchase can subscribe to the same source again after a failed timed
     * purchase.
     */
    private ValueObservable<TimedCoinpackManager.CoinpackEvent> timedCoinpackCallbacks;

    public CoinShop(StateBase screen, int componentID, CoinShopComponent component,
             LoginComponent loginComponent, LobbyNavigator gameComponent) {
        super(screen, componentID, component);
        coinPackProvider = loginComponent;
        appData = gameComponent;
        coinPackViews = new Vector<>(CoinPackRowWidget.columnWeights.size());

        // Every list item is cast to CoinPack, so only coin packs may be passed to setItems.
        coinPackList = new AbstractListPresenter(LIST_COIN_PACKAGES, getScreen()) {
            @Override
            public ViewStateContainer createPresenter(ControllerFacade view, Object item, int index) {
                return new CoinpackBuyComponent(getScreen(), view, CoinShop.this.getComponent(),
                        (CoinPack) item, CoinShop.this);
            }
        };
    }

    @Override
    public void initialize() {
        super.initialize();

        ControllerFacade view = getView();
        view.setFlagWithLabel(LIST_COIN_PACKAGES, false, "coin packages");

        addChild(coinPackList);
        getListController().setProvider(LIST_COIN_PACKAGES, coinPackList);

        // Registers this widget as a value listener on the navigation, so presses of the timed buy
        // button reach onValueChanged.
        view.getNavigation().addListener(this);
        view.setPageTitle(LABEL_TITLE, getString("loc_coin_title"));
        view.setPageTitle(LABEL_UNAVAILABLE, getString(LABEL_UNAVAILABLE_TEXT));
        view.setPageTitle(LABEL_TIMED_COINPACK_DURATION, "");
        view.logMessage(BUTTON_TIMED_COINPACK_BUY, "", "");

        coinPackData = getComponent().getModel3().getShopModel();

        // The fader is created once and reused if initialize runs again.
        if (countdownTimer == null) {
            countdownTimer = new CoinpackFlow.SpecialDealFader(view, getController().getCallbackScheduler());
        }

        // watch for timed (special deal) coinpacks
        timedCoinpackCallbacks = getController().getBonusState().getCoinpackEvents();

        // Subscribes to timed coinpack events and attaches to the model under the
        // "timed_coinpacks" key, which leads to collectDependencies; both are active between enter
        // and leave.
        DispatcherFactory.createLifecycleDispatcher(this, DispatcherFactory.LifecycleEvent.EnterLeave)
                .add(new ObservableSubscription<>(timedCoinpackCallbacks, this))
                .add(new ObserverAttachment(coinPackData, this, "timed_coinpacks"));
    }

    @Override
    public void onEnter(int flow, Object logic) {
        super.onEnter(flow, logic);

        getComponent().addListener(this);

        // hide panel with error message
        getView().getPresenter().setVisible(LABEL_UNAVAILABLE, false);
        // disable purchasing
        setPacksEnabled(false);
        // disable animations
        getView().putOption(PROPERTY_ANIMATIONS_ENABLED, false);

        // Entering the shop removes any queued lobby messages of the new timed coinpack stage
        // type.
        appData.isMuted().getAppStateModel().removeMessages(AppStateModel.MessageType.NEW_TIMED_COINPACK_STAGE,
                AppStateModel.MessageQueueType.LOBBY);
    }

    @Override
    public void onLeave(int flow) {
        super.onLeave(flow);

        getComponent().removeListener(this);

        coinPackData.resetFailedPayAttempts();
        // With the flag cleared, refreshTimedCoinpack stops scheduling view updates until the next
        // transition completes.
        shopActive = false;
        // Clears the switch and fade options so the next visit starts without them.
        view.putOption(PROPERTY_TIMED_COINPACK_SWITCH, null);
        view.putOption("property_special_deal_fade_out", null);
        // disable animations
        getView().putOption(PROPERTY_ANIMATIONS_ENABLED, false);
    }

    @Override
    public void onRemove(int resultCode) {
        super.onRemove(resultCode);
        coinPackList = null;
    }

    @Override
    public void onResume(int flow, Object logic) {
        super.onResume(flow, logic);

        // Coming back from the VIP message box turns the buy buttons back on.
        if (flow == VipMessageBoxState.StateIds.MESSAGE_BOX) {
            setPacksEnabled(true);
        }
    }

    @Override
    public void onInTransitionComplete(int flow, Object logic) {
        super.onInTransitionComplete(flow, logic);

        synchronized (lock) {
            // Read under the lock because the event handlers write timedCoinpack under the same
            // lock.
            getView().putOption(PROPERTY_TIMED_COINPACK_VISIBLE, timedCoinpack != null);
        }
        // The list stays hidden until refreshCoinPacks sets this option to true.
        getView().putOption(PROPERTY_COINPACKS_VISIBLE, false);

        shopActive = true;
        refreshTimedCoinpack();
    }

    @Override
    public void onValueChanged(int id) {
        // The timed buy button posts DeactivatedEvent before the purchase starts, so booster buy
        // buttons are disabled while it runs.
        if (id == BUTTON_TIMED_COINPACK_BUY) {
            getScreen().post(new StateShop.DeactivatedEvent());
            startTimedPurchase();
        }
    }

    /** Purchases the specified pack. Sets the state to busy during this. */
    void startPurchase(CoinPack pack) {
        // disable purchase buttons
        setPacksEnabled(false);
        // A regular purchase clears purchasePending, so its success never finishes the timed flow;
        // the screen must be a BusyComponentState because the cast is unchecked.
        purchasePending = false;
        getScreen().post(new StateShop.DeactivatedEvent());
        BusyComponentState busyState = (BusyComponentState) getScreen();
        getComponent().purchaseItem(
                pack, busyState.createBusyToken(OPERATION_TRIGGER_PURCHASE), getScreen().getClass().getSimpleName());
    }

    public void onDataUpdated() {
        LogFacade.info(LOG_TAG + "update data completed");
        // VIP rewards are applied in both modes, first for regular and then for special packs.
        fetchCoinPacks(false);
        fetchCoinPacks(true);

        // A null pack array shows the error panel and clears the fetch busy state; an empty array
        // goes to refreshCoinPacks, which shows the error panel too.
        if (getComponent().getModel3().getShopModel().getCoinpacks() != null) {
            // coin pack data is present and can be shown to the user
            refreshCoinPacks();
        } else {
            // show the panel with the error message
            getView().getPresenter().setVisible(LABEL_UNAVAILABLE, true);
            fetchCoinpackInfo();
        }
        // enable animations
        getView().putOption(PROPERTY_ANIMATIONS_ENABLED, true);

        listener.refreshVipView();
    }

    @SuppressWarnings("unchecked")
    private void refreshCoinPacks() {
        CoinShopModel coinPackData = this.coinPackData;
        boolean showPanel = false;

        if (coinPackData != null) {
            CoinPack[] packs = coinPackData.getCoinpacks();
            // For example, an empty array leaves showPanel false, so the error label is shown even
            // though the list is still set to the empty array.
            boolean coinPacksLoaded = packs != null && packs.length > 0;

            if (coinPacksLoaded) {
                showPanel = true;
            }
            // The list and its size option are written under the lock, together with the timed
            // pack state.
            synchronized (lock) {
                if (coinPackList != null) {
                    getView().putOption(PROPERTY_COINPACKS_VISIBLE, true);
                    coinPackList.setItems(getListController(), packs);
                    getView().putOption(PROPERTY_COINPACK_LIST_SIZE_CHANGED, coinPackList.getChildren().size());
                }
            }
        }

        // end the busy state of the coinpack fetch
        fetchCoinpackInfo();
        // The error label is shown whenever no packs could be shown, and also when the model is
        // missing.
        getViewContainer().setVisible(LABEL_UNAVAILABLE, !showPanel);
    }

    @Override
    public void onSuccess(String purchase, PurchaseData purchaseData) {
        // Only CoinPack keys are handled; other item types belong to other listeners.
        if (getComponent().findItemByKey(purchase) instanceof CoinPack) {
            LogFacade.info(LOG_TAG + "on purchase complete");
            getComponent().hidePurchaseSuccess();
            coinPackData.resetFailedPayAttempts();
            ((UserComponent) getController().getScreenProvider().getScreen(UserComponent.COMPONENT_KEY)).getModelsProvider().getProfile().refresh();

            // Set only by startTimedPurchase and consumed once, so a later success does not repeat
            // the timed flow.
            if (purchasePending) {
                purchasePending = false;
                // the purchase was started by startTimedPurchase()
                CoinpackFlow.purchaseTimedCoinpackAndClose(getController(), coinPackData);
            }
        }
    }

    @Override
    public void onCancel(String purchase) {
        if (getComponent().findItemByKey(purchase) instanceof CoinPack) {
            // reset purchase buttons
            setPacksEnabled(true);
            // A cancelled timed purchase subscribes to the events again, and ActivatedEvent is
            // posted afterwards.
            retryPendingPurchase();
            getScreen().post(new StateShop.ActivatedEvent());
        }
    }

    @Override
    public void onError(String purchase, ErrorStatus status) {
        if (getComponent().findItemByKey(purchase) instanceof CoinPack) {
            // show result of purchase to user
            PurchaseFlow.showPurchaseResult(getController(), coinPackData, coinPackProvider.getUserSession(), status);
            retryPendingPurchase();
        }
    }

    private void retryPendingPurchase() {
        // purchasePending is not cleared here, so it stays true after a cancel or error until
        // startPurchase or a successful purchase resets it.
        if (purchasePending) {
            // subscribe to the timed coinpack events again
            timedCoinpackCallbacks.subscribe(this);
        }
    }

    private void setPacksEnabled(boolean enabled) {
        AbstractListPresenter coinPackList = this.coinPackList;
        if (coinPackList != null) {
            // Does nothing after onRemove; the timed buy button is enabled only when a timed pack
            // exists and buying is being enabled.
            List<CoinpackBuyComponent> buttons = coinPackList.getChildren();
            for (CoinpackBuyComponent button : buttons) {
                button.setBuyEnabled(enabled);
            }
            getViewBase().setEnabled(BUTTON_TIMED_COINPACK_BUY, timedCoinpack != null && enabled);
        }
    }

    /** Schedules refreshing the timed coinpack shop item. */
    private void refreshTimedCoinpack() {
        // Calls made while the shop is inactive do nothing, and onInTransitionComplete refreshes
        // again once it becomes active.
        if (!shopActive) {
            // the timed coinpack is only refreshed while the shop is visible
            return;
        }
        // The callback reads timedCoinpack under the lock when it runs, not when it is scheduled,
        // so it shows the latest pack.
        getController().getCallbackScheduler().schedule(new Runnable() {
            @Override
            public void run() {
                synchronized (lock) {
                    if (timedCoinpack != null) {
                        CoinPackRowWidget.bindRow(timedCoinpack, coinPackViews, "deal_icon", getController());
                        String buyText = timedCoinpack.getPriceText();
                        // A missing or empty price text is shown as "-" on the buy button.
                        if (buyText == null || buyText.isEmpty()) {
                            buyText = "-";
                        }
                        getViewBase().setText(BUTTON_TIMED_COINPACK_BUY, buyText);
                    }
                    getViewBase().setEnabled(BUTTON_TIMED_COINPACK_BUY, timedCoinpack != null);
                    getView().putOption(PROPERTY_TIMED_COINPACK_VISIBLE, timedCoinpack != null);
                }
            }
        });
    }

    /**
     * Updates the countdown label of the timed coinpack and schedules its fade.
     */
    private void updateCountdown(long time, String text) {
        // Countdown events are ignored while there is no timed pack.
        if (timedCoinpack != null) {
            getViewContainer().setText(LABEL_TIMED_COINPACK_DURATION, text);
            countdownTimer.scheduleFade(time);
        }
    }

    private void fetchCoinPacks(final boolean special) {
        // The special flag selects whether the rewards apply to the special packs or to the
        // regular ones.
        VipBadges.applyVipRewards(appData.isMuted().getVipLevelInfo(), coinPackData,
                coinPackProvider.getUserSession(), special);
    }

    /**
     * Will trigger a purchase for the current special shop item. If no special deal is currently active, nothing
     * happens.
     *
     * Will also set the {@link #purchasePending} flag.
     */
    private void startTimedPurchase() {
        // The lock is held while the purchase starts, so an event cannot clear timedCoinpack in
        // between.
        synchronized (lock) {
            if (timedCoinpack == null) {
                return;
            }

            // disable purchase buttons
            setPacksEnabled(false);
            // Marks the purchase as timed, which onSuccess uses to finish the timed coinpack flow.
            purchasePending = true;
            BusyComponentState busyState = (BusyComponentState) getScreen();
            appData.getShopManager().purchaseItem(
                    timedCoinpack, busyState.createBusyToken(OPERATION_TRIGGER_PURCHASE),
                    getScreen().getClass().getSimpleName());
        }
    }

    private void fetchCoinpackInfo() {
        // The busy flag is only cleared when the screen supports busy states; on any other screen
        // this does nothing.
        if (getScreen() instanceof BusyComponentState) {
            // clear the busy indicator of the coinpack fetch
            ((BusyComponentState) getScreen()).setBusyFor(StateShop.OPERATION_FETCH_COINPACK_INFO, false);
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onChanged(TimedCoinpackManager.CoinpackEvent event) {
        handleTimedCoinpackEvent(event);
    }

    /** Handles changes of the timed coinpack. */
    public void handleTimedCoinpackEvent(TimedCoinpackManager.CoinpackEvent event) {
        synchronized (lock) {
            // Stage active sets visibility at once, deactivated clears the pack, activated may
            // reset the fade, updated replaces the pack, and countdown only updates the label;
            // every branch except countdown schedules a refresh.
            if (event instanceof TimedCoinpackManager.CoinpackStageActiveEvent) {
                timedCoinpack = event.coinpack;
                getView().putOption(PROPERTY_TIMED_COINPACK_VISIBLE, timedCoinpack != null);
                refreshTimedCoinpack();
            } else if (event instanceof TimedCoinpackManager.CoinpackDeactivatedEvent) {
                timedCoinpack = null;
                refreshTimedCoinpack();
            } else if (event instanceof TimedCoinpackManager.CoinpackStageActivatedEvent) {
                // A switch is signalled only when a different pack replaces an existing one; the
                // first pack to appear, while timedCoinpack is null, does not reset the fade.
                if (!event.coinpack.equals(timedCoinpack) && timedCoinpack != null) {
                    // reset the countdown fade, new coinpack has appeared
                    countdownTimer.resetFadeState();
                    getView().putOption(PROPERTY_TIMED_COINPACK_SWITCH, true);
                }
                timedCoinpack = event.coinpack;
                refreshTimedCoinpack();
            } else if (event instanceof TimedCoinpackManager.CoinpackStageUpdatedEvent) {
                timedCoinpack = event.coinpack;
                refreshTimedCoinpack();
            } else if (event instanceof TimedCoinpackManager.CoinpackCountdownEvent) {
                TimedCoinpackManager.CoinpackCountdownEvent countdown =
                        (TimedCoinpackManager.CoinpackCountdownEvent) event;
                updateCountdown(countdown.millisLeft, countdown.timeLeftText);
            }
        }
    }

    @Override
    public void collectDependencies(DataModel model, Set<String> output) {
        // Only a CoinShopModel change whose key set contains "timed_coinpacks" schedules a
        // refresh.
        if (model instanceof CoinShopModel && output.contains("timed_coinpacks")) {
            refreshTimedCoinpack();
        }
    }

    public void setListener(VipStatusComponent listener) {
        this.listener = listener;
    }

    /**
     * Returns the vector held by this widget, the same one bindRow fills for the timed pack.
     */
    public Vector<ContainerWidget> getCoinPackViews() {
        return coinPackViews;
    }
}
