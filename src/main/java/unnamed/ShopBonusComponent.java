/*
 * Drives the shop bonus panel: the bonus amount, a countdown until the bonus can be collected, and
 * a collect button that appears once the countdown reaches zero. The component observes
 * ShopBonusModel between onEnter and onLeave. A change to the next-available time or the winning
 * amount recomputes expiryMillis and restarts a one-second timer that redraws the countdown.
 * Tapping collect hides the button, shows a busy label and asks the parent to purchase. onComplete
 * or onError then end the busy state, and onComplete also counts claims for an optional
 * notification reminder.
 */
package unnamed;

import com.ixledor.gta.app.states.StateNotificationReminder.ReminderInfo;

import java.util.Hashtable;
import java.util.Locale;
import java.util.Set;

public class ShopBonusComponent extends ComponentWidget<CoinShopComponent, AppMvcController>
        implements DependencyCollector, ValueListener, AbortableEventListener {

    private static final String LABEL_TITLE_TEXT = "loc_shopbonus_title";
    private static final String BUTTON_COLLECT_TEXT = "loc_shopbonus_collect";
    private static final String LABEL_BONUS_TEXT = "loc_shopbonus_value";
    private static final String LABEL_UNAVAILABLE_TEXT = "loc_unavailable";

    public static final int BUTTON_COLLECT            = IdGenerator.nextId();
    public static final int LABEL_TITLE               = IdGenerator.nextId();
    public static final int LABEL_BONUS               = IdGenerator.nextId();
    public static final int LABEL_TIME_LEFT           = IdGenerator.nextId();
    public static final int LABEL_BUSY                = IdGenerator.nextId();
    public static final int LABEL_UNAVAILABLE         = IdGenerator.nextId();

    public static final String PROPERTY_AVAILABLE     = "shopbonus_available";


    private ShopBonusModel bonusModel;

    /**
     * The absolute wall-clock time, in milliseconds, at which the bonus becomes collectable. It
     * stays 0 until the model first reports data, and isAvailable treats 0 as unavailable.
     */
    private long expiryMillis;
    /**
     * At most one countdown runs at a time; scheduleTimer and onLeave cancel the previous one
     * before replacing or clearing it.
     */
    private Cancelable countdownTimer;

    private UserAttributeTracker tracker;

    /**
     * Stores the running count of collected shop bonuses that scheduleReminder increments.
     */
    private UserProfile reminderCounter;
    private LobbyNavigator stateRouter;



    public ShopBonusComponent(StateBase state, int stateId, CoinShopComponent parent,
                              UserProfile _reminderCounter, LobbyNavigator _stateRouter) {
        super(state, stateId, parent);

        bonusModel = parent.getModel3().getBonusModel();
        tracker = getController().getEventTracker();

        reminderCounter = _reminderCounter;
        stateRouter = _stateRouter;

        getController().getPlatformBridge().play(ShopBonusActions.SHOP_BONUS_COLLECT);
        getController().getLocalization().remap(BUTTON_COLLECT, ShopBonusActions.SHOP_BONUS_COLLECT);
    }

    @Override
    public void initView() {
        super.initView();
        ControllerFacade view = getView();

        String _collectText = getText(BUTTON_COLLECT_TEXT);
        view.logMessage(BUTTON_COLLECT, _collectText.toUpperCase(), "hint: collect");
        String _ttlText = getText(LABEL_TITLE_TEXT).toUpperCase();
        view.setPageTitle(LABEL_TITLE, _ttlText);

        // Bonus and time labels start empty, the busy label holds the literal "BUSY", and the
        // unavailable label holds its localized text.
        view.setItemName(LABEL_BONUS, null);
        view.setPageTitle(LABEL_TIME_LEFT, null);
        view.setPageTitle(LABEL_BUSY, "BUSY");
        view.setPageTitle(LABEL_UNAVAILABLE, getText(LABEL_UNAVAILABLE_TEXT));

        getObservable().addValueListener(this);

        // Hides everything until model data arrive, and publishes the available property as false.
        resetDisplay();
    }


    @Override
    public void onEnter(int fromId, Object args) {
        super.onEnter(fromId, args);

        // The unavailable label starts hidden; the timer callback shows it later if the bonus is
        // not available.
        getPublisher().setVisible(LABEL_UNAVAILABLE, false);

        bonusModel.addObserver(this, null);
    }


    @Override
    public void onInTransitionComplete(int fromId, Object args) {
        super.onInTransitionComplete(fromId, args);

        // Redraws with the current expiryMillis. If the model has not reported yet,
        // refreshCountdown finds no availability and only resets the display.
        updateBonusLabel();
        scheduleTimer();
        refreshCountdown();
    }


    @Override
    public void onLeave(int toId) {
        super.onLeave(toId);

        // Cancelling here stops the timer callback from touching the view after the component
        // leaves, and the observer removal pairs with onEnter.
        if (countdownTimer != null) {
            countdownTimer.cancel();
            countdownTimer = null;
        }
        bonusModel.removeObserver(this, null);
    }


    @Override
    public void onResume(int fromId, Object parameters) {
        super.onResume(fromId, parameters);

        // Only the amount label is refreshed; the countdown timer keeps running through pauses.
        updateBonusLabel();
    }



    @Override
    public void onValueChanged(int value) {
        if (value == BUTTON_COLLECT) {

            // The button is hidden and disabled before the request, so a second tap cannot start
            // another collection while one is in flight. onError restores it.
            getObservable().setEnabled(BUTTON_COLLECT, false);
            getObservable().setVisible(BUTTON_COLLECT, false);

            getPublisher().setVisible(LABEL_BUSY, true);
            getComponent().purchaseWithCallback(this, null);

            // The tracking event is sent right after the request, before its outcome is known.
            tracker.sendEvent(TrackingEvent.Events.shopBonus(bonusModel.getWinningAmount()));
        }
    }



    @Override
    public void collectDependencies(DataModel model, Set<String> properties) {
        if (model instanceof ShopBonusModel) {

            // A relative delay becomes an absolute time. For example, nextAvailableMillis of 90000
            // gives expiry = now + 90000, which displays as 00:01:30.
            if(properties.contains("nextAvailableMillis") ||
               properties.contains("shopBonusWinningAmount")) {

                expiryMillis = System.currentTimeMillis() + bonusModel.getNextAvailableMillis();
                updateBonusLabel();
                scheduleTimer();
                refreshCountdown();
            }

            // An availability change keeps expiryMillis as it is and only restarts the timer and
            // redraws.
            if(properties.contains("shopBonusAvailable")) {
                scheduleTimer();
                refreshCountdown();
            }
        }
    }



    /**
     * Cancelling first ensures that repeated model updates never leave two timers running.
     */
    private void scheduleTimer() {
        if(countdownTimer != null) {
            countdownTimer.cancel();
            countdownTimer = null;
        }

        // Ticks every 1000 ms. The callback returns false once expiry has passed, which ends the
        // repetition. That final tick has already redrawn the display, so the collect button is
        // shown.
        countdownTimer = Scheduler.schedulePeriodic(getController().getInput(), new Scheduler.RepeatCallback() {
            @Override
            public boolean call() {
                refreshCountdown();

                // When the bonus is not available, refreshCountdown has just reset the display,
                // and this line shows the unavailable label on top of it.
                getPublisher().setVisible(LABEL_UNAVAILABLE, !isAvailable());

                long _delta = expiryMillis - System.currentTimeMillis();
                return _delta > 0;
            }
        }, 1000);
    }



    private void updateBonusLabel() {
        double _winningAmount = bonusModel.getWinningAmount();
        // An amount of zero or less leaves the label untouched, so it stays as resetDisplay left
        // it. The cast to long drops any fraction: 12.9 is shown as 12.
        if (_winningAmount > 0) {
            final String _amount = getController().getBalanceFormatter().format((long) _winningAmount, false);

            getPublisher().setVisible(LABEL_BONUS, true);
            // An anonymous Hashtable subclass supplies the shopbonusAmount placeholder for the
            // localized template.
            getItemEventListener().dispatch(LABEL_BONUS, getController().getTimeline().format(LABEL_BONUS_TEXT, new Hashtable<String, String>() {{
                put("shopbonusAmount", _amount);
            }}));
        }
    }



    private boolean isAvailable() {
        // Both a valid bonus and a known expiry time (non-zero) are required.
        return bonusModel.hasValidBonus() && expiryMillis > 0;
    }



    private void refreshCountdown() {
        if(!isAvailable()) {
            resetDisplay();
            return;
        }

        // This value turns negative after expiry. The time label is hidden in that case, so
        // negative parts never show.
        final long _remainingMillis = expiryMillis - System.currentTimeMillis();

        // Get the number of seconds remaining
        final int _remainingSeconds = (int) (_remainingMillis / 1000);
        final boolean _isExpired = _remainingMillis <= 0;
        ObservableSource _observable = getObservable();
        // The collect button is shown and enabled only when the remaining time is zero or less.
        _observable.setVisible(BUTTON_COLLECT, _isExpired);
        _observable.setEnabled(BUTTON_COLLECT, _isExpired);


        // Show the timer display only while the countdown is running.
        ItemPublisher _publisher = getPublisher();
        _publisher.setVisible(LABEL_TIME_LEFT, !_isExpired);

        _publisher.setVisible(LABEL_UNAVAILABLE, false);

        // And finally update the timer display.
        _publisher.publish(LABEL_TIME_LEFT,
                String.format(Locale.getDefault(),"%02d:%02d:%02d", (_remainingSeconds / 3600),
                        (_remainingSeconds / 60) % 60, _remainingSeconds % 60));

        // update the :available-to-collect" property
        getView().putOption(ShopBonusComponent.PROPERTY_AVAILABLE, _isExpired);
    }


    /**
     * Hides every label and the collect button, and clears the available property. It is used when
     * the bonus is not available, and once at initView.
     */
    private void resetDisplay() {
        ItemPublisher _publisher = getPublisher();
        ObservableSource _observable = getObservable();
        _publisher.setVisible(LABEL_TIME_LEFT, false);
        _publisher.setVisible(LABEL_BUSY, false);
        _publisher.setVisible(LABEL_BONUS, false);
        _observable.setVisible(BUTTON_COLLECT, false);
        _observable.setEnabled(BUTTON_COLLECT, false);

        // update the :available-to-collect" property
        getView().putOption(ShopBonusComponent.PROPERTY_AVAILABLE, false);
    }



    @Override
    public void onComplete(int fromState, Object parameters) {
        // The collect button is not shown again here; it only returns when a later
        // refreshCountdown finds the bonus collectable.
        getPublisher().setVisible(LABEL_BUSY, false);

        scheduleReminder();
    }


    private void scheduleReminder() {
        // The stored claim count is incremented before the check. If the configured set were {3,
        // 10}, the third and tenth claims would open a reminder, but only when AdvantageHelper
        // reports no promotions.
        int _val = reminderCounter.getShopBonusClaimCount() + 1;
        reminderCounter.setShopBonusClaimCount(_val);

        if (getController().getUserSettings().getNotificationReminderShopBonusClaims().contains(reminderCounter.getShopBonusClaimCount())) {
            if (!AdvantageHelper.hasPromotions(
                                getController().getSessionTracker(),
                                getController().getAnalytics())) {
                // The reminder receives the new claim count.
                stateRouter.openNotificationReminder(new ReminderInfo(ReminderInfo.ReminderType.ShopBonusReminder, _val));
            }
        }
    }


    @Override
    public void onError(int type, int resultCode, String message) {
        // Errors of other types are ignored. For a failed collection, the busy label is hidden and
        // the button is restored so the user can retry.
        if (type == CoinShopComponent.CollectBonusTypes.COLLECT_SHOP_BONUS) {
            getPublisher().setVisible(LABEL_BUSY, false);

            getObservable().setVisible(BUTTON_COLLECT, true);
            getObservable().setEnabled(BUTTON_COLLECT, true);
        }
    }


    /**
     * Holds the action id that the constructor plays and maps to the collect button.
     */
    public static class ShopBonusActions {
        public static final int SHOP_BONUS_COLLECT  = IdGenerator.nextId();
    }

}
