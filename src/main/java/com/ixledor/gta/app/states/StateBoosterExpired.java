/*
 * Shows a popup for an expired booster that offers to rebuy it or to open the booster shop. The
 * booster type arrives as the argument of onInTransitionComplete. loadExpiredBooster then chains a
 * VIP status fetch, a purchase-history fetch that refreshes the model's last-bought booster ids,
 * and VIP points and levels loads. In the finalizer it picks the matching pack and refreshView
 * publishes its data. The state registers as a shop purchase listener in onEnter2, and a
 * successful purchase reloads the user's boosters and asks the lobby to replace this popup with
 * the activated one for the bought type.
 */
package com.ixledor.gta.app.states;

import com.rennonex.app.mvc.components.coin_shop.states.StateShop;
import com.rennonex.app.mvc.components.states.StatePopupBase;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import unnamed.AdvantageHelper;
import unnamed.AppConfig;
import unnamed.AppMvcController;
import unnamed.Booster;
import unnamed.Booster.BoosterType;
import unnamed.BoosterRewards;
import unnamed.CoinShopComponent;
import unnamed.CoinShopModel;
import unnamed.CollectionUtils;
import unnamed.ControllerFacade;
import unnamed.ErrorStatus;
import unnamed.IdGenerator;
import unnamed.ItemPublisher;
import unnamed.LogFacade;
import unnamed.LobbyNavigator;
import unnamed.ProductType;
import unnamed.PurchaseData;
import unnamed.PurchaseFlow;
import unnamed.PurchaseHistory;
import unnamed.PurchaseListener;
import unnamed.RankedCoinPack;
import unnamed.ResultTask;
import unnamed.StateBase;
import unnamed.ChainableTask;
import unnamed.TrackingEvent;
import unnamed.Function;
import unnamed.UserFunController;
import unnamed.ValueConsumer;
import unnamed.ValueListener;
import unnamed.VipBackendUseCases;
import unnamed.VoidTask;

/**
 * PurchaseListener supplies the onSuccess, onCancel and onError callbacks that the shop manager
 * calls for purchases started in purchaseBooster.
 */
public class StateBoosterExpired extends StatePopupBase<LobbyNavigator, AppMvcController> implements ValueListener, PurchaseListener {

    public static final int LABEL_TITLE = IdGenerator.nextId();
    public static final int LABEL_DESCRIPTION = IdGenerator.nextId();
    public static final int LABEL_BOOSTER_DURATION = IdGenerator.nextId();
    public static final int LABEL_BOOSTER_POINTS = IdGenerator.nextId();
    public static final int LABEL_SMALL_PERCENTAGE = IdGenerator.nextId();
    public static final int LABEL_BIG_PERCENTAGE = IdGenerator.nextId();
    public static final int LABEL_SHOP = IdGenerator.nextId();
    public static final int LABEL_BUY = IdGenerator.nextId();
    public static final int BUTTON_SHOP = IdGenerator.nextId();
    public static final int BUTTON_BUY = IdGenerator.nextId();
    /**
     * Operation ids are keys for busy flags and busy tokens, so the fetch, the purchase and the
     * post-purchase reload are tracked separately.
     */
    private static final int OPERATION_FETCH_INFO = IdGenerator.nextId();
    private static final int OPERATION_TRIGGER_PURCHASE = IdGenerator.nextId();
    private static final int OPERATION_FETCH_BOOSTER_FOR_USER = IdGenerator.nextId();
    public static final String PROPERTY_BOOSTER_TYPE = "propertyBoosterType";
    public static final String PROPERTY_ANIMATE_BOOSTER = "propertyBoosterType";
    /**
     * Action names sent with the booster-expired tracking event for each button.
     */
    private static final String REBUY = "Rebuy";
    private static final String SHOP = "Shop";
    private static final String CLOSE = "Close";

    private String remainingTime;
    /**
     * Stays null until onInTransitionComplete receives a BoosterType; with any other argument
     * nothing loads and the labels keep the empty text from addView.
     */
    private BoosterType boosterType;
    private int bonusPoints;
    private String boosterItemKey;
    private int percentage;
    private ControllerFacade popupView;

    /**
     * The single pack matched in loadExpiredBooster, or null when the match was not unique; the
     * buy, shop and close handlers track only when it is set.
     */
    private RankedCoinPack expiredBooster;
    private final AppConfig userSettings;
    private final UserFunController boosterRepository;
    private int sourceState;

