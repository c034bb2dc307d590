/*
 * One game thumbnail in the game list, bound to a single GameListEntry. Clicks on its thumbnail
 * button reach onValueChanged through the button observer registered in initialize. They are
 * forwarded as the game's default value to the listener that GameListController sets. Enabling and
 * disabling only writes a view option.
 */
package unnamed;

public class GameThumbItem extends ComponentWidget<LobbyNavigator, ScreenContext> implements ValueListener {
    public static final int BUTTON_THUMBNAIL = IdGenerator.nextId();
    public static final String PROPERTY_ENABLE_GAME_THUMB = "propertyEnableGameThumb";
    public static final int FRAME_BLOCKED_GAME_SWITCH = IdGenerator.nextId();
    private final GameListController.GameListEntry entry;
    private ValueConsumer<Integer> onThumbClicked;

    GameThumbItem(StateBase screen, ControllerFacade view, LobbyNavigator navigator, GameListController.GameListEntry entry) {
        super(screen, view, navigator);
        this.entry = entry;
    }

    public void setClickListener(ValueConsumer<Integer> onThumbClicked) {
        this.onThumbClicked = onThumbClicked;
    }

    @Override
    public void initialize() {
        super.initialize();
        ControllerFacade view = getView();
        view.logMessage(BUTTON_THUMBNAIL, null, null);
        getButtons().addObserver(this);
    }

    @Override
    public void onValueChanged(int id) {
        if (id == BUTTON_THUMBNAIL) {
            // A click before setClickListener has been called would dereference a null listener.
            onThumbClicked.accept(entry.game.getDefaultValue());
        }
    }

    void setEnabledState(boolean enabled) {
        getView().putOption(PROPERTY_ENABLE_GAME_THUMB, enabled);
    }

    /**
     * This id is compared with the running game's default value when thumb states are updated.
     */
    public Integer getGameId() {
        return entry.game.getDefaultValue();
    }
}
