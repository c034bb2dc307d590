/*
 * Shows a popup that reports an activated booster and its bonus. The booster type may come from
 * the entry argument and defaults to Xp. Once the in-transition ends, loadBoosterInfo runs a chain
 * of VIP backend tasks. In the chain's finalizer it picks one booster pack from the coin shop
 * model and copies its bonus points, percentage and duration into fields that updateView
 * publishes. Remaining-time events from the booster manager arrive through onChanged and only
 * rewrite the description label, and the confirm button closes the popup.
 */
package com.ixledor.gta.app.states;

import com.rennonex.app.mvc.components.states.StatePopupBase;

import java.util.Hashtable;
import java.util.List;

import unnamed.AdvantageHelper;
import unnamed.AppMvcController;
import unnamed.SoundPlayer;
import unnamed.Booster.BoosterType;
import unnamed.BoosterManager;
import unnamed.CoinShopComponent;
import unnamed.CoinShopModel;
import unnamed.CollectionUtils;
import unnamed.ControllerFacade;
import unnamed.DispatcherFactory;
import unnamed.IdGenerator;
import unnamed.ItemPublisher;
import unnamed.LobbyNavigator;
import unnamed.ObservableSubscription;
import unnamed.ValueObserver;
import unnamed.RankedCoinPack;
import unnamed.ResultTask;
import unnamed.ChainableTask;
import unnamed.TrackingEvent;
import unnamed.Function;
import unnamed.ValueListener;
import unnamed.VipBackendUseCases;

/**
 * ValueListener delivers button presses to onValueChanged, and ValueObserver delivers
 * booster-manager events to onChanged.
 */
public class StateBoosterActivated extends StatePopupBase<LobbyNavigator, AppMvcController> implements ValueListener, ValueObserver {

    /**
     * BOOSTING is the only phase, and its id is what the constructor and onEnter2 hand to the
     * sound player.
     */
    public static class Phases {
        public static final int BOOSTING = IdGenerator.nextId();
    }
    
    /**
     * Every id is drawn from IdGenerator when the class initializes, so its numeric value depends
     * on initialization order and must only be used through these constants.
     */
    public static final int LABEL_TITLE = IdGenerator.nextId();
    public static final int LABEL_DESCRIPTION = IdGenerator.nextId();
    public static final int LABEL_BOOSTER_DURATION = IdGenerator.nextId();
    public static final int LABEL_BOOSTER_POINTS = IdGenerator.nextId();
    public static final int LABEL_SMALL_PERCENTAGE = IdGenerator.nextId();
    public static final int LABEL_BIG_PERCENTAGE = IdGenerator.nextId();
    public static final int BUTTON_CONFIRM = IdGenerator.nextId();
    private static final String TEXT_BOOSTER_ACTIVATED = "loc_booster_activated";
    private static final String TEXT_BOOSTER_ACTIVATED_DESC = "loc_booster_activated_desc";
    public static final int OPERATION_FETCH_INFO = IdGenerator.nextId();
    public static final String PROPERTY_BOOSTER_TYPE = "propertyBoosterType";
    public static final String PROPERTY_ANIMATE_BOOSTER = "propertyBoosterType";

    /**
     * Set only when exactly one pack matches in loadBoosterInfo; until then it is null and shows
     * as an empty duration label.
     */
    private String remainingTime;
    /**
     * Latest remaining-time text for this booster type; when set, it is preferred over
     * remainingTime in the description.
     */
    private String eventBoosterTime;
    private BoosterType boosterType = BoosterType.Xp;
    private long bonusPoints;
    private String boosterItemKey;
    private int percentage;
    private ControllerFacade popupView;

    private int boostingState = Phases.BOOSTING;
    private SoundPlayer stateManager;

    @Override
    public void onChanged(Object event) {
        // Any payload that is not a BoosterManager.Event fails this cast with a
        // ClassCastException.
        onBoosterEvent((BoosterManager.Event)event);
    }