    public StateBoosterExpired(int id, int parentId, AppMvcController context, boolean modal, LobbyNavigator lobby, AppConfig userSettings, UserFunController boosterRepository) {
        super(id, parentId, context, modal, lobby);
        this.userSettings = userSettings;
        this.boosterRepository = boosterRepository;
    }

    /**
     * Registering here routes the shop manager's purchase callbacks to this state while it is
     * shown.
     */
    @Override
    public void onEnter2(int id, Object args) {
        super.onEnter2(id, args);
        this.sourceState = id;
        getLobby().getShopManager().addListener(this);
    }

    @Override
    public void openVideoLimitWarning(int event) {
        super.openVideoLimitWarning(event);
        // Unregisters from the shop manager; purchase callbacks only arrive while registered.
        getLobby().getShopManager().removeListener(this);
    }

    @Override
    public void addView(ControllerFacade view) {
        super.addView(view);
        popupView = view;

        view.setPageTitle(LABEL_BOOSTER_DURATION, "");
        view.setPageTitle(LABEL_BOOSTER_POINTS, "");
        view.setPageTitle(LABEL_TITLE, "");
        view.setPageTitle(LABEL_DESCRIPTION, "");
        view.setPageTitle(LABEL_SMALL_PERCENTAGE, "");
        view.setPageTitle(LABEL_BIG_PERCENTAGE, "");
        view.setPageTitle(LABEL_BUY, "");
        view.setPageTitle(LABEL_SHOP, "");
        view.logMessage(BUTTON_BUY, "", null);
        view.logMessage(BUTTON_SHOP, "", null);

        ItemPublisher buttonPublisher = getScreen().getButtons();
        // Both buttons start hidden and empty.
        buttonPublisher.setVisible(BUTTON_BUY, false);
        buttonPublisher.setVisible(BUTTON_SHOP, false);
    }

    @Override
    public void onInTransitionComplete(int id, Object args) {
        super.onInTransitionComplete(id, args);

        // Loading runs only for a BoosterType argument, which also sets the type that the matching
        // depends on.
        if (args instanceof BoosterType) {
            boosterType = (BoosterType) args;
            loadExpiredBooster();
        }
    }

    private void loadExpiredBooster() {
        setBusyFor(OPERATION_FETCH_INFO, true);

        CoinShopComponent shop = (CoinShopComponent)getComponent(CoinShopComponent.COMPONENT_KEY);
        final CoinShopModel model = shop.getModel3().getCoinShopModel();
        LobbyNavigator lobby = getLobby();

        // Order matters: the purchase-history step updates the model's last-bought ids before the
        // finalizer reads them in findMatchingBoosters.
        ResultTask.unwrap(VipBackendUseCases.createFetchVipStatusFresh(lobby).invert())
                .then(fetchBoosterItems())
                .then(VipBackendUseCases.createLoadVipPoints(lobby))
                .then(VipBackendUseCases.createLoadVipLevels(lobby))
                .setFinalizer(new Runnable() {
                    @Override
                    public void run() {
                        List<RankedCoinPack> boosters = findMatchingBoosters(model);

                        // As in the activated popup, only a unique match fills the fields;
                        // otherwise refreshView publishes the defaults, such as "+0%" and empty
                        // points.
                        if (boosters.size() == 1) {
                            expiredBooster = boosters.get(0);
                            bonusPoints = expiredBooster.getBonusPoints();
                            percentage = expiredBooster.getPriority();
                            boosterItemKey = expiredBooster.getItemKey();
                            // Same conversion as the activated popup: a sort key of 90 minutes gives 5400 s.
                            remainingTime = AdvantageHelper.formatTimestampSecondsDetailed(expiredBooster.getSortKey() * 60L, getString("loc_day"), getString("loc_days"), getString("loc_hour"), getString("loc_hours"), true);
                            refreshView();
                        } else {
                            refreshView();
                        }
                    }
                }).start();
    }

    /**
     * Asks the repository for transactions with the arguments null and 1 and the XP and time
     * booster product types, then copies ids from the first entries of the history's lists into
     * the coin shop model.
     */
    private VoidTask fetchBoosterItems() {
        return ResultTask.unwrap(boosterRepository.fetchTransactions(null, 1, new ProductType[]{ProductType.XP_BOOSTERS, ProductType.TIME_BOOSTERS}))
                .then(new ChainableTask<PurchaseHistory, Object>() {
                    @Override
                    public void process(PurchaseHistory purchaseHistory) {
                        // The model ids are updated only for a non-null history; completion is
                        // always signalled.
                        if (purchaseHistory != null) {
                            CoinShopComponent component = (CoinShopComponent) getComponent(CoinShopComponent.COMPONENT_KEY);
                            CoinShopModel model = component.getModel3().getCoinShopModel();

                            if(!purchaseHistory.consumedBoosters.isEmpty()) {
                                // The first consumed-booster entry supplies the time-bonus id, and
                                // the first booster entry supplies the XP id; an empty list leaves
                                // the stored id as it was.
                                model.setLastBoughtTimebonusBoosterId(purchaseHistory.consumedBoosters.get(0).itemId);
                            }
                            if(!purchaseHistory.boosters.isEmpty()) {
                                model.setLastBoughtXpBoosterId(purchaseHistory.boosters.get(0).itemId);
                            }
                        }
                        onSuccess(null);
                    }
                }).asCallback();
    }

