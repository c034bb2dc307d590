/*
 * Screen controller for the timed bonus. initialize creates the models provider over the context
 * document, which provide() and the getter expose. claimTimedBonus asks the server to collect the
 * bonus through a wrapper listener that retries once on error; on success it reschedules the local
 * notification, sends a tracking event and reports the response. Dependencies arrive through
 * setters: setServices must run before a claim can reach the network, and
 * setNotificationDependencies must run before a claim succeeds, because the success path uses the
 * claim handler without a null check.
 */
package unnamed;

import com.rennonex.app.core.network.NetworkCallContext;
import com.rennonex.app.mvc.components.timed_bonus.models.TimedBonusModelsProvider;
import java.net.HttpURLConnection;

public class TimedBonusComponent extends ScreenController<ScreenContext> implements ValueProvider {

    private TimedBonusModelsProvider timedBonusModelsProvider;

    private NrgsClient nrgsClient;
    private StringResolver stringResolver;

    private UserModel timedBonusActionHandler;
    private LocalNotificationScheduler notificationScheduler;
    private UserAttributeTracker claimHandler;

    @Override
    public Object provide() {
        // Returns null until initialize has run.
        return getTimedBonusModelsProvider();
    }

    public static class TimedBonusActions {
        public static final int CLAIM_TIMED_BONUS = IdGenerator.nextId();
        public static final int RESET_TIMED_BONUS = IdGenerator.nextId();
    }

    public static final int COMPONENT_KEY = IdGenerator.nextId();

    @Override
    public int getEvents() {
        return COMPONENT_KEY;
    }

    public TimedBonusComponent(ScreenContext model) {
        super(model);
    }

    @Override
    public void initialize() {
        timedBonusModelsProvider = new TimedBonusModelsProvider(model.getDocument());
    }

    public TimedBonusModelSource getTimedBonusModelsProvider() {
        return timedBonusModelsProvider;
    }

    public void setTimedBonusActionHandler(UserModel userModel) {
        this.timedBonusActionHandler = userModel;
    }

    public void setServices(NrgsClient nrgsClient, StringResolver stringResolver) {
        this.nrgsClient = nrgsClient;
        this.stringResolver = stringResolver;
    }

    public void setNotificationDependencies(LocalNotificationScheduler notificationScheduler, UserAttributeTracker attributeTracker) {
        this.notificationScheduler = notificationScheduler;
        this.claimHandler = attributeTracker;
    }

    public UserAttributeTracker getClaimHandler() {
        return claimHandler;
    }

    @Override
    public StateBase createView(int profileId, ScreenContext model) {
        return null;
    }

    public void claimTimedBonus(final AbortableEventListener listener, final Lifecycle lifecycle) {
        AbortableEventListener handler = new AbortableEventListener() {
            // Counts errors for this one claim; each call to claimTimedBonus gets a fresh wrapper
            // and count.
            private int retryCount = 0;

            @Override
            public void onComplete(int actionId, Object value) {
                if (listener != null) {
                    listener.onEvent(actionId, value);
                }
            }

            @Override
            public void onError(int actionId, int error, String message) {
                retryCount++;
                // The first error (count 1) sends the request again with this wrapper; the second
                // (count 2) goes to the caller, so a claim makes at most two attempts.
                if (retryCount < 2) {
                    requestClaim(this, lifecycle);
                } else {
                    if (listener != null) {
                        listener.onError(actionId, error, message);
                    }
                }
            }
        };
        requestClaim(handler, lifecycle);
    }

    private void requestClaim(final AbortableEventListener listener, final Lifecycle lifecycle) {
        // Without a client or a logged-in session no request is made, and the wrapper gets error
        // -1 with a null message, which also counts toward the retry.
        if (nrgsClient != null && nrgsClient.isLoggedIn()) {
            // This listener is the retry wrapper from claimTimedBonus, so failures the request
            // reports through it are retried as well.
            new ClaimTimedBonusRequest(nrgsClient, listener, lifecycle)
                    .setSuccessHandler(new ValueConsumer<TimeBonusCollectResponse>() {
                        @Override
                        public void accept(TimeBonusCollectResponse response) {
                            onClaimSuccess(listener, response);
                        }
                    })
                    .setErrorHandler(new ValueCallback() {
                        @Override
                        public void onValue(Object o, String s) {
                            handleError(o, s);
                        }
                    })
                    .setFinalizer(new Runnable() {
                        @Override
                        public void run() {
                            // Starts a login request built from the same client and this
                            // component.
                            EurRequestFactory.newLoginRequest(nrgsClient, TimedBonusComponent.this).start();
                        }
                    })
                    .start();
        } else {
            listener.onError(TimedBonusActions.CLAIM_TIMED_BONUS, -1, null);
        }
    }

