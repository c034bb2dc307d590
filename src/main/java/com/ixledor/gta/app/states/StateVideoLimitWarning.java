/*
 * Popup telling the user the video-ad limit is reached: it shows how long to wait and either an
 * upgrade offer or a plain OK button. addView sets the texts and subscribes to the shop state's
 * event publisher through an EnterLeave lifecycle dispatcher, which delivers events to onChanged.
 * onEnter2 hides every control; onInTransitionComplete then picks the layout from the VIP rank and
 * the enter args and shows it. Countdown events refresh the wait text, and a VIP level change
 * closes the popup once the video-ad model reports remaining ads.
 */
package com.ixledor.gta.app.states;

import com.rennonex.app.mvc.components.states.StatePopupBase;

import java.util.Hashtable;

import unnamed.AdvantageHelper;
import unnamed.AppMvcController;
import unnamed.CoinShopComponent;
import unnamed.ControllerFacade;
import unnamed.DispatcherFactory;
import unnamed.IdGenerator;
import unnamed.ItemPublisher;
import unnamed.LobbyNavigator;
import unnamed.ValueObserver;
import unnamed.ObservableSource;
import unnamed.ObservableSubscription;
import unnamed.RankTier;
import unnamed.ValueListener;
import unnamed.VideoAd;
import unnamed.VipStatus;
import unnamed.VipStatusManager;

public class StateVideoLimitWarning extends StatePopupBase<LobbyNavigator, AppMvcController> implements ValueListener, ValueObserver<Object> {

    /**
     * Each view id comes from IdGenerator.nextId when the class loads; the paired private string
     * is the localisation key for its text.
     */
    public final static int LABEL_TITLE = IdGenerator.nextId();
    private final static String LABEL_TITLE_TEXT = "loc_videolimit_title";

    public final static int LABEL_WAIT = IdGenerator.nextId();
    private final static String LABEL_WAIT_TEXT = "loc_videolimit_wait";

    public final static int LABEL_UPGRADE = IdGenerator.nextId();
    private final static String LABEL_UPGRADE_TEXT = "loc_videolimit_upgrade";

    public final static int BUTTON_UPGRADE = IdGenerator.nextId();
    private final static String BUTTON_UPGRADE_TEXT = "loc_upgrade_button";

    public final static int BUTTON_OK = IdGenerator.nextId();
    private final static String BUTTON_OK_TEXT = "loc_ok";

    /**
     * Shop opened by the upgrade button; the popup stays open behind it.
     */
    private CoinShopComponent coinShop;

    public StateVideoLimitWarning(int id, int stateType, AppMvcController context, boolean hideUnderlying, LobbyNavigator lobby, CoinShopComponent shop) {
        super(id, stateType, context, hideUnderlying, lobby);
        coinShop = shop;
    }

    @Override
    public void addView(ControllerFacade viewController) {
        super.addView(viewController);

        viewController.setPageTitle(LABEL_TITLE, getString(LABEL_TITLE_TEXT));
        // No text yet; showWaitTime fills it once the wait time is known.
        viewController.setItemName(LABEL_WAIT, null);
        viewController.setItemName(LABEL_UPGRADE, getString(LABEL_UPGRADE_TEXT));
        viewController.logMessage(BUTTON_UPGRADE, getString(BUTTON_UPGRADE_TEXT), "hint: upgrade");
        viewController.logMessage(BUTTON_OK, getString(BUTTON_OK_TEXT), "hint: ok");

        DispatcherFactory.createLifecycleDispatcher(this, DispatcherFactory.LifecycleEvent.EnterLeave)
                .register(new ObservableSubscription<>(
                        getContext().getShopState().getEventPublisher(), this));
    }

    @Override
    public void onEnter2(int transitionId, Object args) {
        super.onEnter2(transitionId, args);

        ItemPublisher publisher = getViewState().getPublisher();
        ObservableSource observable = getViewState().getObservable();

        // Everything, close button included, starts hidden and is only shown after the
        // in-transition, when the layout is decided.
        publisher.setVisible(LABEL_WAIT, false);
        publisher.setVisible(LABEL_UPGRADE, false);
        observable.setVisible(BUTTON_UPGRADE, false);
        observable.setVisible(BUTTON_OK, false);

        observable.setVisible(BUTTON_CLOSE, false);
    }

