/*
 * Runs the app's startup as a SimpleStateMachine whose states are the startup steps. Each step is
 * registered under an id from StartupSequenceStates and gets this sequence as its owner. The
 * constructor only registers states and enters none. The restart and resume methods enter one
 * state directly, and handleEvent passes messages to the machine. Steps report back through the
 * AbortableEventListener methods, which forward to the app listener under ACTION_STARTUP_SEQUENCE,
 * and through reportError and setStatusText, which go to the error callback; after release, these
 * forwarding calls do nothing.
 */
package unnamed;

import com.ixledor.gta.app.states.startupsequence.StartupSequenceStateCheckMaintenance;
import com.ixledor.gta.app.states.startupsequence.StartupSequenceStateConfigureUpdate;
import com.ixledor.gta.app.states.startupsequence.StartupSequenceStateDownloadGameIcons;
import com.ixledor.gta.app.states.startupsequence.StartupSequenceStateDownloadThemeAssets;
import com.ixledor.gta.app.states.startupsequence.StartupSequenceStateFetchAppNews;
import com.ixledor.gta.app.states.startupsequence.StartupSequenceStateFetchDailyBonus;
import com.ixledor.gta.app.states.startupsequence.StartupSequenceStateFetchGameIconDownloadSize;
import com.ixledor.gta.app.states.startupsequence.StartupSequenceStateFetchGameList;
import com.ixledor.gta.app.states.startupsequence.StartupSequenceStateFetchGeoIP;
import com.ixledor.gta.app.states.startupsequence.StartupSequenceStateFetchJackpotSlots;
import com.ixledor.gta.app.states.startupsequence.StartupSequenceStateFetchLastPlayedGames;
import com.ixledor.gta.app.states.startupsequence.StartupSequenceStateFetchPromotions;
import com.ixledor.gta.app.states.startupsequence.StartupSequenceStateFetchSettings;
import com.ixledor.gta.app.states.startupsequence.StartupSequenceStateFetchTimedBonus;
import com.ixledor.gta.app.states.startupsequence.StartupSequenceStateInitDownloader;
import com.ixledor.gta.app.states.startupsequence.StartupSequenceStateLogin;
import com.ixledor.gta.app.states.startupsequence.StartupSequenceStateResumePurchase;
import com.ixledor.gta.app.states.startupsequence.StartupSequenceStateUnfinishedSession;
import com.ixledor.gta.app.states.startupsequence.StartupSequenceStateWaitForDeviceAlias;

public class StartupSequence implements AbortableEventListener {

    /**
     * Every completion and error of the sequence is forwarded under this action id, whatever
     * action the step reported.
     */
    public static final int ACTION_STARTUP_SEQUENCE = IdGenerator.nextId();

    /**
     * The machine is typed on the controller, which is handed to it as its context.
     */
    private final SimpleStateMachine<AppMvcController> stateMachine;
    /**
     * Receives the whole sequence's completion and errors. It is not final because release clears
     * it.
     */
    private AbortableEventListener listener;
    private ErrorCallback errorCallback;
    /**
     * Kept for showLoginScreen, which fetches user data before re-entering the login step.
     */
    private final LoginComponent loginComponent;

    public interface ErrorCallback {
        void onError(String msg);
    }

    /**
     * Each state object gets this sequence as its first argument, so steps call back into it to
     * restart other steps or to report. The remaining parameters are handed only to the states
     * that use them.
     */
    public StartupSequence(
        AppMvcController context,
        LobbyNavigator mainLobby,
        AbortableEventListener applistener,
        AppStateModel appstate,
        UserProfile playerinfo,
        LoginComponent login,
        UserFunController userfun,
        TimedBonusComponent timedbonus,
        LocaleProvider localesComponent,
        ErrorCallback errorCallback,
        GameDataProvider dataProvider,
        CoinShopComponent coinshopProvider,
        PromotionComponent promoProvider,
        GameListComponent gamelistProvider) {

        // Creating state machine and initializing states

        stateMachine = new SimpleStateMachine<>(context);
        listener = applistener;
        loginComponent = login;



        // configure update
        stateMachine.addState(StartupSequenceStates.CONFIGURE_UPDATE, new StartupSequenceStateConfigureUpdate(this, context, mainLobby));

        // wait for deviceAlias
        stateMachine.addState(StartupSequenceStates.WAIT_FOR_DEVICE_ALIAS, new StartupSequenceStateWaitForDeviceAlias(this, context, localesComponent));

        // geoip
        stateMachine.addState(StartupSequenceStates.FETCH_GEO_IP, new StartupSequenceStateFetchGeoIP(this, context, playerinfo));

        // settings
        stateMachine.addState(StartupSequenceStates.FETCH_SETTINGS, new StartupSequenceStateFetchSettings(this, context, mainLobby));

        // check maintenance
        stateMachine.addState(StartupSequenceStates.CHECK_MAINTENANCE, new StartupSequenceStateCheckMaintenance(this, context));

        // theme downloader
        stateMachine.addState(StartupSequenceStates.DOWNLOAD_THEME_ASSETS, new StartupSequenceStateDownloadThemeAssets(this, context));

        // This state and UNFINISHED_SESSION get values read from mainLobby while the constructor
        // runs: the platform here, the mode group there.
        stateMachine.addState(StartupSequenceStates.FETCH_APP_NEWS, new StartupSequenceStateFetchAppNews(this, context, mainLobby.isMuted().getPlatform()));

        stateMachine.addState(StartupSequenceStates.INIT_DOWNLOADER, new StartupSequenceStateInitDownloader(this, context));

        // lobby game list fetching
        stateMachine.addState(StartupSequenceStates.FETCH_GAME_LIST, new StartupSequenceStateFetchGameList(this, context, gamelistProvider));

        // login
        stateMachine.addState(StartupSequenceStates.LOGIN, new StartupSequenceStateLogin(this, context, login, playerinfo));

        // last played games fetching
        stateMachine.addState(StartupSequenceStates.FETCH_LAST_PLAYED_GAMES, new StartupSequenceStateFetchLastPlayedGames(this, context, playerinfo));

        // promotions
        stateMachine.addState(StartupSequenceStates.FETCH_PROMOTIONS, new StartupSequenceStateFetchPromotions(this, context));

        // daily bonus fetching
        stateMachine.addState(StartupSequenceStates.FETCH_DAILYBONUS, new StartupSequenceStateFetchDailyBonus(this, context, userfun));

        // resuming of open inappbilling transactions
        stateMachine.addState(StartupSequenceStates.RESUME_PURCHASE, new StartupSequenceStateResumePurchase(this, context, dataProvider, coinshopProvider, appstate));

        // timed bonus
        stateMachine.addState(StartupSequenceStates.FETCH_TIMED_BONUS, new StartupSequenceStateFetchTimedBonus(this, context, timedbonus));

        // jackpots, uses the filter state of the game list
        stateMachine.addState(StartupSequenceStates.FETCH_JACKPOTSLOTS, new StartupSequenceStateFetchJackpotSlots(this, context, playerinfo, gamelistProvider.getFilterState()));

        // game icons size
        stateMachine.addState(StartupSequenceStates.FETCH_GAME_ICON_DOWNLOAD_SIZE, new StartupSequenceStateFetchGameIconDownloadSize(this, context));

        // game icons downloader
        stateMachine.addState(StartupSequenceStates.DOWNLOAD_GAME_ICONS, new StartupSequenceStateDownloadGameIcons(this, context));

        // unfinished game session check
        stateMachine.addState(StartupSequenceStates.UNFINISHED_SESSION, new StartupSequenceStateUnfinishedSession(this, context, mainLobby.isMuted().getModeGroup(), appstate));

        this.errorCallback = errorCallback;
    }


