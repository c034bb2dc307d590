/*
 * Shows a two-page popup celebrating a VIP level-up, listing the player's current tier bonuses.
 * onEnter2 stores the optional notification, tracks the change, subscribes to the profile and
 * level-info models and may request level data. refreshLabels fills the welcome text and bonus
 * values, and collectDependencies calls it on every relevant model change. The continue button
 * reads and resets the VIP points recorded after a shop purchase and opens the VIP advantages
 * popup, disabling its shop button if the points did not change. It then closes, after sending the
 * notification first if one is pending.
 */
package com.ixledor.gta.app.states;

import com.rennonex.app.mvc.components.states.StatePopupBase;

import java.util.Hashtable;
import java.util.Set;
import java.util.Vector;

import unnamed.AdvantageHelper;
import unnamed.AppMvcController;
import unnamed.CoinShopComponent;
import unnamed.CoinShopModel;
import unnamed.ControllerFacade;
import unnamed.DataModel;
import unnamed.DependencyCollector;
import unnamed.IdGenerator;
import unnamed.ItemPublisher;
import unnamed.LobbyNavigator;
import unnamed.LogFacade;
import unnamed.RankTier;
import unnamed.ResultTask;
import unnamed.TrackingEvent;
import unnamed.UserProfile;
import unnamed.ValueListener;
import unnamed.VipBackendUseCases;
import unnamed.VipBadges;
import unnamed.VipLevel;
import unnamed.VipLevelInfoModel;
import unnamed.VipNotification;
import unnamed.VipStatus;
import unnamed.SoundPlayer;

public class StateVIPLevelUp extends StatePopupBase<LobbyNavigator, AppMvcController> implements DependencyCollector, ValueListener {

    /**
     * The id is fixed for the run and keys both the play call and the volume call.
     */
    public static class LevelUpIds {
        public static final int VIP_UPGRADE = IdGenerator.nextId();
    }

    /** Treat the popup as the second one. */
    public static final String PROPERTY_SECOND_PAGE = "property_second_page";

    // view component section
    public static final int LABEL_TITLE = IdGenerator.nextId();
    /**
     * Set at setup to the welcome text.
     */
    public static final int LABEL_FIRST_PAGE_DESC = IdGenerator.nextId();
    /**
     * Filled by refreshLabels with the welcome text naming the current rank.
     */
    public static final int LABEL_SECOOND_PAGE_DESC = IdGenerator.nextId();
    public static final int LABEL_INFO_TIME_BONUS_MULT = IdGenerator.nextId();
    public static final int LABEL_INFO_TIME_BONUS_INT = IdGenerator.nextId();
    public static final int LABEL_INFO_DAILY_BONUS_MULT = IdGenerator.nextId();
    public static final int LABEL_INFO_SHOP_BONUS_MULT = IdGenerator.nextId();
    public static final int BUTTON_CONTINUE = IdGenerator.nextId();

    // map for label logic
    public static final Vector<LevelItem> levelItems = new Vector<LevelItem>() {
        {
            // Each item pairs an existing value label with a localised title key and an icon key.
            // The items' title and description ids are created here, once, because the vector is
            // static.
            add(new LevelItem(LABEL_INFO_TIME_BONUS_MULT, "loc_vip_advantages_time_bonus_mult", "vip_levelup_icon_time_mult"));
            add(new LevelItem(LABEL_INFO_TIME_BONUS_INT, "loc_vip_advantages_time_bonus_int", "vip_levelup_icon_time_int"));
            add(new LevelItem(LABEL_INFO_DAILY_BONUS_MULT, "loc_vip_advantages_daily_bonus_mult", "vip_levelup_icon_daily"));
            add(new LevelItem(LABEL_INFO_SHOP_BONUS_MULT, "loc_vip_advantages_shop_bonus_mult", "vip_levelup_icon_shop"));
        }
    };

    public static class LevelItem {
        public int titleLabel;
        public int descLabel;
        public int valueLabel;
        public String titleKey;
        public String iconKey;

