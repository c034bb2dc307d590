/*
 * Shows the race reward summary and lets the player claim it. The constructor starts the cheers
 * sound, and addView fills the labels with fixed text or null placeholders and registers the state
 * for button events. onEnter2 fills those labels from a RaceRewardData, or closes the state at
 * once if the data is anything else. onPostCreateView starts the popup animation and sets the
 * cheers volume. The OK button either closes the state directly or sends a claim request, holding
 * the busy flag under CLAIM_TASK while the request runs.
 */
package com.ixledor.gta.app.states;

import com.rennonex.app.mvc.components.states.BusyComponentState;

import unnamed.AccountLoginHelper;
import unnamed.AppMvcController;
import unnamed.SoundPlayer;
import unnamed.Booster;
import unnamed.BoosterRewards;
import unnamed.ClaimResponse;
import unnamed.ClaimResult;
import unnamed.ControllerFacade;
import unnamed.ErrorDialogs;
import unnamed.IdGenerator;
import unnamed.ItemPublisher;
import unnamed.LobbyNavigator;
import unnamed.NumberFormatter;
import unnamed.RaceRewardData;
import unnamed.ResponseStatus;
import unnamed.RewardRequests;
import unnamed.TrackingEvent;
import unnamed.ValueCallback;
import unnamed.ValueConsumer;
import unnamed.ValueListener;

