package unnamed;

/**
 * The name the settings fetch (RemoteConfigApi, StartupSequenceStateFetchSettings) gives the
 * LobbyNavigator it is handed: the controller whose model is the app context.
 */
public interface GameSettings {
    AppMvcController getModel();

    default AppMvcController getGameContext() {
        return getModel();
    }
}
