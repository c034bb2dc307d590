/*
 * Startup state that logs the user in, then moves on to FETCH_LAST_PLAYED_GAMES. A client that is
 * already logged in proceeds at once. Otherwise an auto-login runs on the thread pool, followed by
 * a login request that feeds the timed bonus component. On success the state proceeds. If no
 * credentials are stored, the login screen opens. Any other Integer code is reported, with a
 * translated message when none is given. Every proceed also tracks a login-successful event with
 * user type, level and VIP rank.
 */
package com.ixledor.gta.app.states.startupsequence;

import com.rennonex.app.core.network.NetworkCallContext;
import unnamed.AppMvcController;
import unnamed.AccountLoginHelper;
import unnamed.Callback;
import unnamed.ErrorCallback;
import unnamed.EurRequestFactory;
import unnamed.ExecutorHolder;
import unnamed.GameContext;
import unnamed.LoginComponent;
import unnamed.RankTier;
import unnamed.StartupSequence;
import unnamed.StartupSequenceStates;
import unnamed.SuccessCallback;
import unnamed.TaskChain;
import unnamed.StringResolver;
import unnamed.ChainableTask;
import unnamed.TimedBonusComponent;
import unnamed.TrackingEvent;
import unnamed.UserProfile;
import unnamed.VipStatus;

public class StartupSequenceStateLogin extends StartupSequenceState {

    public static final int NEXT_STATE = StartupSequenceStates.FETCH_LAST_PLAYED_GAMES;

    private LoginComponent credentialsComponent;
    /**
     * Profile read after proceeding, to build the tracking event.
     */
    private UserProfile loginService;

    public StartupSequenceStateLogin(StartupSequence stateMachine, AppMvcController context, LoginComponent credentialsComponent, UserProfile loginService) {
        super(stateMachine, NEXT_STATE, context);
        this.credentialsComponent = credentialsComponent;
        this.loginService = loginService;
    }

    @Override
    protected void proceed() {
        // The state machine is told to advance first, and the login event is tracked afterwards,
        // on the same call.
        super.proceed();
        // Guest users are tagged Guest, and everyone else is tagged Registered.
        String userType = loginService.isGuestUser() ? "Guest" : "Registered";
        int level = loginService.getLevel();

        // VIP status falls back to RankTier.NONE when the profile has none.
        String vipStatus = RankTier.NONE.toString();
        VipStatus currentVipStatus = loginService.getVipStatus();
        if (currentVipStatus != null && currentVipStatus.getRank() != null) {
            vipStatus = currentVipStatus.getRank().toString();
        }
        // Example: a registered level 12 user with no VIP status is tracked as Registered, 12 and
        // the text of RankTier.NONE.
        getGameContext().getEventTracker().track(TrackingEvent.Events.loginSuccessful(userType, level, vipStatus));
    }


    @Override
    public void onEnter(int previousState, Object data) {
        super.onEnter(previousState, data);
        getFlowController().setStatusText(formatTitle(
                "loc_logging_in"));
        // An existing session skips the network calls but still goes through the overridden
        // proceed, so the login event is tracked on both paths.
        if (getGameContext().getNrgsClient().isLoggedIn()) {
            proceed();
        } else {
            // autoLogin runs first, and its chain then sends the login request with the timed
            // bonus component taken from the component container.
            TaskChain.onExecutor(ExecutorHolder.threadPool, AccountLoginHelper.autoLogin(getGameContext(), true))
                    .thenAllWith(null, null, new ChainableTask[]{EurRequestFactory.newLoginRequest(getGameContext().getNrgsClient(), (TimedBonusComponent) getGameContext().getComponentContainer().get(TimedBonusComponent.COMPONENT_KEY))})
                    .setSuccessHandler(new SuccessCallback<Object>() {
                        @Override
                        public void accept(Object value) {
                            proceed();
                        }
                    })
                    .setErrorHandler(new ErrorCallback() {
                        @Override
                        public void onValue(Object value, String message) {
                            // Only Integer error values are handled, and a non-Integer value leads
                            // to neither proceed nor reportError.
                            if (value instanceof Integer) {
                                int statusCode = (Integer) value;
                                // Missing stored credentials are treated as a prompt rather than
                                // an error: the login screen is shown and nothing is reported.
                                if (statusCode == LoginComponent.ABORT_NO_CREDENTIALS_STORED)
                                    getFlowController().showLoginScreen();
                                else {
                                    StringResolver translator = ((GameContext) getGameContext()).getPrimaryRequests();
                                    // A connection error is reported as is; any other code is
                                    // reported as LOGIN.
                                    int reportAs = statusCode != NetworkCallContext.CONNECTION_ERROR ? StartupSequenceStates.LOGIN : NetworkCallContext.CONNECTION_ERROR;
                                    // A null message is replaced by the translation of the status
                                    // code for this class, and a given message is kept as is.
                                    message = message == null ? translator.translate(statusCode, StartupSequenceStateLogin.class) : message;
                                    reportError(reportAs, message);
                                }
                            }
                        }
                    })
                    .start();
        }

    }
}