    @Override
    public void onInTransitionComplete(int transitionId, Object args) {
        super.onInTransitionComplete(transitionId, args);

        ItemPublisher publisher = getViewState().getPublisher();
        ObservableSource observable = getViewState().getObservable();

        VipStatus vip = getLobby().getTimeline().getVipStatus();
        RankTier rank = (vip != null) ? vip.getRank() : null;
        // No VIP status or no rank means upgrade is offered; otherwise it is offered only below
        // BLACK.
        boolean showUpgrade = (rank != null) ? rank.isBelow(RankTier.BLACK) : true;

        long secondsToWait = 0;

        // An Integer arg is the wait in seconds; any other arg leaves the wait at 0.
        if (args instanceof Integer) {
            secondsToWait = (Integer) args;
        } else if (args instanceof String) {
            String var = (String) args;
            // "mock_black" forces 90 s with no upgrade; "mock_no" forces 3666 s, i.e. 1 h 1 min 6
            // s, with upgrade, overriding the rank check either way.
            if (var.equalsIgnoreCase("mock_black")) {
                secondsToWait = 90;
                showUpgrade = false;
            } else if (var.equalsIgnoreCase("mock_no")) {
                secondsToWait = 3666;
                showUpgrade = true;
            }
        }

        showWaitTime(secondsToWait);

        // Exactly one of upgrade or OK is shown, and the close button follows upgrade, so a user
        // who cannot upgrade leaves through OK.
        observable.setVisible(BUTTON_UPGRADE, showUpgrade);
        observable.setVisible(BUTTON_OK, !showUpgrade);
        observable.setVisible(BUTTON_CLOSE, showUpgrade);

        publisher.setVisible(LABEL_UPGRADE, showUpgrade);
        publisher.setVisible(LABEL_WAIT, true);
    }

    @Override
    public void onValueChanged(int typeId) {
        // Upgrade opens the coin shop tab without closing this popup; unknown ids fall through to
        // the base class.
        if (typeId == BUTTON_UPGRADE) {
            coinShop.showShop(CoinShopComponent.ShopTabType.COINSHOP, true);
        } else if (typeId == BUTTON_OK) {
            closePopup();
        } else {
            super.onValueChanged(typeId);
        }
    }


    @Override
    public void onChanged(Object args) {
        // A countdown event carries the remaining seconds for the label; a level change closes the
        // popup only when an ad exists with more than 0 remaining.
        if (args instanceof VipStatusManager.VipCountdownEvent) {
            showWaitTime(((VipStatusManager.VipCountdownEvent) args).secondsRemaining);
        } else if (args instanceof VipStatusManager.VipLevelChangedEvent) {
            VideoAd ad = getLobby().getModels().getVideoAdsModel().getVideoAd();
            if ((ad != null) && (ad.getRemaining() > 0))
                closePopup();
        }
    }


    private void showWaitTime(long secondsToWait) {
        // Singular and plural unit strings are passed for each unit; the three flags go through
        // unchanged.
        String formattedTime = AdvantageHelper.formatLongDuration(secondsToWait,
                getString("loc_days"), getString("loc_day"),
                getString("loc_hours"), getString("loc_hour"),
                getString("loc_minutes"), getString("loc_minute"),
                getString("loc_seconds"), getString("loc_second"),
                true, false, true);
        // Final copy so the anonymous Hashtable initializer can capture it; the result replaces
        // the "timetowait" placeholder in the wait text.
        final String arg = formattedTime;
        getViewState().getPublisher().publish(LABEL_WAIT,
                getContext().getTimeline().resolveText(LABEL_WAIT_TEXT, new Hashtable() {{
                    put("timetowait", arg);
                }}));
    }

}
