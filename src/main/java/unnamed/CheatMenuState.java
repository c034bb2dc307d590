/*
 * Builds a cheat overlay with two buttons and two warning labels, all driven by the AppCheats
 * settings object. initialize fetches that object and creates the widgets with the labels hidden.
 * Each completed in-transition syncs visibility from the current flags and subscribes to four
 * properties, which onRemove unsubscribes again. Later changes arrive through collectDependencies,
 * state messages set view properties through onEvent, and a click on the app cheats button
 * navigates to the cheats screen. cheatManager is shared by these callbacks and is checked for
 * null before most uses.
 */
package unnamed;

import com.ixledor.gta.app.states.game.StateGameBase;

import java.util.Set;

public class CheatMenuState extends ComponentWidget<LobbyNavigator, AppMvcController> implements DependencyCollector, ValueListener, StateMessageListener {

    /**
     * Message whose visible flag onEvent copies into the view's app-cheats visibility property.
     */
    public static class CheatsVisibilityEvent extends StateMessage {
        public boolean visible;
    }

    public static final String PROPERTY_APP_CHEATS_VISIBILITY = "property_app_cheats_visibility";
    public static final int BUTTON_APP_CHEATS = IdGenerator.nextId();
	private static final String TEXT_WARNING_CHEATED_RESPONSES = "";
	public static final int LABEL_CHEATED_RESPONSES = IdGenerator.nextId();
	private static final String TEXT_WARNING_FAILING_WEBSOCKET = "";
	public static final int LABEL_FAILING_WEBSOCKET = IdGenerator.nextId();
    public static final int BUTTON_GAME_CHEATS = IdGenerator.nextId();

    @Override
    public void initialize() {
        super.initialize();
        // Must run before onInTransitionComplete, which reads this to set visibility and add
        // observers. A null result leaves the labels and the game button hidden and adds no
        // observers.
        cheatManager = getApp().getPlatformSettings();
        view.addButton(BUTTON_APP_CHEATS, "APP CHEATS", "App Cheats");
        view.addButton(BUTTON_GAME_CHEATS, "GAME CHEATS", "Game Cheats");
		view.addLabel(LABEL_FAILING_WEBSOCKET, TEXT_WARNING_FAILING_WEBSOCKET);
		view.addLabel(LABEL_CHEATED_RESPONSES, TEXT_WARNING_CHEATED_RESPONSES);
        // Labels start hidden; onInTransitionComplete shows them from the current cheat flags.
        getLabels().setVisible(LABEL_FAILING_WEBSOCKET, false);
        getLabels().setVisible(LABEL_CHEATED_RESPONSES, false);
        // Clicks come back through onValueChanged.
        getButtons().addClickListener(this);
        getState().getViewFactory().register(this);
    }

    public static class ParentSizeChangedEvent extends StateMessage {
        private ParentSizeChangedEvent() {}
    }
    public static final String PROPERTY_PARENT_SIZE_CHANGED = "property_parent_size_changed";

    @Override
    public void onInTransitionComplete(int transaction, Object pushData) {
        super.onInTransitionComplete(transaction, pushData);

        // Clears the parent-size flag each time the overlay finishes entering; a later
        // ParentSizeChangedEvent sets it to true.
        getView().setProperty(PROPERTY_PARENT_SIZE_CHANGED, null);

		getLabels().setVisible(LABEL_CHEATED_RESPONSES, cheatManager != null && cheatManager.isMockingNetworkResponses());
		getLabels().setVisible(LABEL_FAILING_WEBSOCKET, cheatManager != null && cheatManager.isFailMobilecoreWebsocket());

        // The game cheats button needs all three conditions: a game state, a cheat manager, and
        // its cheatButtonVisible flag. In any other state it stays hidden.
        getButtons().setVisible(BUTTON_GAME_CHEATS, getState() instanceof StateGameBase && cheatManager != null && cheatManager.isCheatButtonVisible());

        // Subscribes to the same four property names that onRemove unsubscribes and
        // collectDependencies checks, so renaming one means changing all three places.
        if (cheatManager != null) {
            cheatManager.addObserver(this, "cheatMockedNetworkResponses");
            cheatManager.addObserver(this, "cheatButtonVisible");
            cheatManager.addObserver(this, "showCheatButtons");
			cheatManager.addObserver(this, "failMobilecoreWebsocket");
        }
    }


    @Override
    public void onRemove(int transaction) {
        super.onRemove(transaction);


        if (cheatManager != null) {
            cheatManager.removeObserver(this, "cheatMockedNetworkResponses");
            cheatManager.removeObserver(this, "cheatButtonVisible");
            cheatManager.removeObserver(this, "showCheatButtons");
			cheatManager.removeObserver(this, "failMobilecoreWebsocket");
        }
    }

    @Override
    public void onEvent(StateMessage message) {
        // Only these two message types change the view; any other message is ignored.
        if (message instanceof CheatsVisibilityEvent) {
            getView().setProperty(PROPERTY_APP_CHEATS_VISIBILITY, ((CheatsVisibilityEvent) message).visible);
        } else if (message instanceof ParentSizeChangedEvent) {
            getView().setProperty(PROPERTY_PARENT_SIZE_CHANGED, true);
        }
    }

    private AppCheats cheatManager;

    @Override
    public void collectDependencies(DataModel dataModel, Set<String> properties) {
        // Handles only AppCheats changes, and each named property updates just its own widget.
        // When several names arrive in one set, all of them are applied in this order.
        if (dataModel instanceof AppCheats) {
            if (properties.contains("cheatMockedNetworkResponses")) {
				getLabels().setVisible(LABEL_CHEATED_RESPONSES, ((AppCheats)dataModel).isMockingNetworkResponses());
            }

			if (properties.contains("failMobilecoreWebsocket")) {
				getLabels().setVisible(LABEL_FAILING_WEBSOCKET, ((AppCheats)dataModel).isFailMobilecoreWebsocket());
			}

            if (properties.contains("cheatButtonVisible")) {
                getButtons().setVisible(BUTTON_GAME_CHEATS, getState() instanceof StateGameBase && cheatManager != null && cheatManager.isCheatButtonVisible());
            }
            // Sets both buttons from this one flag with no game-state check. It runs after the
            // cheatButtonVisible step, so its result wins when both names change together.
            if (properties.contains("showCheatButtons")) {
                getButtons().setVisible(BUTTON_APP_CHEATS, cheatManager.isShowCheatButtons());
                getButtons().setVisible(BUTTON_GAME_CHEATS, cheatManager.isShowCheatButtons());
            }
        }
    }

    @Override
    public void onValueChanged(int i) {
        // Only the app cheats button navigates; other ids, BUTTON_GAME_CHEATS included, do nothing
        // here.
        if (i == BUTTON_APP_CHEATS) {
            getState().getViewFactory().navigateTo(LobbyNavigator.StateKeys.CHEATS, null);
        }
    }

    protected CheatMenuState() {
        super(null, 0, null);
    }

    /** The overlay's widget in a lobby or game state; its view is CheatElementsView (ComponentKeys.CHEAT_ELEMENTS). */
    public CheatMenuState(StateBase parent, LobbyNavigator lobby) {
        super(parent, LobbyNavigator.ComponentKeys.CHEAT_ELEMENTS, lobby);
    }
}