public class StateRacesScore
extends BusyComponentState<LobbyNavigator, AppMvcController>
implements ValueListener {
    
    /**
     * Holds the sound id given to the player in the constructor; IdGenerator assigns it once, when
     * the class loads.
     */
    public static class CheersIds {
        public static final int CHEERS = IdGenerator.nextId();
    }

    /**
     * The same id is passed to play() and later to setVolume(), so both calls act on one sound.
     */
    private int cheersState = CheersIds.CHEERS;
    private SoundPlayer animation;

    private static final String BUTTON_OK_TEXT = "loc_score_ok";
    private static final String LABEL_MESSAGE_TEXT = "loc_leaderboards_your_reward";
    /**
     * Prefix key: onEnter2 appends the lower-cased category, and addView shows the text of the
     * bare prefix until then.
     */
    private static final String LABEL_EVENT_TEXT = "loc_leaderboard_event_type_";
    /**
     * Prefix key completed with the lower-cased tier; a tier whose toString is "Sprint" gives
     * "loc_leaderboards_race_type_sprint".
     */
    private static final String LABEL_RACE_TYPE_TEXT = "loc_leaderboards_race_type_";
    private static final String LABEL_FINAL_POSITION_TEXT = "loc_leaderboards_final_position";

    /**
     * View option key; onEnter2 stores raceResult.tier under it, and stores null when the tier is
     * null.
     */
    public static final String PROPERTY_RACE_TYPE = "PROPERTY_RACE_TYPE";
    /**
     * View option key for the booster type that onEnter2 derives from the booster item's extra
     * field.
     */
    public static final String PROPERTY_BOOSTER_TYPE = "PROPERTY_BOOSTER_TYPE";

    public static final int ANIM_POPUP = IdGenerator.nextId();
    
    public static final int LABEL_EVENT = IdGenerator.nextId();
    public static final int LABEL_RACE_TYPE = IdGenerator.nextId();
    public static final int LABEL_MESSAGE = IdGenerator.nextId();
    public static final int LABEL_PRICE = IdGenerator.nextId();

    public static final int LABEL_VALUE = IdGenerator.nextId();
    public static final int VIP_VALUE = IdGenerator.nextId();
    public static final int FREE_SPINS_VALUE = IdGenerator.nextId();
    public static final int BOOSTER_VALUE = IdGenerator.nextId();

    public static final int BUTTON_OK = IdGenerator.nextId();

    public static final int LABEL_FINAL_POSITION_TITLE = IdGenerator.nextId();
    public static final int LABEL_RANK_TITLE = IdGenerator.nextId();
    public static final int LABEL_PERCENTAGE = IdGenerator.nextId();

    /**
     * One busy key is used both to set and to clear the flag, so the two calls must use this same
     * string.
     */
    private static final String CLAIM_TASK = "claimTask";

    /**
     * Set only when onEnter2 receives RaceRewardData; onValueChanged reads its timestamp without a
     * null check.
     */
    private RaceRewardData raceResult;

    public StateRacesScore(int stateId, int viewId, AppMvcController context, boolean owner, LobbyNavigator navigator) {
        super(stateId, viewId, context, owner, navigator);
        // The sound starts during construction, before any view exists; onPostCreateView only
        // changes its volume later.
        animation = getContext().getPlatformBridge();
        animation.play(cheersState);
    }

    @Override
    public void addView(ControllerFacade view) {
        super.addView(view);
        view.setPageTitle(LABEL_EVENT, getString(LABEL_EVENT_TEXT));
        // A null entry only reserves the label; onEnter2 publishes the real text through the view
        // node's publisher.
        view.setPageTitle(LABEL_RACE_TYPE, null);
        view.setPageTitle(LABEL_MESSAGE, getString(LABEL_MESSAGE_TEXT).toUpperCase());
        view.setPageTitle(LABEL_VALUE, null);
        view.setPageTitle(VIP_VALUE, null);
        view.setPageTitle(FREE_SPINS_VALUE, null);
        view.setPageTitle(BOOSTER_VALUE, null);
        view.setPageTitle(LABEL_PERCENTAGE, null);
        view.logMessage(BUTTON_OK, getString(BUTTON_OK_TEXT).toUpperCase(), null);
        view.setPageTitle(LABEL_FINAL_POSITION_TITLE, getString(LABEL_FINAL_POSITION_TEXT));
        view.setPageTitle(LABEL_RANK_TITLE, null);
        // Without this registration, BUTTON_OK presses would never reach onValueChanged.
        view.getNavigation().addValueListener(this);
    }

    @Override
    public void onEnter2(int fromState, Object data) {
        super.onEnter2(fromState, data);

        ItemPublisher p = viewNode().getPublisher();
        // The three optional reward rows start hidden, and each one is shown again only when its
        // reward item is present with the expected type.
        p.setVisible(VIP_VALUE, false);
        p.setVisible(BOOSTER_VALUE, false);
        p.setVisible(FREE_SPINS_VALUE, false);

        if ( data instanceof RaceRewardData ) {
            raceResult = (RaceRewardData) data;
            // A missing twist bonus is shown as a formatted 0, not left blank.
            long twistPrize = raceResult.twistBonus != null ? raceResult.twistBonus.amount : 0;
            p.publish(LABEL_VALUE, getContext().getBalanceFormatter().format(twistPrize, false));

            viewNode().getView().putOption(PROPERTY_RACE_TYPE, raceResult.tier);
            p.publish(LABEL_RANK_TITLE, String.valueOf(raceResult.points));

            NumberFormatter numberFormatter = getContext().getNumberFormatter();

            // A null tier gives an empty label instead of a lookup with a bad key.
            String raceType = (raceResult.tier != null ? getString(LABEL_RACE_TYPE_TEXT + raceResult.tier.toString().toLowerCase()) : "");
            p.publish(LABEL_RACE_TYPE, raceType.toUpperCase());

            String eventType = (raceResult.category != null ? getString(LABEL_EVENT_TEXT + raceResult.category.toString().toLowerCase()) : "");
            p.publish(LABEL_EVENT, eventType);

            RaceRewardData.RewardItem booster = raceResult.boosterPackage;
            // The item must be non-null and carry the BOOSTERPACKAGE type; an item of any other
            // type is ignored.
            if (booster != null && booster.type == RaceRewardData.RewardType.BOOSTERPACKAGE) {
                long duration = booster.amount;
                // A zero or negative duration hides the booster row, but its formatted text is
                // still published.
                p.setVisible(BOOSTER_VALUE, duration > 0);
                p.publish(BOOSTER_VALUE, BoosterRewards.formatBoosterDuration(getContext().getStringLookup(), duration));
                // The percentage row is visible only when extraText is non-null; the text is the
                // value with "%" appended.
                p.setVisible(LABEL_PERCENTAGE, booster.extraText != null);
                p.publish(LABEL_PERCENTAGE, booster.extraText + "%");
                Booster.BoosterType boosterType = BoosterRewards.getBoosterType(booster.extra);
                viewNode().getView().putOption(PROPERTY_BOOSTER_TYPE, boosterType);
            }

            RaceRewardData.RewardItem freeSpinBonus = raceResult.freeSpins;
            if (freeSpinBonus != null && freeSpinBonus.type == RaceRewardData.RewardType.FREESPINS) {
                p.setVisible(FREE_SPINS_VALUE, true);
                p.publish(FREE_SPINS_VALUE, numberFormatter.format(freeSpinBonus.amount));
            }

            RaceRewardData.RewardItem vipReward = raceResult.vipPoints;
            if (vipReward != null && vipReward.type == RaceRewardData.RewardType.VIPPOINTS) {
                p.setVisible(VIP_VALUE, true);
                p.publish(VIP_VALUE, numberFormatter.format(vipReward.amount));
            }

            // The reward-received event is tracked on each entry that carries valid reward data.
            getContext().getEventTracker().track(TrackingEvent.Events.rewardReceived(raceResult));
        } else {
            // Any other data, including null, closes the state without filling the view.
            finish();
        }
    }

    @Override
    public void onPostCreateView(int fromState, Object data) {
        super.onPostCreateView(fromState, data);
        // The popup animation is posted only after the view has been created, because it needs the
        // view's settings.
        viewNode().getView().getSettings().post(ANIM_POPUP, null);
        // Sets the cheers sound started in the constructor to full volume (1.0).
        animation.setVolume(cheersState, 1.0, 0);
    }

    @Override
    public void onValueChanged(int id) {
        if (id == BUTTON_OK) {
            // A positive timestamp means there is something to claim, and the timestamp also
            // identifies the claim; at 0 or below the button just closes the state.
            if (raceResult.timestamp > 0) {
                // Busy is raised before the request starts, and the finalizer below lowers it.
                setBusyFor(CLAIM_TASK, true);
                RewardRequests.createRewardClaimByName(getContext(), raceResult.timestamp, getOwner().getTimeline().getUserId()).setSuccessHandler(new ValueConsumer<ClaimResult>() {
                    @Override
                    public void accept(ClaimResult claimResult) {
                        // On success, the startup logins run first and the state closes
                        // afterwards.
                        AccountLoginHelper.runStartupLogins(getContext());
                        StateRacesScore.this.finish();
                    }
                }).setErrorHandler(new ValueCallback() {
                    @Override
                    public void onValue(Object value, String message) {
                        // The error text comes from the first source that gives one: the handler's
                        // message, then a ClaimResponse message, then the resolved status code,
                        // then the generic "loc_cant_claim_bonus" text.
                        if ( message == null && value instanceof ClaimResponse) {
                            message = ((ClaimResponse) value).getMessage();
                        }
                        if (message == null && value instanceof ResponseStatus) {
                            message = getContext().getSecondaryRequests().resolveCode(((ResponseStatus) value).getStatusCode(), StateRacesScore.class);
                        }
                        ErrorDialogs.showError(null, message == null ? StateRacesScore.this.getString("loc_cant_claim_bonus") : message, getContext().getStringLookup());
                    }
                }).setFinalizer(new Runnable() {
                    @Override
                    public void run() {
                        // Lowers the busy flag set under the same key before the request.
                        setBusyFor(CLAIM_TASK, false);
                    }
                }).start();
            } else {
                finish();
            }
        }
    }
}