    /**
     * The sound player comes from the context's platform bridge and starts the BOOSTING phase at
     * construction, before onEnter2 runs.
     */
    public StateBoosterActivated(int id, int parentId, AppMvcController context, boolean modal, LobbyNavigator lobby) {
        super(id, parentId, context, modal, lobby);
        stateManager = context.getPlatformBridge();
        stateManager.play(boostingState);
    }

    @Override
    public void onEnter2(int id, Object args) {
        super.onEnter2(id, args);
        
        // A non-BoosterType argument, including null, keeps the current type, which starts as Xp.
        if (args instanceof BoosterType) {
            this.boosterType = (BoosterType) args;
        }

        stateManager.setVolume(boostingState, 1.0, 0.0);
    }

    /**
     * Loading is deferred until the transition completes, so the type chosen in onEnter2 is
     * already in place.
     */
    @Override
    public void onInTransitionComplete(int id, Object args) {
        super.onInTransitionComplete(id, args);
        loadBoosterInfo();
    }

    @Override
    public void addView(ControllerFacade view) {
        super.addView(view);
        // Kept so updateView can push options to the view later.
        popupView = view;

        view.setPageTitle(LABEL_BOOSTER_DURATION, "");
        view.setPageTitle(LABEL_BOOSTER_POINTS, "");
        view.setPageTitle(LABEL_TITLE, "");
        view.setPageTitle(LABEL_DESCRIPTION, "");
        view.setPageTitle(LABEL_SMALL_PERCENTAGE, "");
        view.setPageTitle(LABEL_BIG_PERCENTAGE, "");
        view.logMessage(BUTTON_CONFIRM, getString(""), null);
        // The description stays hidden until updateView has data and makes it visible.
        getScreen().getLabels().setVisible(LABEL_DESCRIPTION, false);
        getScreen().getButtons().publish(BUTTON_CONFIRM, getString("loc_purchase_success_button").toUpperCase());

        // Builds a dispatcher for this state with the EnterLeave lifecycle event and hands it the
        // subscription of this state to the account-state observable.
        DispatcherFactory.createLifecycleDispatcher(this, DispatcherFactory.LifecycleEvent.EnterLeave)
                .subscribe(new ObservableSubscription<>(getContext().getAccountState().getObservable(), this));
    }

    private void updateView() {
        // Clears the busy flag set in loadBoosterInfo; both finalizer branches reach this.
        setBusyFor(OPERATION_FETCH_INFO, false);
        ItemPublisher labels = getScreen().getLabels();

        labels.publish(LABEL_BOOSTER_DURATION, remainingTime != null ? remainingTime.toUpperCase() : "");
        // Non-positive points give an empty label; 250 gives "+ 250 " followed by the localized
        // VIP word.
        labels.publish(LABEL_BOOSTER_POINTS, bonusPoints > 0 ? "+ " + bonusPoints + " " + getString("loc_vip") : "");
        labels.publish(LABEL_TITLE, getString(TEXT_BOOSTER_ACTIVATED));
        labels.publish(LABEL_SMALL_PERCENTAGE, "+" + percentage + "%");
        labels.publish(LABEL_BIG_PERCENTAGE, "+" + percentage + "%");
        refreshDescription();
        labels.setVisible(LABEL_DESCRIPTION, true);

        popupView.putOption(PROPERTY_BOOSTER_TYPE, boosterType);
        popupView.putOption(PROPERTY_BOOSTER_TYPE, true);
    }