    /**
     * Returns an empty list when the model has no booster array; otherwise an exact match on the
     * last-bought id of this type, or the type-based fallback when that id is null or empty.
     */
    private List<RankedCoinPack> findMatchingBoosters(CoinShopModel coinShop) {
        RankedCoinPack[] boosters = coinShop.getBoosters();
        if (boosters == null) {
            return new ArrayList<>();
        }

        String lastBoughtBooster = boosterType == BoosterType.TimeBonus ?
                coinShop.getLastBoughtTimebonusBoosterId() :
                coinShop.getLastBoughtXpBoosterId();

        return lastBoughtBooster != null && !lastBoughtBooster.isEmpty() ?
                CollectionUtils.filter(boosters, new Function<Boolean, RankedCoinPack>() {
                    @Override
                    public Boolean apply(RankedCoinPack booster) {
                        return booster.getBoosterId().equals(lastBoughtBooster);
                    }
                }) : filterBoosters(boosters);
    }

    private List<RankedCoinPack> filterBoosters(RankedCoinPack[] boosters) {
        // Fallback in case the last booster id is not available
        return CollectionUtils.filter(boosters, new Function<Boolean, RankedCoinPack>() {
            @Override
            public Boolean apply(RankedCoinPack booster) {
                // The rank decodes to the booster type; Xp also needs the id to contain the XP
                // substring, and any other type the time substring.
                boolean sameType = BoosterType.fromCode(booster.getRank()).equals(boosterType);
                return boosterType == BoosterType.Xp ? (sameType && booster.getBoosterId().contains("booster_11_xp_s")) : (sameType && booster.getBoosterId().contains("booster_3_time_s"));
            }
        });
    }

    private void refreshView() {
        // Ends the busy state from loadExpiredBooster, whichever finalizer branch called this.
        setBusyFor(OPERATION_FETCH_INFO, false);
        ItemPublisher labels = getScreen().getLabels();

        labels.publish(LABEL_BOOSTER_DURATION, remainingTime != null ? remainingTime.toUpperCase() : "");
        labels.publish(LABEL_BOOSTER_POINTS, bonusPoints > 0 ? "+ " + bonusPoints + " " + getString("loc_vip") : "");
        labels.publish(LABEL_TITLE, getString("loc_booster_expired"));
        labels.publish(LABEL_DESCRIPTION, getString("loc_booster_expired_desc"));
        labels.publish(LABEL_BUY, getString("loc_purchase_now"));
        labels.publish(LABEL_SHOP, getString("loc_prefer_booster"));
        labels.publish(LABEL_SMALL_PERCENTAGE, "+" + percentage + "%");
        labels.publish(LABEL_BIG_PERCENTAGE, "+" + percentage + "%");

        ItemPublisher buttons = getScreen().getButtons();
        // The buy button shows the pack's item key, or "-" when the key is missing or empty.
        buttons.publish(BUTTON_BUY, (boosterItemKey != null && !boosterItemKey.isEmpty()) ? boosterItemKey : "-");
        buttons.publish(BUTTON_SHOP, getString("loc_shop_title").toUpperCase());

        popupView.putOption(PROPERTY_BOOSTER_TYPE, boosterType);
        // Purchase needs the boosters feature to be ON in the user settings and an item key to
        // have been set.
        boolean canPurchase = AppConfig.FeatureState.ON.equals(getContext().getUserSettings().getBoostersSupported()) && (boosterItemKey != null);
        popupView.putOption(PROPERTY_BOOSTER_TYPE, canPurchase);
    }