        /**
         * titleLabel and descLabel get fresh ids, while valueLabel reuses the given label id, so
         * refreshLabels can publish values directly on the LABEL_INFO constants.
         */
        public LevelItem(int _showLabel, String titleKey, String iconKey) {
            this.titleLabel = IdGenerator.nextId();
            this.descLabel = IdGenerator.nextId();
            this.valueLabel = _showLabel;
            this.titleKey = titleKey;
            this.iconKey = iconKey;
        }
    }

    // data model for the two elements
    private UserProfile vipModel;
    private VipLevelInfoModel dataModel;

    // new Vip level up notification received.
    private VipNotification pendingLevel;

    /**
     * Both sound calls use this id.
     */
    private final int pageId = LevelUpIds.VIP_UPGRADE;
    private final SoundPlayer pageTracker;

    public StateVIPLevelUp(int creator, int id, AppMvcController parent, boolean modal, LobbyNavigator communicator) {
        super(creator, id, parent, modal, communicator);

        pageTracker = parent.getPlatformBridge();
        // Playback starts when the state is constructed, and onPostCreateView sets its volume.
        pageTracker.play(pageId);
    }

    @Override
    public void addView(ControllerFacade controller) {
        super.addView(controller);

        // setup page title
        controller.setPageTitle(LABEL_TITLE, getString("loc_vip_upgrade_title"));
        // The first page gets its fixed welcome text here. The second page's text depends on the
        // rank and is filled in refreshLabels.
        controller.setPageTitle(LABEL_FIRST_PAGE_DESC, getString("loc_vip_upgrade_welcome"));
        controller.setPageTitle(LABEL_SECOOND_PAGE_DESC, "");

        // setup the page items
        for (LevelItem i : levelItems) {
            // Each item's description and value start empty, while its title is localised at once.
            controller.setPageTitle(i.descLabel, "");
            controller.setPageTitle(i.valueLabel, "");
            controller.setPageTitle(i.titleLabel, getString(i.titleKey));
        }

        // add button continue
        controller.logMessage(BUTTON_CONTINUE, getString("loc_button_awesome").toUpperCase(), "");

        // register on our bus
        controller.getNavigation().addValueListener(this);

        // init model
        vipModel = openChallengesComplete().getTimeline();
        // The models are stored here, and onEnter2 and refreshLabels depend on them.
        dataModel = openChallengesComplete().getModels().getVipLevelInfoModel();
    }

    @Override
    public void onEnter2(int previousState, Object data) {
        super.onEnter2(previousState, data);

        // clear data
        pendingLevel = null;

        if (data instanceof VipNotification) {
            // pendingLevel is reset on every entry, so a notification from an earlier visit is
            // never sent again.
            pendingLevel = (VipNotification) data;

            // vip level change notification
            getController().getEventTracker().track(TrackingEvent.Events.vipLevelChange(pendingLevel, openChallengesComplete().getTimeline().getVipStatus().getRank()));
        }

        // register on models
        vipModel.addObserver(this, "vipStatus");
        // These registrations route changes to collectDependencies. openVideoLimitWarning removes
        // both.
        dataModel.addObserver(this, VipLevelInfoModel.mapKey);

        // Level data is requested only when VIP support is on. Its arrival triggers refreshLabels
        // through the mapKey branch.
        if (getController().getUserSettings().isVipSupport()) {
            VipBackendUseCases.runBusy(VipBackendUseCases.createLoadVipLevels(openChallengesComplete()), this);
        }
    }

    @Override
    public void openVideoLimitWarning(int nextState) {
        super.openVideoLimitWarning(nextState);

        // remove listener before state exits
        vipModel.removeObserver(this, "vipStatus");
        // Pairs with the registrations in onEnter2.
        dataModel.removeObserver(this, VipLevelInfoModel.mapKey);
    }

    /*
     * PopupBase
     */
    @Override
    public void onPostCreateView(int previousState, Object data) {
        super.onPostCreateView(previousState, data);

        // create labels data
        refreshLabels();

        // Every fresh view starts on the first page.
        getViewState().getView().putOption(PROPERTY_SECOND_PAGE, false);

        pageTracker.setVolume(pageId, 1, 0);
    }

