/*
 * Shows a popup with the bonuses of each VIP rank tier, one selectable button per tier and a shop
 * button. addView reads the user profile and the level-info model and registers every label and
 * button. onEnter2 subscribes to both models, writes the status text and, when VIP support is on,
 * starts loading the level data. collectDependencies redraws the text and tier details when either
 * model reports a change, and openVideoLimitWarning unsubscribes. A tier button press runs
 * showLevelInfo for that index, which rebuilds every info label from the tier's data and the
 * session's timed-bonus figures.
 */
package com.ixledor.gta.app.states;

import com.rennonex.app.mvc.components.states.StatePopupBase;

import java.util.Hashtable;
import java.util.Locale;
import java.util.Set;
import java.util.Vector;

import unnamed.CoinShopComponent;
import unnamed.ControllerFacade;
import unnamed.DataModel;
import unnamed.DependencyCollector;
import unnamed.ExecutorHolder;
import unnamed.FlagListener;
import unnamed.FlagSource;
import unnamed.IdGenerator;
import unnamed.ItemEventListener;
import unnamed.ItemPublisher;
import unnamed.LobbyNavigator;
import unnamed.LogFacade;
import unnamed.AppMvcController;
import unnamed.BalanceFormatter;
import unnamed.RankTier;
import unnamed.ResultTask;
import unnamed.StringLookup;
import unnamed.TimedBonusModel;
import unnamed.UserProfile;
import unnamed.ObservableSource;
import unnamed.ValueConsumer;
import unnamed.ValueListener;
import unnamed.VipBackendUseCases;
import unnamed.VipBadges;
import unnamed.VipLevel;
import unnamed.VipLevelInfoModel;
import unnamed.VipStatus;
import unnamed.VipStatusComponent;
import unnamed.SoundPlayer;

/**
 * The VIP advantages popup.
 */
public class StateVIPAdvantages extends StatePopupBase<LobbyNavigator, AppMvcController> implements DependencyCollector, ValueListener, FlagListener {

    /**
     * The id is drawn from IdGenerator once, when the class is initialised, so it stays fixed for
     * the run and keys both the play call and the later volume call.
     */
    public static class PageIds {
        /** Id for Vip related sounds. */
        public static final int VIP_ADVANTAGES = IdGenerator.nextId();
    }

    /**
     * Used for the shop button when isNonVipLevel returns false.
     */
    private static final String BUTTON_SHOP_TEXT = "loc_vip_buy";
    /**
     * Used for the shop button when isNonVipLevel returns true.
     */
    private static final String BUTTON_SHOP_VIP_TEXT = "loc_lobby_buy";

    /////////////////////////////////////////////////////////////
    // ViewComponent section
    //
    // Declare static constants to reference view components
    /////////////////////////////////////////////////////////////
    public static final Vector<Integer> vipLevelButtons = new Vector<Integer>() {
        {
            // One id per RankTier value, in order, so a button's position in this vector is also
            // the tier index that onFlagChanged passes to showLevelInfo and that
            // RankTier.fromIndex turns back into a tier.
            for (int i = 0; i < RankTier.values().length; ++i) {
                add(IdGenerator.nextId());
            }
        }
    };
    public static final int LABEL_INFO_TIME_BONUS_MULT = IdGenerator.nextId();
    public static final int LABEL_INFO_TIME_BONUS_TWISTS_BASE = IdGenerator.nextId();
    public static final int LABEL_INFO_TIME_BONUS_TWISTS_FULL = IdGenerator.nextId();
    public static final int LABEL_INFO_TIME_BONUS_TWISTS_FULL_NONE = IdGenerator.nextId();
    public static final int LABEL_INFO_TIME_BONUS_INTERVAL = IdGenerator.nextId();
    public static final int LABEL_INFO_VIDEO_ADS_STACK = IdGenerator.nextId();
    public static final int LABEL_INFO_VIDEO_ADS_INTERVAL = IdGenerator.nextId();
    public static final int LABEL_INFO_DAILY_BONUS_MULT = IdGenerator.nextId();
    public static final int LABEL_INFO_SHOP_BONUS_MULT = IdGenerator.nextId();
    public static final int LABEL_TITLE = IdGenerator.nextId();
    public static final int LABEL_DESC = IdGenerator.nextId();
    public static final int BUTTON_SHOP = IdGenerator.nextId();

    // data model for the two elements
    private UserProfile vipModel;
    /**
     * Supplies the per-tier VipLevel data. Both models are read in addView and observed only
     * between onEnter2 and openVideoLimitWarning.
     */
    private VipLevelInfoModel dataModel;

    private final int pageId = PageIds.VIP_ADVANTAGES;
    private VipStatusComponent infoPanel;

    /**
     * Taken from the parent's platform bridge in the constructor and used only with pageId.
     */
    private final SoundPlayer pageTracker;

