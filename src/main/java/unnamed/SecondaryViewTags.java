package unnamed;

import com.rennonex.app.widgets.IImageViewWidget;

import unnamed.LayoutHelper.LayoutResult;
import unnamed.LobbyNavigator.ComponentKeys;

/**
 * Builds the lobby screen, the secondary (non-game) screen: the background, the user bar on top,
 * the game filter column on the left, the game list beside it and the action bar at the bottom.
 * Each part is an empty container tagged with the id its view looks it up by; the user bar and
 * the cheat elements overlay use the tags below in every state that is not a game state.
 */
public class SecondaryViewTags extends ViewBuilderHelper {
    public static final int CONTAINER_USER_BAR = IdGenerator.nextId();
    public static final int CONTAINER_CHEAT_ELEMENTS = IdGenerator.nextId();
    private static final int BACKGROUND_LOBBY = IdGenerator.nextId();
    private static final int BACKGROUND_USERBAR = IdGenerator.nextId();

    private static final double FILTER_WIDTH_PERCENTAGE = 0.22;
    private static final double ACTIONBAR_HEIGHT_PERCENTAGE = 0.14;

    @Override
    public Widget createView(Object data, ControllerFacade controller, StateBase state, AnimationSink sink, WidgetRect bounds) {
        WidgetFactory factory = getWidgetFactory();
        ContainerWidget root = factory.createContainer(data);
        double w = root.getWidth();
        double h = root.getHeight();

        IImageViewWidget background = factory.createImage("lobby_background");
        root.addChild(background);
        background.setId(BACKGROUND_LOBBY);
        background.setBounds(new WidgetRect(0, 0, w, h));
        background.setContentMode(2);

        // The user bar takes the same place as in the game screen.
        LayoutResult userBarLayout = LayoutHelper.layout(factory, getContext(), root);
        WidgetRect userBarRect = userBarLayout.getBounds();
        IImageViewWidget userBarBackground = userBarLayout.getWidget();
        root.addChild(userBarBackground);
        userBarBackground.setId(BACKGROUND_USERBAR);
        userBarBackground.setBounds(userBarRect);
        userBarBackground.setContentMode(3);

        double top = userBarRect.y + userBarRect.height;
        double actionBarHeight = h * ACTIONBAR_HEIGHT_PERCENTAGE;
        double contentHeight = h - top - actionBarHeight;

        // MARKENAPP builds have no game filter, so the game list takes the whole width there.
        double filterWidth = 0;
        if (getContext().getUserSettings().getAppType() != AppConfig.AppType.MARKENAPP) {
            filterWidth = w * FILTER_WIDTH_PERCENTAGE;
            addContainer(factory, root, ComponentKeys.GAME_FILTER, new WidgetRect(0, top, filterWidth, contentHeight));
        }
        addContainer(factory, root, GameListComponent.ListTypes.GAMES_LIST, new WidgetRect(filterWidth, top, w - filterWidth, contentHeight));
        addContainer(factory, root, ComponentKeys.ACTIONBAR, new WidgetRect(0, h - actionBarHeight, w, actionBarHeight));
        addContainer(factory, root, CONTAINER_USER_BAR, userBarRect);
        // The timed bonus lays itself out over the whole screen (it finds the user bar area itself).
        addContainer(factory, root, ComponentKeys.TIME_BONUS, new WidgetRect(0, 0, w, h));

        // The bottom hint starts just below the visible bottom edge and slides in from there.
        addContainer(factory, root, ComponentKeys.BOTTOM_HINT, new WidgetRect(0, h, w, 0.2 * h));

        // Shown only by the cheat elements view.
        ContainerWidget cheats = addContainer(factory, root, CONTAINER_CHEAT_ELEMENTS, new WidgetRect(0, top, w, contentHeight));
        cheats.setVisible(false);
        // The debug overlay (its socket message list and labels) lies over the whole screen.
        addContainer(factory, root, ComponentKeys.DEBUG_OVERLAY, new WidgetRect(0, 0, w, h));

        return root;
    }

    private static ContainerWidget addContainer(WidgetFactory factory, ContainerWidget root, int tag, WidgetRect rect) {
        ContainerWidget container = factory.createContainer(rect.width, rect.height);
        root.addChild(container);
        container.setPosition(rect.x, rect.y);
        container.setTag(tag);
        return container;
    }
}