    private void loadBoosterInfo() {
        setBusyFor(OPERATION_FETCH_INFO, true);
        final CoinShopModel model = ((CoinShopComponent)getComponent(CoinShopComponent.COMPONENT_KEY)).getModel3().getCoinShopModel();
        // TimeBonus reads the last bought time-bonus id; every other type reads the last bought XP
        // id.
        boosterItemKey = boosterType == BoosterType.TimeBonus ? model.getLastBoughtTimebonusBoosterId() : model.getLastBoughtXpBoosterId();

        // The VIP status fetch, VIP points and VIP levels tasks run in that order, and the booster
        // lookup waits for the finalizer.
        ResultTask.allOfWith(null, null, new ChainableTask[]{VipBackendUseCases.createFetchVipStatusFresh(getLobby())})
                .then(VipBackendUseCases.createLoadVipPoints(getLobby()))
                .then(VipBackendUseCases.createLoadVipLevels(getLobby()))
                .setFinalizer(new Runnable() {
                    @Override
                    public void run() {
                        RankedCoinPack[] boosters = model.getBoosters();
                        List<RankedCoinPack> boosterList;
                        // A known last-bought id is matched exactly; without one the fallback
                        // keeps packs whose rank decodes to this type and whose id contains the
                        // type's fixed substring.
                        if (boosterItemKey != null && !boosterItemKey.isEmpty()) {
                            boosterList = CollectionUtils.filter(boosters, new Function<Boolean, RankedCoinPack>() {
                                @Override
                                public Boolean apply(RankedCoinPack booster) {
                                    return booster.getBoosterId().equals(boosterItemKey);
                                }
                            });
                        } else {
                            boosterList = CollectionUtils.filter(boosters, new Function<Boolean, RankedCoinPack>() {
                                @Override
                                public Boolean apply(RankedCoinPack booster) {
                                    boolean sameType = BoosterType.fromCode(booster.getRank()).equals(boosterType);
                                    return boosterType == BoosterType.Xp ? (sameType && booster.getBoosterId().contains("booster_11_xp_s")) : (sameType && booster.getBoosterId().contains("booster_3_time_s"));
                                }
                            });
                        }

                        // Zero or several matches leave the fields at their earlier values, so the
                        // view shows an empty duration, empty points and "+0%" on the first load.
                        if (boosterList.size() == 1) {
                            RankedCoinPack booster = boosterList.get(0);
                            // The tracked type is decoded from the pack's rank rather than taken
                            // from the state's field.
                            getLobby().getTracker().track(TrackingEvent.Events.boosterActivated(BoosterType.fromCode(booster.getRank())));
                            bonusPoints = booster.getBonusPoints();
                            percentage = booster.getPriority();
                            // The sort key (minutes) is multiplied into seconds, so 90 gives 5400 s. The 60L literal
                            // makes the product a long.
                            remainingTime = AdvantageHelper.formatTimestampSecondsDetailed( booster.getSortKey() * 60L, getString("loc_day"), getString("loc_days"), getString("loc_hour"), getString("loc_hours"), true);
                            updateView();
                        } else {
                            setBusyFor(OPERATION_FETCH_INFO, false);
                            updateView();
                        }
                    }
                }).start();
    }


    @Override
    public void onValueChanged(int id) {
        // Only the confirm button is handled here; other ids are ignored.
        if (id == BUTTON_CONFIRM) {
            close();
        }
    }

    public void onBoosterEvent(BoosterManager.Event event) {

        // Only remaining-time events for the same booster type change the popup; other events are
        // dropped.
        if (event instanceof BoosterManager.RemainingTimeEvent) {
            BoosterManager.RemainingTimeEvent time = (BoosterManager.RemainingTimeEvent) event;
            if (time.booster.getType() == boosterType) {
                eventBoosterTime = time.text;
                refreshDescription();
            }
        }
    }

    private void refreshDescription() {
        final ItemPublisher pub = getScreen().getLabels();
        // Empty when there is no type or no label for it; with percentage 50 and label "XP" it
        // reads "+50% XP".
        final String typeText = boosterType == null || boosterType.toLabel(getContext().getTimeline()) == null ? "" : "+" + percentage + "% " + boosterType.toLabel(getContext().getTimeline());
        // Preference order: live event text, then the formatted pack duration, then "-".
        final String timeText = eventBoosterTime != null ? eventBoosterTime : (remainingTime != null ? remainingTime : "-");

        // The timeline resolves the description key and fills the two placeholders from this map.
        pub.publish(LABEL_DESCRIPTION, getContext().getTimeline().resolve(TEXT_BOOSTER_ACTIVATED_DESC, new Hashtable<String, String>() {{
                put("$booster_type", typeText);
                put("$booster_time", timeText);
            }})
        );
    }

    public BoosterType getBoosterType() {
        return boosterType;
    }

}