    private void refreshLabels() {
        // get the player's current level and corresponding data to display
        VipStatus vipStatus = vipModel.getVipStatus();
        // A missing rank falls back to NONE's level data. The rank label receives the null rank as
        // it is.
        final RankTier playerVipLevel = vipStatus != null ? vipStatus.getRank() : null;
        VipLevel levelInfo = openChallengesComplete().getModels().getVipLevelInfoModel().getLevelInfo(playerVipLevel != null ? playerVipLevel : RankTier.NONE);
        ItemPublisher container = getViewState().getViewContainer();

        Hashtable values = new Hashtable();
        values.put("$current_vip_rank", VipBadges.getVipLabel(playerVipLevel));
        // The rank label replaces the "$current_vip_rank" token in the second-page text.
        container.publish(LABEL_SECOOND_PAGE_DESC, getController().getStringLookup().lookup("loc_vip_upgrade2_welcome", values));

        // time bonus mult
        container.publish(LABEL_INFO_TIME_BONUS_MULT, (levelInfo != null ? "+" + levelInfo.getTimeBonusMult() + "%" : "-"));

        // time bonus interval
        String time = levelInfo != null ? String.format("%d:%02d", levelInfo.getTimeBonusInterval() / 60, levelInfo.getTimeBonusInterval() % 60) + " " + getString("loc_hours_abbrev") : "-";
        // The interval is in minutes and is shown as h:mm, using the default locale. For example,
        // 45 becomes "0:45".
        container.publish(LABEL_INFO_TIME_BONUS_INT, time);

        // daily bonus mult
        container.publish(LABEL_INFO_DAILY_BONUS_MULT, (levelInfo != null ? "+" + levelInfo.getDailyBonusMult() + "%" : "-"));

        // shop bonus mult
        container.publish(LABEL_INFO_SHOP_BONUS_MULT, (levelInfo != null ? "+" + levelInfo.getShopBonusMult() + "%" : "-"));
    }

    /*
     * ValueListener
     */
    @Override
    public void onValueChanged(int id) {

        // only button continue is possible
        if (id == BUTTON_CONTINUE) {

            // get VIP points that were after purchasing coinshop package
            // and clear
            CoinShopModel coinShopModel = ((CoinShopComponent) getComponent(CoinShopComponent.COMPONENT_KEY)).getModel3().getCoinShopModel();
            // The stored value is read and then set to -1, so each purchase's figure is used by
            // only one continue press.
            long beforeVipPoints = coinShopModel.getVipPointsAfterPurchase();
            coinShopModel.setVipPointsAfterPurchase(-1);

            // With equal values, for example 500 before and 500 now, the advantages popup gets
            // true and disables its shop button.
            long afterVipPoints = vipModel.getVipStatus().getLevel();

            // navigation to "vip advantages" panel
            openChallengesComplete().getStateMachine().open(
                    LobbyNavigator.StateKeys.VIP_ADVANTAGES,

                    // the shop button is disabled when the VIP points did not change
                    beforeVipPoints == afterVipPoints
            );

            boolean requires_notification = false;

            if (pendingLevel != null && pendingLevel.getId() != null) {
                // send the notification, then close
                requires_notification = true;

                // show busy
                setBusy(true);
                // The popup stays busy while the notification is sent and closes only from the
                // finalizer, after the task ends.
                ResultTask.unwrap(AdvantageHelper.createGraphicsRequestTask(getController().getNrgsClient(), pendingLevel.getId()))
                        .setFinalizer(new Runnable() {
                            @Override
                            public void run() {
                                setBusy(false);
                                close();
                            }
                        })
                        .start();
            }

            // can close immediately
            if (!requires_notification) {
                // Without a notification to send, the popup closes at once.
                close();
            }
        }
    }

    /** @see DependencyCollector#collectDependencies */
    @Override
    public void collectDependencies(DataModel dataModel, Set<String> map) {
        LogFacade.info("StateVIPAdvantages - notifyChanges");

        // vip level changed
        if (dataModel instanceof UserProfile) {
            // A status change and a level data load both call refreshLabels, because either can
            // change the shown values.
            if (map.contains("vipStatus")) {
                refreshLabels();
            }
        }

        // vip data are loaded
        if (dataModel instanceof VipLevelInfoModel) {
            if (map.contains(VipLevelInfoModel.mapKey)) {
                refreshLabels();
            }
        }
    }
}
