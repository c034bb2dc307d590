/*
 * Drives the lobby startup sequence behind an intro animation. On first entry it initialises the
 * navigator's startup sequence and starts its configure-update step. While the intro plays its
 * first range, results from the sequence are only recorded in fields; they are acted on once that
 * range completes. runStartupSequence is the single decision point. It shows an error box,
 * restarts steps that are not ready or that failed, starts coin consumption and a reconnect when
 * needed, and finally either completes startup or first asks for the bonus type and may open the
 * daily bonus once. Broadcast messages mark an overlay as open and defer the sequence until the
 * matching signal arrives.
 */
package com.ixledor.gta.app.states;

import com.rennonex.app.mvc.components.states.BusyComponentState;

import unnamed.AppCheats;
import unnamed.AppMvcController;
import unnamed.BonusUtils;
import unnamed.BooleanValue;
import unnamed.BroadcastMessage;
import unnamed.BroadcastSignal;
import unnamed.CancelableTask;
import unnamed.CoinShopComponent;
import unnamed.CoinpackFlow;
import unnamed.ControllerFacade;
import unnamed.DailyBonusModel;
import unnamed.DownloadEventDispatcher;
import unnamed.GameListComponent;
import unnamed.IdGenerator;
import unnamed.ItemHolder;
import unnamed.LobbyNavigator;
import unnamed.LoginComponent;
import unnamed.StateMessage;
import unnamed.MessageBoxService;
import unnamed.ResultCallback;
import unnamed.StartupSequence;
import unnamed.StartupSequenceStates;
import unnamed.TimelinePlayer;
import unnamed.UserComponent;
import unnamed.UserProfile;
import unnamed.UserSocketManager;
import unnamed.ValueCallback;
import unnamed.ValueConsumer;
import unnamed.ViewStateContainer;
import unnamed.Animatable;
import unnamed.Animation;
import unnamed.AnimationListener;
import unnamed.AbortableEventListener;

/**
 * This state is used to drive the application's startup sequence.
 */
public class StatePrepareLobby extends BusyComponentState<LobbyNavigator, AppMvcController> implements AbortableEventListener {
    public static final int LABEL_PROGRESS = IdGenerator.nextId();

    /**
     * Last error text from the sequence. While it is non-null, runStartupSequence shows the error
     * box instead of continuing.
     */
    private String errorMessage;
    /**
     * Failing step code. It is compared with StartupSequenceStates values to pick which step to
     * resume, and is reset to 0 once that step is handled.
     */
    private int errorCode;
    /**
     * Set after checkRestart opens the daily bonus. Later passes then complete startup instead of
     * opening it again.
     */
    private boolean restartRequested;

    /**
     * True from onPostCreateView until onAnimationFinished. While set, onComplete and onError only
     * record their result, and busy changes are dropped.
     */
    private boolean animating;
    private AnimationHandler animationHandler;

    /**
     * Set when the sequence reports completion or an error, so that onAnimationFinished knows to
     * run it. It is cleared by completeStartup or when a reconnect is started.
     */
    private boolean startupPending;
    private boolean overlayActive;
    /**
     * Set when the decision is reached while an overlay is open. handleEvent runs the sequence
     * once when the closing BroadcastSignal arrives.
     */
    private boolean pendingStartup;

    private LoginComponent lobbyTask;
    private UserProfile             gameStateHolder;

    public StatePrepareLobby(int key, int parentKey, AppMvcController controller, boolean viewOnly, LobbyNavigator navigator, LoginComponent lobbyTask) {
        super(key, parentKey, controller, viewOnly, navigator);
        this.lobbyTask = lobbyTask;
        this.gameStateHolder = navigator.getTimeline();
        this.addChild(new UserSocketManager(this, gameStateHolder, false));
    }

    @Override
    public void addView(ControllerFacade view) {
        super.addView(view);

        view.setPageTitle(LABEL_PROGRESS, getString("loc_splash_initializing"));
    }

