/*
 * Shows a promotional tile with a header, text and an install button. A button press reads two
 * promo settings and updates the session store, after sending a tracking event.
 */
package unnamed;

public class GtaPromoComponent extends ComponentWidget<GameListComponent, ScreenContext> implements ValueListener {
    public static final int BUTTON_INSTALL_GTA = IdGenerator.nextId();
    public static final int LABEL_PROMO_TEXT = IdGenerator.nextId();
    public static final int LABEL_PROMO_HEADER = IdGenerator.nextId();

    public GtaPromoComponent(StateBase state, ControllerFacade facade,
                             GameListComponent component, NoOpProvider noopProvider) {
        super(state, facade, component);
    }

    @Override
    public void initialize() {
        super.initialize();
        ControllerFacade controller = getFacade();
        controller.setPageTitle(LABEL_PROMO_HEADER, this.getString("loc_gta_promo_button"));
        controller.logMessage(BUTTON_INSTALL_GTA, this.getString("loc_gta_promo_play_now").toUpperCase(), null);
        controller.setPageTitle(LABEL_PROMO_TEXT, this.getString("loc_gta_promo_text"));
        controller.getNavigation().addListener(this);
    }

    @Override
    public void onValueChanged(int id) {
        if(id == BUTTON_INSTALL_GTA) {
            // This looks up the lobby navigator by its key and reads the package name and store id
            // from its model's user settings.
            LobbyNavigator navigator = (LobbyNavigator)this.getContext().getScreenProvider().lookup(LobbyNavigator.COMPONENT_KEY);
            AppMvcController model = navigator.getModel();
            String userId = model.getUserSettings().getPromoAppPackageName();
            String environment = model.getUserSettings().getPromoAppStoreId();
            // Both settings must be present; if either is null the press does nothing.
            if(userId != null && environment != null) {
                SessionStore sessionStore = model.openUpgradeAccountReminder();
                navigator.getTracker().track(TrackingEvent.Events.redirectGta());
                // This toggles the store: when it already holds the package name, that entry is
                // removed, otherwise the store id is added.
                if(sessionStore.contains(userId)) {
                    sessionStore.remove(userId);
                } else {
                    sessionStore.put(environment);
                }

            }
        }
    }
}