    public StateVIPAdvantages(int creator, int id, AppMvcController parent, boolean modal, LobbyNavigator communicator) {
        super(creator, id, parent, modal, communicator);

        // register to manage the sounds
        pageTracker = parent.getPlatformBridge();
        // Playback starts when the state is constructed. onInTransitionComplete later sets the
        // volume for the same pageId.
        pageTracker.play(pageId);
    }

    @Override
    public void addView(ControllerFacade controller) {
        super.addView(controller);

        // get models
        vipModel = openChallengesComplete().getTimeline();
        dataModel = openChallengesComplete().getModels().getVipLevelInfoModel();

        controller.setPageTitle(LABEL_TITLE, getString("loc_vip_advantages_title").toUpperCase());
        // Filled later by updateExpirationText.
        controller.setItemName(LABEL_DESC, "");

        // The info labels start empty. showLevelInfo fills them once a rank is known or a tier
        // button is pressed.
        controller.setPageTitle(LABEL_INFO_TIME_BONUS_MULT, "");
        controller.setPageTitle(LABEL_INFO_TIME_BONUS_TWISTS_BASE, "");
        controller.setItemName(LABEL_INFO_TIME_BONUS_TWISTS_FULL, "");
        controller.setItemName(LABEL_INFO_TIME_BONUS_TWISTS_FULL_NONE, "");
        controller.setItemName(LABEL_INFO_TIME_BONUS_INTERVAL, "");
        controller.setItemName(LABEL_INFO_VIDEO_ADS_STACK, "");
        controller.setItemName(LABEL_INFO_VIDEO_ADS_INTERVAL, "");
        controller.setPageTitle(LABEL_INFO_DAILY_BONUS_MULT, "");
        controller.setPageTitle(LABEL_INFO_SHOP_BONUS_MULT, "");

        controller.logMessage(BUTTON_SHOP, "", "hint:buy");

        // register all level buttons
        for (Integer button : vipLevelButtons) {
            // Each tier button starts unflagged. showLevelInfo sets exactly one of them.
            controller.logMessageWithFlag(button, "", "", false);
        }

        // register on our bus
        controller.getCache().addFlagListener(this);
        controller.getNavigation().addValueListener(this);

        // setup the view buttons
        LobbyNavigator commander = (LobbyNavigator) getComponent(LobbyNavigator.COMPONENT_KEY);
        // Kept in a field so that onInTransitionComplete can refresh it after the status fetch.
        this.infoPanel = new VipStatusComponent(this, commander, CoinShopComponent.ShopViewTypes.VIP_INFORMATION);
        addView(infoPanel);
    }

    @Override
    public void onEnter2(int previousState, Object data) {
        super.onEnter2(previousState, data);

        // register on models
        vipModel.addObserver(this, "vipStatus");
        // Changes on these keys arrive in collectDependencies. openVideoLimitWarning removes both
        // registrations.
        dataModel.addObserver(this, VipLevelInfoModel.mapKey);

        // update VIP status text
        updateExpirationText(vipModel.getVipStatus());

        // Level data is requested only with VIP support enabled. When it arrives, the mapKey
        // branch of collectDependencies redraws the current tier.
        if (getController().getUserSettings().isVipSupport()) {
            VipBackendUseCases.runBusy(VipBackendUseCases.createLoadVipLevels(openChallengesComplete()), this);
        }

        ObservableSource base = getViewState().getViewBase();
        // The button text is set on every entry because the VIP status may have changed since the
        // last visit.
        base.setText(BUTTON_SHOP, getString(isNonVipLevel() ? BUTTON_SHOP_VIP_TEXT : BUTTON_SHOP_TEXT).toUpperCase());

        // A Boolean argument controls the shop button: true disables it. StateVIPLevelUp passes
        // true when the VIP points did not change after a purchase.
        if (data instanceof Boolean) {
            base.setEnabled(BUTTON_SHOP, !(boolean) ((Boolean) data));
        }
    }

    private void updateExpirationText(VipStatus status) {
        // A missing status or rank counts as non-VIP, and so does a rank that is not above NONE.
        RankTier rank = status != null ? status.getRank() : null;
        boolean isVip = rank != null && rank.isAbove(RankTier.NONE);

        String key = isVip ? "loc_vip_advantages_expiration_date" : "loc_vip_advantages_non_vip_text";
        // The bold date string is always built, but it reaches the text only through the token
        // table in the VIP case.
        String vipDateString = "<b>" + VipBadges.formatVipDate(status) + "</b>";
        // For a non-VIP user the lookup gets null tokens, because the non-VIP text has no
        // placeholder to fill.
        Hashtable tokens = isVip ? new Hashtable() {{
            put("$expiration_date", vipDateString);
        }} : null;
        String statusText = getController().getStringLookup().lookup(key, tokens);

        getViewState().getViewBuilder().dispatch(LABEL_DESC, statusText);
    }