    /**
     * Re-enters the update configuration step with no data. The restart methods below follow the
     * same pattern and differ only in the step they enter.
     */
    public void restartConfigureUpdate() {
        stateMachine.enterState(StartupSequenceStates.CONFIGURE_UPDATE, null);
    }

    public void restartFetchPromotions() {
        stateMachine.enterState(StartupSequenceStates.FETCH_PROMOTIONS, null);
    }

    public void restartGameIconDownloadSize() {
        stateMachine.enterState(StartupSequenceStates.FETCH_GAME_ICON_DOWNLOAD_SIZE, null);
    }

    /**
     * Unlike the restart methods, this passes the caller's data on to the icon download step
     * instead of null.
     */
    public void resumeDownloadGameIcons(Object data) {
        stateMachine.enterState(StartupSequenceStates.DOWNLOAD_GAME_ICONS, data);
    }

    public void restartLogin() {
        stateMachine.enterState(StartupSequenceStates.LOGIN, null);
    }

    /**
     * Without stored credentials the login step sends the user to the welcome screen, pushed over
     * the startup screen, and fetches the user's data as after a logout (the consents, with the
     * policy update they call for); then the login step runs again. A failure there is reported
     * as a LOGIN error.
     */
    public void showLoginScreen() {
        ResultTask.unwrap(loginComponent.fetchUserData(false))
                .setSuccessHandler(new ValueConsumer<Object>() {
                    @Override
                    public void accept(Object ignored) {
                        // The login step is entered again only after the user data fetch succeeds.
                        restartLogin();
                    }
                })
                .setErrorHandler(new ValueCallback() {
                    @Override
                    public void onValue(Object value, String message) {
                        // The LOGIN state id is passed as the status, so the listener can tell
                        // which step failed.
                        StartupSequence.this.onError(ACTION_STARTUP_SEQUENCE, StartupSequenceStates.LOGIN, message);
                    }
                })
                .start();
    }

    /**
     * The step's action and data are dropped; the listener always gets ACTION_STARTUP_SEQUENCE and
     * null.
     */
    @Override
    public void onComplete(int action, Object data) {
        if (listener != null) {
            listener.onComplete(ACTION_STARTUP_SEQUENCE, null);
        }
    }

    /**
     * Status and message pass through unchanged; only the action is replaced.
     */
    @Override
    public void onError(int action, int status, String msg) {
        if (listener != null) {
            listener.onError(ACTION_STARTUP_SEQUENCE, status, msg);
        }
    }

    /**
     * Does nothing when no callback was given or after release.
     */
    public void reportError(final String msg) {
        if (errorCallback != null) {
            errorCallback.onError(msg);
        }
    }

    /** The steps' progress text goes the way of {@link #reportError(String)}, to the error callback. */
    public void setStatusText(final String text) {
        reportError(text);
    }

    /**
     * Same effect as onComplete, but takes no arguments.
     */
    public void finishSequence() {
        if (listener != null) {
            listener.onComplete(ACTION_STARTUP_SEQUENCE, null);
        }
    }

    // Releases the listener and the error callback references.
    public void release() {
        // After this, onComplete, onError, finishSequence, reportError and setStatusText do
        // nothing. The state machine and login component are kept.
        listener = null;
        errorCallback = null;
    }

    /**
     * The state machine decides which state handles the message.
     */
    public void handleEvent(StateMessage message) {
        stateMachine.dispatch(message);
    }
}
