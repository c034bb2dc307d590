/*
 * Runs the debug overlay of a lobby state: its visibility follows the cheats' show flag, and it
 * lists the latest event-bus messages, newest first. It also shows two labels read from the user
 * settings and cheats. Changes to the observed keys arrive in collectDependencies, which
 * republishes the overlay flag or the start-game label.
 */
package unnamed;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Set;

public class DebugInfoController extends ViewStateContainer<AppMvcController> implements
        DependencyCollector, ValueObserver {

    /** Value is a boolean */
    public static final String PROPERTY_SHOW_DEBUG_OVERLAY = "showDebugOverlay";

    public static final int LIST_SOCKET_MESSAGES = IdGenerator.nextId();
    public static final int LABEL_AB_TEST_SHOW_REGISTER_BUTTON = IdGenerator.nextId();
    public static final int LABEL_AB_TEST_START_GAME_IN_MAIN_ACTIVITY = IdGenerator.nextId();

    /**
     * Cap on the socket message list; older entries are dropped from the end.
     */
    private static final int MAX_LIST_ITEMS = 10;

    private AppCheats debugSettings;
    /**
     * Both must be non-null before onInTransitionComplete, addSocketMessage or updateStartGameLabel run.
     */
    private Deque<String> socketMessages;

    /**
     * Passes null as the state and leaves both fields unset.
     */
    protected DebugInfoController() {
        super(null);
    }

    /**
     * The overlay of a lobby state (view DEBUG_OVERLAY): it follows the cheats' and the config's keys and lists the
     * messages of the app's event bus while the state is entered.
     */
    public DebugInfoController(StateBase state) {
        super(state, LobbyNavigator.ComponentKeys.DEBUG_OVERLAY);
        debugSettings = getContext().getPlatformSettings();
        socketMessages = new ArrayDeque<String>();
        debugSettings.addObserver(this, PROPERTY_SHOW_DEBUG_OVERLAY);
        debugSettings.addObserver(this, "gameLaunchMode");
        getContext().getUserSettings().addObserver(this, "show_game_in_main_activity");
        // Bus messages reach onChanged through a subscription attached to an EnterLeave lifecycle
        // dispatcher.
        DispatcherFactory.createLifecycleDispatcher(this, DispatcherFactory.LifecycleEvent.EnterLeave).attach(new ObservableSubscription<>(getContext().getEventBus(), this));
    }

    @Override
    public void onChanged(Object message) {
        // Any non-Availability bus value throws ClassCastException here.
        addSocketMessage((Availability) message);
    }

    @Override
    public void initialize() {
        super.initialize();

        ControllerFacade facade = getView();

        facade.setFlagWithLabel(LIST_SOCKET_MESSAGES, false, "Socket Messages");
        facade.setPageTitle(LABEL_AB_TEST_START_GAME_IN_MAIN_ACTIVITY, "");
        facade.setPageTitle(LABEL_AB_TEST_SHOW_REGISTER_BUTTON, "Show register button: " + getContext().getUserSettings().isShowRegisterButton());

        updateStartGameLabel();
    }

    @Override
    public void onInTransitionComplete(int prevStateId, Object arg) {
        super.onInTransitionComplete(prevStateId, arg);
        // The overlay flag is pushed again after every in-transition, because observer updates
        // only cover later changes.
        getView().putOption(PROPERTY_SHOW_DEBUG_OVERLAY, debugSettings.isShowDebugOverlay());
    }

    /**
     * The newest message goes first; with ten entries already present, an eleventh pushes out the
     * oldest. The whole deque is copied to the list each time.
     */
    public synchronized void addSocketMessage(Availability message) {
        socketMessages.addFirst(message.toString());
        if (socketMessages.size() > MAX_LIST_ITEMS) {
            socketMessages.removeLast();
        }

        getLists().setValues(LIST_SOCKET_MESSAGES, socketMessages.toArray(new String[0]));
    }

    @Override
    public void collectDependencies(DataModel model, Set<String> keys) {
        if (model instanceof AppCheats) {
            if (keys.contains(PROPERTY_SHOW_DEBUG_OVERLAY)) {
                getView().putOption(PROPERTY_SHOW_DEBUG_OVERLAY, debugSettings.isShowDebugOverlay());
            }
        }

        // Either key can change the start-game label, because it reads both the user settings and
        // the cheats.
        if ((model instanceof AppConfig && keys.contains("show_game_in_main_activity")) ||
                (model instanceof AppCheats && keys.contains("gameLaunchMode"))) {
            updateStartGameLabel();
        }
    }

    private void updateStartGameLabel() {
        getPublisher().publish(LABEL_AB_TEST_START_GAME_IN_MAIN_ACTIVITY, "Game in main activity: " +
                AdvantageHelper.isAdvantageEnabled(getContext().getUserSettings(), debugSettings));
    }
}