    @Override
    public void onPostCreateView(int previousState, Object data) {
        super.onPostCreateView(previousState, data);

        /* initially fill the time bonus views with the data for the player's VIP level */
        VipStatus vipStatus = vipModel.getVipStatus();
        // With no rank yet, the info labels stay empty until a vipStatus change reaches
        // collectDependencies.
        RankTier rank = vipStatus != null ? vipStatus.getRank() : null;
        if (rank != null) {
            showLevelInfo(rank.getIndex());
        }
    }

    @Override
    public void openVideoLimitWarning(int nextState) {
        super.openVideoLimitWarning(nextState);
        // remove listener before state exits
        vipModel.removeObserver(this, "vipStatus");
        dataModel.removeObserver(this, VipLevelInfoModel.mapKey);
    }

    /*
     * FlagListener
     */
    @Override
    public void onFlagChanged(int view, boolean value) {
        // get the correct button
        for (int i = 0; i < vipLevelButtons.size(); ++i) {
            // A linear match of the view id against the tier buttons. Ids that belong to no tier
            // button fall through and are ignored.
            if (view == vipLevelButtons.get(i)) {
                showLevelInfo(i);
                return;
            }
        }
    }

    /*
     * ValueListener
     */
    @Override
    public void onValueChanged(int key) {
        super.onValueChanged(key);

        // If a shop state is already on the stack, the popup returns to it instead of pushing a
        // second copy.
        if (key == BUTTON_SHOP) {
            // show shop popup
            if (getViewFactory().containsStateId(CoinShopComponent.ShopStateTypes.SHOP)) {
                getViewFactory().popStateToId(CoinShopComponent.ShopStateTypes.SHOP, null);
            }
            else {
                getViewFactory().pushState(CoinShopComponent.ShopStateTypes.SHOP, null);
            }
        }
    }

    private boolean isNonVipLevel() {

        // Returns true only when VIP support is on, a status exists and NONE ranks below the
        // user's rank. In every other case it returns false.
        if (getController().getUserSettings().isVipSupport()) {
            VipStatus vipStatus = vipModel.getVipStatus();

            if (vipStatus != null) {
                return RankTier.NONE.isBelow(vipStatus.getRank());
            }
        }

        return false;
    }