    private void onClaimSuccess(AbortableEventListener listener, TimeBonusCollectResponse response) {
        rescheduleNotification();
        // The tracked reward is the amount stored in the model at success time, or 0 when none is
        // stored.
        getClaimHandler().sendEvent(TrackingEvent.Events.bonusReward(CampaignMessage.CampaignType.Time, getTimedBonusModelsProvider().getModel().getTimeBonusAmount()));
        listener.onEvent(TimedBonusActions.CLAIM_TIMED_BONUS, response);
    }

    public void rescheduleNotification() {
        // Nothing is scheduled when no scheduler is set or its timed bonus notification is
        // inactive. The trigger time is the model's stored end time in epoch milliseconds.
        if (notificationScheduler != null && notificationScheduler.isActive(LocalNotificationScheduler.NotificationType.TIMED_BONUS)) {
            notificationScheduler.scheduleNotification(LocalNotificationScheduler.NotificationType.TIMED_BONUS, getTimedBonusModelsProvider().getModel().getEndTime());
        }
    }

    private void handleError(Object value, String message) {
        if (value instanceof Integer) {
            int errorCode = (Integer) value;
            // Only an Integer code of 10 shows an error dialog; other codes and non-Integer values
            // are ignored.
            switch (errorCode) {
                case 10:
                    StringLookup stringLookup = getModel().getTimeline();
                    // A missing message falls back to the resolver's string for the code scoped to
                    // this class; the dialog title uses the plain string for the code.
                    message = (message != null) ? message : stringResolver.getString(errorCode, getClass());
                    ErrorDialogs.showError(stringResolver.getString(errorCode), message, stringLookup);
                    break;
            }
        }
    }

    static class ClaimTimedBonusRequest extends ResultTask<TimeBonusCollectResponse> implements ResponseStatusListener {
        private AbortableEventListener listener;
        private NrgsClient client;
        private Lifecycle lifecycle;

        public ClaimTimedBonusRequest(NrgsClient client, AbortableEventListener listener, Lifecycle lifecycle) {
            this.lifecycle = lifecycle;
            this.listener = listener;
            this.client = client;
        }

        @Override
        public void process(Object value) {
            // Issues the collect call with this task as status listener, so the outcome arrives in
            // onResult.
            client.collectTimeBonus(this, lifecycle);
        }

        @Override
        public void onResult(ResponseStatus status) {
            // A 200 status with an awarded amount succeeds. A 200 without an amount, or a 400, is
            // reported to the listener as a failure. Any other code of this response type goes to
            // onSuccess, and a status of another type is ignored by this branch.
            boolean hasSuccess = status instanceof TimeBonusCollectResponse;
            if (hasSuccess) {
                TimeBonusCollectResponse response = (TimeBonusCollectResponse) status;
                if (response.getStatusCode() == HttpURLConnection.HTTP_OK) {
                    if (TimedBonusHelper.hasResponse(response)) {
                        onSuccess(response);
                    } else {
                        reportFailure(response.getStatusCode(), response.getMessage());
                    }
                }
                else if (response.getStatusCode() == HttpURLConnection.HTTP_BAD_REQUEST) {
                    reportFailure(response.getStatusCode(), response.getMessage());
                } else {
                    onSuccess(response);
                }
            }
            // When the status code equals the connection error code, onFailure is also called with
            // its code and message.
            if (status.getStatusCode() == NetworkCallContext.CONNECTION_ERROR && hasSuccess) {
                TimeBonusCollectResponse response = (TimeBonusCollectResponse) status;
                onFailure(response.getStatusCode(), response.getMessage());
            }
        }

        private void reportFailure(Object value, String message) {
            onFailure(value, message);
            // The status code boxes to Integer here, so every failure from onResult reaches the
            // listener's onError tagged with the claim action id.
            if (value instanceof Integer) {
                listener.onError(TimedBonusActions.CLAIM_TIMED_BONUS, (Integer) value, message);
            }
        }
    }
}
