/*
 * Shows a stamp card: a guide line giving the stamps required for a coin bonus, collected versus
 * required stamps, and either a hint or alternating estimated-bonus and time-left labels. Between
 * onEnter and onLeave it observes StampCardModel, and collectDependencies redraws from the model
 * on every change. onResume2 fetches the card from the server. On success it starts a 400 ms
 * countdown that refreshes the time label when TimeDiffUtils reports a change, and resets
 * collected stamps once the card expires. The blinkOn flag is shared by the label switch timer and
 * collectDependencies to decide which of the two labels is visible. onLeave cancels every timer
 * field and clears lastSecondsLeft.
 */
package unnamed;

import com.rennonex.app.mvc.components.coin_shop.states.StateStampCollected;

import java.util.Date;
import java.util.Hashtable;
import java.util.Set;
import java.util.Vector;

public class StampCardComponent extends ComponentWidget<CoinShopComponent, AppMvcController>
        implements DependencyCollector, ValueListener {

    private static final String GUIDE_FORMAT = "%sx <image=stamp_icon/> = <image=coins/> %s <image=info_icon/>";
    private static final String ESTIMATED_BONUS_TEXT = "loc_estimated_bonus";
    private static final String TIME_LEFT_TEXT = "loc_time_left";
    private static final String BONUS_TEXT = "loc_coin_bonus";

    public static final int LABEL_GUIDE               = IdGenerator.nextId();
    public static final int LABEL_HINT                = IdGenerator.nextId();
    public static final int LABEL_ESTIMATED_BONUS     = IdGenerator.nextId();
    public static final int LABEL_TIME_LEFT           = IdGenerator.nextId();
    public static final int LABEL_ERROR               = IdGenerator.nextId();
    public static final int BUTTON_INFO               = IdGenerator.nextId();

    public static final String PROPERTY_STAMPS              = "property_stamps";
    public static final String PROPERTY_LABEL_SWITCH_ANIM   = "property_label_switch_anim";


    /**
     * Obtained from the platform bridge; stampState is the id it is played with and later given a
     * volume for.
     */
    private SoundPlayer stampCard;
    private LobbyNavigator navigator;



    private Cancelable animTimer;
    private Cancelable estimateTimer;

    private Cancelable pendingTimer;
    /**
     * When true, the estimated bonus label is the visible one and the next switch tick publishes
     * true; each tick flips it.
     */
    private boolean blinkOn;
    /**
     * Seconds left at the last time-label update, passed back to TimeDiffUtils for comparison;
     * null before the first update and after onLeave.
     */
    private Long lastSecondsLeft;

    private int stampState;



    @SuppressWarnings("WeakerAccess")
    public StampCardComponent(StateBase state, int stateId, CoinShopComponent parent,
                              LobbyNavigator _navigator) {
        super(state, stateId, parent);

        navigator = _navigator;
        stampState = StateStampCollected.StateIds.STAMP_COLLECTED;

        // Initialize the stamp collect sound
        stampCard = getController().getPlatformBridge();
        stampCard.play(stampState);


    }


    @Override
    public void onAttach() {
        super.onAttach();

        // The hint and the three dynamic labels start empty, the error label is preloaded with the
        // localized unavailable text, and the info button gets empty text.
        getView().setPageTitle(LABEL_HINT, null);
        getView().setPageTitle(LABEL_ERROR, getText("loc_unavailable"));
        getView().setItemName(LABEL_GUIDE, null);
        getView().setItemName(LABEL_ESTIMATED_BONUS, null);
        getView().setItemName(LABEL_TIME_LEFT, null);
        getView().logMessage(BUTTON_INFO, "", "info");

        getButtons().addValueListener(this);
    }

    @Override
    public void onEnter(int fromState, Object args) {
        super.onEnter(fromState, args);

        StampCardModel _model = getComponent().getModel3().getStampCard();
        _model.addObserver(this, null);

        // With 10 required stamps, the first placeholder becomes "10", giving "10x
        // <image=stamp_icon/> = <image=coins/> " followed by the bonus text.
        String _stampFormatted = String.format(GUIDE_FORMAT, String.valueOf(_model.getRequiredStamps()), getText(BONUS_TEXT));
        ItemEventListener _events = getDispatcher();
        _events.dispatch(LABEL_GUIDE, _stampFormatted);

        // PROPERTY_STAMPS holds [required, collected]; it starts at [0, 0] until
        // collectDependencies publishes real counts. The error path publishes three entries:
        // [required, 0, 0].
        getView().putOption(PROPERTY_STAMPS, new Vector<Long>() {{
            add(0L);
            add(0L);
        }});

        // Clears and hides the dynamic labels until model or server data arrive.
        refreshLabels();

        // Set the initial states of the labels
        blinkOn = true;
        // The switch property is cleared before any switch timer ticks, so the first tick
        // publishes true.
        getView().putOption(PROPERTY_LABEL_SWITCH_ANIM, null);
    }

    /**
     * Removes the estimated bonus and time texts and hides them, together with the hint and error
     * labels.
     */
    private void refreshLabels() {
        ItemEventListener _events = getDispatcher();
        _events.dispatch(LABEL_ESTIMATED_BONUS, null);
        _events.setVisible(LABEL_ESTIMATED_BONUS, false);

        _events.dispatch(LABEL_TIME_LEFT, null);
        _events.setVisible(LABEL_TIME_LEFT, false);

        getPublisher().setVisible(LABEL_HINT, false);
        getPublisher().setVisible(LABEL_ERROR, false);
    }


    @Override
    public void onResume2(int fromState, Object args) {
        super.onResume2(fromState, args);

        // Updates the currently known collected stamps with the server state
        fetchStamps();
    }


    @Override
    public void onLeave(int toId) {
        super.onLeave(toId);

        // Removing the observer pairs with onEnter, so model changes no longer reach
        // collectDependencies after leaving.
        StampCardModel _model = getComponent().getModel3().getStampCard();
        _model.removeObserver(this, null);

        if (animTimer != null) {
            animTimer.cancel();
            animTimer = null;
        }

        if (estimateTimer != null) {
            estimateTimer.cancel();
            estimateTimer = null;
        }

        if (pendingTimer != null) {
            pendingTimer.cancel();
            pendingTimer = null;
        }

        // Cleared so the next countdown starts without a previous value.
        lastSecondsLeft = null;
    }


    private void startBlinkAnim() {
        // The null check keeps at most one switch timer. It runs until onLeave, or until
        // collectDependencies sees no time left.
        if (animTimer == null) {

            // Periodically switch between the 'Estimated bonus' and 'Time left' labels.
            animTimer = Scheduler.schedulePeriodic(getController().getInput(), new Scheduler.RepeatCallback() {
                @Override
                public boolean call() {
                    getView().putOption(StampCardComponent.PROPERTY_LABEL_SWITCH_ANIM, blinkOn);
                    blinkOn = !blinkOn;

                    // Keep the timer repeating
                    return true;
                }
            }, 6000L, 3000L);
        }
    }


    @Override
    public void onValueChanged(int value) {
        if (value == BUTTON_INFO) {
            navigator.getDocument();
        }
    }


    private void fetchStamps() {
        // Asks the server for the current card. On success any countdown is restarted, but only
        // while getTimeToEnd is positive. On error the labels are hidden, the error label is shown
        // and PROPERTY_STAMPS becomes [required, 0, 0].
        CoinpackFlow
                .redeemVoucher(getController().getNrgsClient(), getComponent().getModel3().getStampCard())
                .setSuccessHandler(new ValueConsumer<Object>() {
                    @Override
                    public void accept(Object value) {
                        StampCardModel _stampCard = getComponent().getModel3().getStampCard();

                        // Cancel the running countdown so it restarts with the current state.
                        if (estimateTimer != null) {
                            estimateTimer.cancel();
                        }
                        estimateTimer = null;

                        // Start the countdown while the stamp card is active
                        if (_stampCard.getTimeToEnd() > 0) {
                            startCountdown();
                        }

                        // The sound volume is set only after a successful fetch.
                        stampCard.setVolume(stampState, 1, 0);
                    }
                })
                .onError(new ValueCallback() {
                    @Override
                    public void onValue(Object user, String errorCode) {
                        refreshLabels();
                        getPublisher().setVisible(LABEL_ERROR, true);

                        final long _requiredStamps = getComponent().getModel3().getStampCard().getRequiredStamps();
                        getView().putOption(PROPERTY_STAMPS, new Vector<Long>() {{
                            add(_requiredStamps);
                            add(0L);
                            add(0L);
                        }});
                    }
                })
                .execute();
    }


    private void startCountdown() {
        // The null check means a running countdown is kept rather than duplicated, which is why
        // fetchStamps clears estimateTimer first.
        if (estimateTimer == null) {
            // Calculate the time left and update related labels every 400 ms
            estimateTimer = Scheduler.schedulePeriodic(getController().getInput(), new Scheduler.RepeatCallback() {
                @Override
                public boolean call() {
                    StampCardModel _model = getComponent().getModel3().getStampCard();
                    // A null expiry counts as 0, which makes the delta negative, so the countdown
                    // stops on its first tick.
                    long _expiryTime = _model.getExpirationTime() != null ? _model.getExpirationTime().longValue() : 0L;
                    long _delta = _expiryTime - new Date().getTime();

                    // Update time left
                    if (_delta <= 0) {
                        // Reset the collected stamps
                        if (_model.getCollectedStamps() > 0) {
                            // Stamps are only written when some are collected, so a card that is
                            // already empty is not updated again.
                            _model.setCollectedStamps(0);
                        }

                        // Stop the timer once the stamp card has expired
                        return false;
                    } else {
                        // This is always true here; the timer stops only through the expiry
                        // branch.
                        boolean _anyTimeLeft = true;

                        // Updates the time label, but with a throttle
                        if (TimeDiffUtils.isDayChanged(_delta, lastSecondsLeft, true)) {
                            // The milliseconds are stored as whole seconds: a delta of 125400 ms
                            // is stored as 125.
                            lastSecondsLeft = Long.valueOf(_delta / 1000);
                            updateTimeLabel(lastSecondsLeft);
                        }

                        // Keep the timer running while stamps have not expired
                        return _anyTimeLeft;
                    }
                }
            }, 400L);
        }
    }


    /**
     * Builds "<time left text> <b>duration</b>" using the same day and hour units as the booster
     * duration label.
     */
    private void updateTimeLabel(Long timeLeft) {
        String _et = getText(TIME_LEFT_TEXT);
        String _format = "%s <b>%s</b>";
        // Timer label
        String _timeLabel =
                String.format(_format,
                        _et,
                        AdvantageHelper.formatTimestampSecondsDetailed(timeLeft,
                                getText("loc_day").toUpperCase(),
                                getText("loc_days").toUpperCase(),
                                getText("loc_hour").toUpperCase(),
                                getText("loc_hours").toUpperCase(),
                                true)
                );

        ItemEventListener _events = getDispatcher();
        _events.dispatch(LABEL_TIME_LEFT, _timeLabel);
    }



    @Override
    public void collectDependencies(DataModel model, Set<String> properties) {
        if(model instanceof StampCardModel) {
            StampCardModel _model = (StampCardModel) model;
            final long _required = _model.getRequiredStamps();
            final long _collected = _model.getCollectedStamps();
            Long _expiry = _model.getExpirationTime();
            boolean _isCurrentlyValid = false;

            ItemEventListener _events = getDispatcher();
            ItemPublisher _publisher = getPublisher();

            // ----------------------------------------------------------- //
            // 1.) Guide label
            // ----------------------------------------------------------- //
            String _stampFormatted = String.format(GUIDE_FORMAT, String.valueOf(_required), getText(BONUS_TEXT));
            _events.dispatch(LABEL_GUIDE, _stampFormatted);


            // ----------------------------------------------------------- //
            // 2.) Info/Error labels
            // ----------------------------------------------------------- //
            boolean _isStateValid = _collected > 0 && _expiry == null;

            getPublisher().setVisible(LABEL_HINT, _isStateValid);

            if (_isStateValid) {
                _publisher.publish(LABEL_HINT,
                                getController().getTimeline().format("loc_stampcard_hint", new Hashtable() {{
                                    put("amount", String.valueOf(_collected));
                                }}));
            }
            else {
                // Estimated bonus text
                long _estimatedBonus = _model.getEstimatedBonus();

                String _bonus = getController().getBalanceFormatter().format(_estimatedBonus, true);
                String _eb = getText(ESTIMATED_BONUS_TEXT);
                String _format = "%s <b>%s</b> <image=twist_slope/>";
                String _removeArrow = String.format(_format, _eb, _bonus);
                _events.dispatch(LABEL_ESTIMATED_BONUS, _removeArrow);

                // Timer label
                long _exp = _expiry != null ? _expiry.longValue() : 0L;
                long _delta = _exp - new Date().getTime();
                // Integer division drops partial seconds, so 999 ms left gives 0 and the card is
                // treated as expired.
                long _timeLeft = _delta / 1000;

                // Already expired? Hide the labels then
                _isCurrentlyValid = _estimatedBonus > 0L && _timeLeft > 0L;
                _events.setVisible(LABEL_ESTIMATED_BONUS, _isCurrentlyValid && blinkOn);
                _events.setVisible(LABEL_TIME_LEFT, _isCurrentlyValid && !blinkOn);

                // Label is valid, stamps are active now?
                if (_timeLeft > 0) {
                    updateTimeLabel(_timeLeft);
                    // startBlinkAnim does nothing if the switch timer is already running, so
                    // repeated model changes are harmless.
                    startBlinkAnim();
                }
                else if (animTimer != null) {
                    // The switch timer is stopped once no time is left, so the labels stop
                    // alternating.
                    animTimer.cancel();
                    animTimer = null;
                }
            }

            // A negative time to end leaves the last published stamp counts in place.
            if (_model.getTimeToEnd() >= 0) {
                getView().putOption(StampCardComponent.PROPERTY_STAMPS, new Vector<Long>() {{
                    add(_required);
                    add(_collected);
                }});
            }

        }
    }
}