    // -----------------------------------------------------------------------
    //   show vip advantages for level
    // -----------------------------------------------------------------------
    private void showLevelInfo(int level) {
        // limit bounds
        final int shownLevel = (level >= 0 && level < vipLevelButtons.size()) ? level : 0;

        final StringLookup stringLookup = getController().getStringLookup();
        final FlagSource layout = getViewState().getViewLayout();

        /* update buttons selection state */
        for (int i = 0, max = vipLevelButtons.size(); i < max; i++) {
            // Exactly one button is flagged, the one at shownLevel.
            layout.setFlag2(vipLevelButtons.get(i), i == shownLevel);
        }

        /* update levels info */
        final VipLevel levelInfo = openChallengesComplete().getModels().getVipLevelInfoModel().getLevelInfo(RankTier.fromIndex(shownLevel));
        final ItemPublisher container = getViewState().getViewContainer();
        final BalanceFormatter balanceFormatter = getController().getBalanceFormatter();
        final ItemEventListener viewBuilder = getViewState().getViewBuilder();

        // time bonus mult
        container.publish(LABEL_INFO_TIME_BONUS_MULT, (levelInfo != null ? ("+" + levelInfo.getTimeBonusMult() + "%") : "-"));

        // time bonus
        final TimedBonusModel timedBonusModel = openChallengesComplete().getSessionInfo();
        // The booster percentage becomes a fraction: 20 gives 0.2. A base of 100 then rounds to
        // 120 twists.
        final double boosterAdd = timedBonusModel.getBoosterPercentage() * .01;
        final long baseAmount = Math.round(timedBonusModel.getTimeBonusBaseAmount() * (boosterAdd + 1));

        // The tier multiplier is applied on top of the boosted base. With a base of 120 and a
        // multiplier of 50, the result is round(120 × 1.5) = 180.
        final String twistsBonus = levelInfo != null
                ? balanceFormatter.formatBalance(Math.round(baseAmount * (levelInfo.getTimeBonusMult() * 0.01 + 1)), false)
                : "-";

        final String textPlayingTwists = "<b>" + twistsBonus + "</b><image=twist_slope/>\n"
                + stringLookup.lookupInContext("loc_vip_advantages_info_time_bonus");

        // base amount of twists
        container.publish(LABEL_INFO_TIME_BONUS_TWISTS_BASE, balanceFormatter.formatBalance(baseAmount, false));

        // amount of twists including the VIP multiplier
        viewBuilder.dispatch(LABEL_INFO_TIME_BONUS_TWISTS_FULL, textPlayingTwists);
        viewBuilder.dispatch(LABEL_INFO_TIME_BONUS_TWISTS_FULL_NONE, textPlayingTwists);
        // Visibility follows the unclamped argument, so only a requested index of exactly 0 shows
        // the NONE variant.
        viewBuilder.setVisible(LABEL_INFO_TIME_BONUS_TWISTS_FULL_NONE, level == 0);

        // time interval
        final int timeInterval = levelInfo != null ? levelInfo.getTimeBonusInterval() : -1;
        String time;

        if (levelInfo != null) {
            // Locale.US keeps the digits and separators the same whatever the device locale is.
            time = String.format(Locale.US, "%d:%02d", timeInterval / 60, timeInterval % 60) + " " + getString("loc_hours_abbrev");
        }
        else {
            time = "-";
        }

        final String textPlayingTime = "<b>" + time + "</b>\n"
                + stringLookup.lookupInContext("loc_vip_advantages_info_time_interval");
        viewBuilder.dispatch(LABEL_INFO_TIME_BONUS_INTERVAL, textPlayingTime);

        // video ads stacking
        final String videoStacking = levelInfo != null ? String.valueOf(levelInfo.getVideoAdsStack()) : "-";
        // The tier's stack count replaces the "$amount" token in the localised text.
        final String textVideoStacking = stringLookup.lookup("loc_vip_advantages_info_video_stacking", new Hashtable() {
            {
                put("$amount", videoStacking);
            }
        });

        viewBuilder.dispatch(LABEL_INFO_VIDEO_ADS_STACK, textVideoStacking);

        // video ads interval
        final int videoInterval = levelInfo != null ? levelInfo.getVideoAdsInterval() : -1;
        // Uses the same h:mm formatting as the time bonus interval, but without the hours suffix.
        // For example, 45 becomes "0:45".
        final String videoTime = levelInfo != null ? String.format(Locale.US, "%d:%02d", videoInterval / 60, videoInterval % 60) : "-";
        final String textVideoInterval = "<b>+1</b>\n"
                + stringLookup.lookup("loc_vip_advantages_info_video_interval", new Hashtable() {
            {
                // The token name contains a space, and it must match the placeholder in the
                // localised string exactly.
                put("$time interval", videoTime);
            }
        });

        viewBuilder.dispatch(LABEL_INFO_VIDEO_ADS_INTERVAL, textVideoInterval);

        // daily bonus mult
        container.publish(LABEL_INFO_DAILY_BONUS_MULT, (levelInfo != null ? "+" + levelInfo.getDailyBonusMult() + "%" : "-"));

        // shop bonus mult
        container.publish(LABEL_INFO_SHOP_BONUS_MULT, (levelInfo != null ? "+" + levelInfo.getShopBonusMult() + "%" : "-"));
    }

    /**
     * @see DependencyCollector#collectDependencies
     */
    @Override
    public void collectDependencies(DataModel dataModel, Set<String> keys) {
        LogFacade.info("StateVIPAdvantages - notifyChanges");

        // vip level changed
        if (dataModel instanceof UserProfile) {
            // A status change can change both the expiration text and the player's tier, so both
            // are redrawn. Nothing happens while the rank is null.
            if (keys.contains("vipStatus")) {
                VipStatus vipStatus = vipModel.getVipStatus();
                RankTier rank = vipStatus != null ? vipStatus.getRank() : null;

                if (rank != null) {
                    updateExpirationText(vipStatus);
                    showLevelInfo(rank.getIndex());
                }
            }
        }

        // vip data are loaded
        if (dataModel instanceof VipLevelInfoModel) {
            // Once the level data is loaded, the player's own tier is redrawn with real values in
            // place of "-".
            if (keys.contains(VipLevelInfoModel.mapKey)) {
                VipStatus vipStatus = vipModel.getVipStatus();
                RankTier rank = vipStatus != null ? vipStatus.getRank() : null;

                if (rank != null) {
                    showLevelInfo(rank.getIndex());
                }
            }
        }
    }

    @Override
    public void onInTransitionComplete(int fromState, Object data) {
        super.onInTransitionComplete(fromState, data);

        // The VIP status is fetched on the shared thread pool. On success the info panel redraws
        // its VIP view.
        ResultTask.onExecutor(ExecutorHolder.threadPool, VipBackendUseCases.createFetchVipStatus(openChallengesComplete()))
                .setSuccessHandler(new ValueConsumer<Object>() {
                    @Override
                    public void accept(Object o) {
                        infoPanel.refreshVipView();
                    }
                })
                .start();

        // Adjusts the sound started in the constructor, under the same pageId.
        pageTracker.setVolume(pageId, 1, 0);
    }
}