    @Override
    public void onValueChanged(int id) {
        // Each branch tracks its action name with the type decoded from the expired pack's rank
        // when a pack was found.
        if (id == BUTTON_BUY) {
            if (expiredBooster != null) {
                getLobby().getTracker().track(TrackingEvent.Events.boosterExpired(REBUY, BoosterType.fromCode(expiredBooster.getRank())));
            }
            purchaseBooster();
        } else if (id == BUTTON_SHOP) {
            if (expiredBooster != null) {
                getLobby().getTracker().track(TrackingEvent.Events.boosterExpired(SHOP, BoosterType.fromCode(expiredBooster.getRank())));
            }
            // When the shop state already exists as a StateShop, it is sent a tab event for the
            // booster tab and this popup is popped to reveal it; otherwise the view factory
            // changes to the shop state with the booster tab as its argument.
            StateBase stateShop = getViewFactory().getState(CoinShopComponent.ShopStateTypes.SHOP);
            if (stateShop instanceof StateShop) {
                stateShop.handleEvent(new StateShop.TabSelectedEvent(CoinShopComponent.ShopTabType.BOOSTERSHOP));
                getViewFactory().popState(null);
            } else {
                getViewFactory().changeState(CoinShopComponent.ShopStateTypes.SHOP, CoinShopComponent.ShopTabType.BOOSTERSHOP);
            }
        } else if(id == StatePopupBase.BUTTON_CLOSE) {
            if (expiredBooster != null) {
                getLobby().getTracker().track(TrackingEvent.Events.boosterExpired(CLOSE, BoosterType.fromCode(expiredBooster.getRank())));
            }
            close();
        }
    }

    /**
     * Both buttons are disabled while the purchase runs, and onError enables them again.
     */
    private void purchaseBooster() {
        ItemPublisher buttons = getScreen().getButtons();
        buttons.setEnabled(BUTTON_BUY, false);
        buttons.setEnabled(BUTTON_SHOP, false);
        // The busy token ties the purchase to its own operation id, and the class's simple name is
        // passed as the purchase source.
        getLobby().getShopManager().purchaseItem(expiredBooster, createBusyToken(OPERATION_TRIGGER_PURCHASE), getClass().getSimpleName());
    }

    @Override
    public void onSuccess(String sku, PurchaseData data) {
        LogFacade.info("Booster on purchase complete");
        fetchUserBoosters(sku);
    }

    @Override
    public void onCancel(String sku) {
        // Republishes the labels and view options after a cancelled purchase.
        refreshView();
    }

    @Override
    public void onError(String sku, ErrorStatus error) {
        getScreen().getButtons().setEnabled(BUTTON_BUY, true);
        getScreen().getButtons().setEnabled(BUTTON_SHOP, true);
        // Shows the purchase result for the error using the shop manager's coin shop model and the
        // lobby timeline.
        PurchaseFlow.showPurchaseResult(getContext(), getLobby().getShopManager().getModel3().getCoinShopModel(), getLobby().getTimeline(), error);
    }

    /**
     * Loads the reward list after a 500 ms delay with withRetries(2). A non-null list is stored on
     * the timeline, and the first shop pack whose booster id occurs in the SKU decides which
     * activated popup the lobby opens. For example, a SKU "pack.booster_a" matches booster id
     * "booster_a".
     */
    private void fetchUserBoosters(final String sku) {
        setBusyFor(OPERATION_FETCH_BOOSTER_FOR_USER, true);

        final CoinShopComponent shop = (CoinShopComponent)getComponent(CoinShopComponent.COMPONENT_KEY);

        ResultTask.unwrap(BoosterRewards.getRewardListObservable(getContext().getNrgsClient(), null, null, userSettings.getBoostersSupported())
                .delay(500L, TimeUnit.MILLISECONDS).withRetries(2))
                .setSuccessHandler(new ValueConsumer<List<Booster>>() {
                    @Override
                    public void accept(List<Booster> boosters) {
                        if (boosters != null) {
                            getLobby().getTimeline().setBoosters(boosters);
                            RankedCoinPack purchasedBooster = CollectionUtils.findFirst(shop.getModel3().getCoinShopModel().getBoosters(), new Function<Boolean, RankedCoinPack>() {
                                @Override
                                public Boolean apply(RankedCoinPack booster) {
                                    return sku.contains(booster.getBoosterId());
                                }
                            });
                            // When no pack id occurs in the SKU, no activated popup is requested.
                            if(purchasedBooster != null) {
                                getLobby().replaceBoosterActivated(BoosterType.fromCode(purchasedBooster.getRank()));
                            }
                        }
                    }
                })
                .setFinalizer(new Runnable() {
                    @Override
                    public void run() {
                        // The finalizer clears the post-purchase busy flag whether or not the list
                        // loaded.
                        setBusyFor(OPERATION_FETCH_BOOSTER_FOR_USER, false);
                    }
                })
                .start();
    }
}