    private void runStartupSequence ()
    {
        final StartupSequence prepareTask = this.getNavigator().getPrepareLobbyTask();

        // The checks run in a fixed order: stored error, then settings readiness, then download
        // dispatcher readiness, then resuming a failed icon step, and only then the completion
        // logic.
        if (this.errorMessage != null)
        {
            // This variant has no retry button and no callback, so the error box is the end of the
            // sequence.
            if (this.gameStateHolder.isUnavailableForLegalReasons())
            {
                MessageBoxService.builder()
                        .message(this.errorMessage)
                        .title(this.getString("loc_error"))
                        .show();
            }
            else
            {
                MessageBoxService.builder()
                        .message(this.errorMessage)
                        .title(this.getString("loc_error"))
                        .addButton(this.getString("loc_button_retry").toUpperCase(), 0)
                        .setCallback(new ResultCallback()
                        {
                            @Override
                            public void onResult(int button)
                            {
                                if (button == 0) {
                                    // A logged-out login failure whose text equals the localized
                                    // string for 503 restarts only the login step and clears
                                    // errorCode. Any other error clears just the message and
                                    // re-runs this method, so a failed icon step keeps its code
                                    // and is resumed below.
                                    if (!StatePrepareLobby.this.getContext().getNrgsClient().isLoggedIn() && StatePrepareLobby.this.errorCode == StartupSequenceStates.LOGIN && StatePrepareLobby.this.errorMessage.equals(StatePrepareLobby.this.lobbyTask.getNavigator().getString(503, null))) {
                                        StatePrepareLobby.this.errorMessage = null;
                                        StatePrepareLobby.this.errorCode = 0;
                                        prepareTask.restartLogin();
                                    } else {
                                        StatePrepareLobby.this.errorMessage = null;
                                        StatePrepareLobby.this.runStartupSequence();
                                    }
                                }
                            }
                        })
                        .show();
            }
        }
        else if (!this.isLobbyReady())
        {
            // User settings are not ready yet, so the sequence restarts from the configure-update
            // step.
            prepareTask.restartConfigureUpdate();
        }
        else
        {
            DownloadEventDispatcher dispatcher = ((GameListComponent) this.getComponent(GameListComponent.COMPONENT_KEY)).getDownloadDispatcher();
            if (!dispatcher.isReady())
            {
                // The dispatcher's handler is refreshed before the configure-update step is
                // restarted.
                dispatcher.refreshHandler();
                prepareTask.restartConfigureUpdate();
            }
            else
            {
                // A failure in the icon-size or icon-download step resumes just that step.
                // errorCode is cleared first, so the next pass goes on to completion.
                if (errorCode == StartupSequenceStates.FETCH_GAME_ICON_DOWNLOAD_SIZE)
                {
                    errorCode = 0;
                    prepareTask.restartGameIconDownloadSize();
                    return;
                }

                if (errorCode == StartupSequenceStates.DOWNLOAD_GAME_ICONS)
                {
                    errorCode = 0;
                    prepareTask.resumeDownloadGameIcons(true);
                    return;
                }

                CoinShopComponent coinShop = (CoinShopComponent) this.getComponent(CoinShopComponent.COMPONENT_KEY);
                // Without a valid bonus in the inventory, coin consumption is started and not
                // waited for.
                if (!coinShop.getModel3().getInventory().hasValidBonus())
                {
                    CoinpackFlow.consumeCoins(this.getContext().getNrgsClient(), coinShop).start();
                }

                // reconnect NRGS by fetching user data
                if (!this.getContext().getNrgsClient().isLoggedIn())
                {
                    // On success the sequence restarts at fetching promotions. startupPending is
                    // cleared so that the end of the animation does not start another pass
                    // meanwhile.
                    this.lobbyTask.fetchUserData(false).setSuccessHandler(new ValueConsumer<Object>()
                    {
                        @Override
                        public void accept(Object value)
                        {
                            StatePrepareLobby.this.getNavigator().getPrepareLobbyTask().restartFetchPromotions();
                        }
                    }).start();

                    this.startupPending = false;
                }
                else if (this.isLobbyReady() && !this.overlayActive)
                {
                    final boolean needsBonusCheck;
                    {
                        AppCheats cheats = this.getContext().getPlatformSettings();
                        // Platform settings can force the bonus check; null settings count as not
                        // forced.
                        needsBonusCheck = (cheats!=null && cheats.isShowDailyBonus());
                    }

                    final DailyBonusModel notifier = this.getNavigator().getNotifier();
                    // Example: not forced and no picked value, so startup completes now. Picked
                    // value but restartRequested already set, also completes now. Otherwise the
                    // bonus type is requested first.
                    if (!needsBonusCheck && (!notifier.hasPickedValue() || this.restartRequested))
                    {
                        this.completeStartup();
                    }
                    else
                    {
                        BonusUtils.requestBonusType(this.getContext(), null, true, null)
                            .setFinalizer(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    // If a welcome bonus is present, startup completes directly.
                                    // Otherwise, and also on error, checkRestart decides whether
                                    // to show the daily bonus.
                                    if(BonusUtils.hasWelcomeBonus(StatePrepareLobby.this.getContext())) {
                                        StatePrepareLobby.this.completeStartup();
                                    }
                                    else {
                                        StatePrepareLobby.this.checkRestart();
                                    }

                                }
                            })
                            .setErrorHandler(new ValueCallback()
                            {
                                @Override
                                public void onValue(Object value, String statusMessage)
                                {
                                    StatePrepareLobby.this.checkRestart();
                                }
                            })
                            .start();
                    }
                }
                else
                {
                    // run the sequence again once the overlay has been closed
                    this.pendingStartup = true;
                }
            }
        }
    }

    /**
     * Checks if a daily bonus is being picked and shows it,
     * otherwise invokes {@link #completeStartup()}.
     */
    private void checkRestart()
    {
        final DailyBonusModel notifier = this.getNavigator().getNotifier();
        // Opens the daily bonus at most once: only when a value is picked, it is not in progress,
        // and it was not opened before. Coming back from DAILY_BONUS runs the sequence again, and
        // it then completes.
        if (notifier.hasPickedValue() && !notifier.isInProgress() && !this.restartRequested)
        {
            this.getNavigator().openDailyBonus();
            this.restartRequested = true;
        }
        else
        {
            this.completeStartup();
        }
    }

    private boolean isLobbyReady()
    {
        // Lobby readiness is the readiness of the user settings.
        return (this.getContext().getUserSettings().isReady());
    }

    /**
     * Completes the startup sequence.
     */
    private void completeStartup()
    {
        this.getNavigator().onGameReady();
        // Cleared so that a later onAnimationFinished does not run the sequence again.
        this.startupPending = false;
    }

    @Override
    public void onComplete(int targetKey, Object arg)
    {
        // Only the startup-sequence action is handled; other target keys are ignored.
        if (targetKey == StartupSequence.ACTION_STARTUP_SEQUENCE)
        {
            this.startupPending = true;
            // During the intro the run is deferred to onAnimationFinished.
            if (!this.animating)
                this.runStartupSequence();
        }
    }

    @Override
    public void onError(int targetKey, int errorCode, String errorMsg)
    {
        if (targetKey == StartupSequence.ACTION_STARTUP_SEQUENCE)
        {
            // Stored before the run so that runStartupSequence shows the box and the retry can
            // choose the step.
            this.errorCode = errorCode;
            this.errorMessage = errorMsg;
            this.startupPending = true;
            if (!this.animating)
                this.runStartupSequence();
        }
    }

    @Override
    public void onEnter2(int sourceKey, Object arg)
    {
        super.onEnter2(sourceKey, arg);
        // Only for sourceKey -1: the progress label default is switched off, the sequence is
        // initialised with a callback that publishes its error text into the label, and
        // configure-update is started.
        if (sourceKey == -1)
        {
            ViewStateContainer<AppMvcController> viewState = this.getViewState();
            viewState.getViewContainer().setDefault(LABEL_PROGRESS, false);

            LobbyNavigator navigator = this.getNavigator();
            navigator.initPrepareLobby(new StartupSequence.ErrorCallback()
            {
                @Override
                public void onError(String errorMsg)
                {
                    ViewStateContainer<AppMvcController> viewState = StatePrepareLobby.this.getViewState();
                    // The view state or its container may be missing when the callback fires; in
                    // that case the publish is skipped.
                    if (viewState != null && viewState.getViewContainer() != null)
                        viewState.getViewContainer().publish(LABEL_PROGRESS, errorMsg);
                }
            });
            navigator.getPrepareLobbyTask().restartConfigureUpdate();
        }
    }

    @Override
    public void onPostCreateView(int sourceKey, Object arg)
    {
        super.onPostCreateView(sourceKey, arg);

        // Set before looking for the intro player. Only onAnimationFinished clears it.
        this.animating = true;

        // wait for the first animation range before continuing the sequence
        ControllerFacade baseView = this.getViewState().getView();
        if (baseView instanceof ItemHolder)
        {
            Animation animation = ((Animatable) ((ItemHolder)baseView).getItem()).getActiveAnimation();
            if (animation instanceof TimelinePlayer)
            {
                // The handler calls onAnimationFinished through a CancelableTask owned by this
                // state when the first range completes.
                this.animationHandler = new AnimationHandler((TimelinePlayer)animation, new CancelableTask(this, new Runnable()
                {
                    @Override
                    public void run()
                    {
                        StatePrepareLobby.this.onAnimationFinished();
                    }
                }));
                this.animationHandler.start();
            }
        }
    }

    @Override
    public void onResume2(int sourceKey, Object arg)
    {
        super.onResume2(sourceKey, arg);

        // The intro's finish callback belongs to this state, so a screen pushed over it before the
        // intro ended (the welcome screen at login) dropped it; back here it is armed again.
        if (this.animating && this.animationHandler != null && this.animationHandler.animation != null)
        {
            TimelinePlayer intro = this.animationHandler.animation;
            // The old handler is stopped before a new one is built on the same player, so only one
            // listener stays attached.
            this.animationHandler.stop();
            this.animationHandler = new AnimationHandler(intro, new CancelableTask(this, new Runnable()
            {
                @Override
                public void run()
                {
                    StatePrepareLobby.this.onAnimationFinished();
                }
            }));
            this.animationHandler.start();
        }

        // Returning from the app update or the daily bonus re-runs the decision with the current
        // fields.
        if (sourceKey == LobbyNavigator.StateKeys.UPDATE_APP || sourceKey == LobbyNavigator.StateKeys.DAILY_BONUS)
            this.runStartupSequence();

        if (sourceKey == LobbyNavigator.StateKeys.ICON_DOWNLOAD_CONFIRMATION && arg instanceof Boolean)
        {
            // The Boolean result of the confirmation screen decides how the icon download resumes.
            this.getNavigator().getPrepareLobbyTask().resumeDownloadGameIcons(BooleanValue.of((boolean)arg));
        }
    }

    private void onAnimationFinished()
    {
        // Cleared first so that busy changes are honoured again. A pending result is then run, and
        // after that the label default is turned back on.
        this.animating = false;
        if (this.startupPending)
            this.runStartupSequence();
        ViewStateContainer<AppMvcController> viewState = this.getViewState();
        viewState.getViewContainer().setDefault(LABEL_PROGRESS, true);
    }

    @Override
    public void onExit(int targetKey)
    {
        super.onExit(targetKey);
        ((UserComponent)this.getComponent(UserComponent.COMPONENT_KEY)).getModelsProvider().getProfile().refresh();

        // Stopping detaches the listener and drops the callback, so late animation events do
        // nothing.
        if (this.animationHandler != null) {
            this.animationHandler.stop();
        }
    }

    @Override
    public void onRemove(int targetKey)
    {
        super.onRemove(targetKey);

        this.getNavigator().getInput();
    }

    @Override
    public void onPause(int targetKey) {
        super.onPause(targetKey);
        // Busy is cleared on pause; while animating this request is dropped by setBusy.
        setBusy(false);
    }

    @Override
    public void setBusyFor(Object key, boolean busy) {
        // While animating, busy requests are discarded, not queued.
        if (this.animating) return;
        super.setBusyFor(key, busy);
    }

    @Override
    public synchronized void setBusy(boolean value) {
        if (this.animating) return;
        super.setBusy(value);
    }

    @Override
    public void handleEvent(StateMessage event) {
        super.handleEvent(event);
        // A BroadcastMessage marks an overlay as open. A BroadcastSignal closes it and runs a
        // deferred sequence once. Both events are consumed.
        if(event instanceof BroadcastMessage) {
            event.consume();
            overlayActive = true;
        }
        if(event instanceof BroadcastSignal) {
            overlayActive = false;
            event.consume();
            if(pendingStartup) {
                pendingStartup = false;
                runStartupSequence();
            }
        }
    }

    /**
     * Plays range 0–29 without the flag. On each range-complete event it switches to range 29–97
     * with the flag set and runs the completion callback.
     */
    static class AnimationHandler implements AnimationListener
    {
        private Runnable completionCallback;
        private TimelinePlayer animation;

        AnimationHandler(TimelinePlayer animation, Runnable completionCallback)
        {
            this.animation = animation;
            this.completionCallback = completionCallback;
        }

        void start()
        {
            if (this.animation != null)
            {
                this.animation.addListener(this);
                this.animation.playRange(0, 29, false);
                animation.resume();
            }
        }

        void stop()
        {
            if (this.animation != null)
            {
                this.animation.removeListener(this);
            }
            // With animation null, onStep ignores later events and a repeated stop only clears
            // fields.
            this.animation = null;
            this.completionCallback = null;
        }

        @Override
        public void onStep(int alias)
        {
            // Only range-complete events are acted on, and only while the handler has not been
            // stopped.
            if (this.animation != null && alias == TimelinePlayer.ANIM_EVENT_RANGE_COMPLETE)
            {
                this.animation.playRange(29, 97, true);

                if (this.completionCallback != null)
                {
                    this.completionCallback.run();
                }
            }
        }

        @Override
        public void onFinished()
        {

        }
    }
}
