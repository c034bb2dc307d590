/*
 * Lays out a horizontal strip of linked game tiles, one per number in the game's list, joined by
 * top and bottom connector images, and adds the decoration widgets to a container. The constructor
 * measures the title image first. If that image is missing, the layout marks itself unavailable
 * and keeps the parent bounds, and both draw methods then do nothing. Otherwise tiles and
 * connectors are placed at one shared horizontal pitch. Asset paths come from the game's name, and
 * createClearIconActions builds one task per linked game that evicts that game's six cached
 * images.
 */
package unnamed;

import com.rennonex.app.widgets.IImageViewWidget;

import java.util.ArrayList;
import java.util.List;

public class LinkedJackpotLayout {

  private static final double TITLE_AREA_HEIGHT_PERCENTAGE = 0.25;
  private static final double TOP_CONNECTOR_ICON_INSET_PERCENTAGE = 0.07;
  private static final double BOTTOM_CONNECTOR_ICON_INSET_PERCENTAGE = 0.10;
  private static final double ICON_BOTTOM_CONNECTOR_WIDTH_PERCENTAGE = 0.30;
  private static final double ICON_TOP_CONNECTOR_WIDTH_PERCENTAGE = 0.25;

  public static final String LINKED_JACKPOT_TITLE = "title";
  public static final String LINKED_JACKPOT_ICON_TOP_CONNECTOR = "icon_top_connector";
  public static final String LINKED_JACKPOT_ICON_BOTTOM_CONNECTOR = "icon_connector";
  public static final String LINKED_JACKPOT_ICON_FRAME = "icon_frame";
  public static final String LINKED_JACKPOT_ICON_FRAME_OVERLAY_TOP = "icon_frame_overlay_top";
  public static final String LINKED_JACKPOT_ICON_FRAME_OVERLAY_BOTTOM = "icon_frame_overlay_bottom";

  private boolean available = true;
  private final WidgetFactory resources;

  /**
   * This is the whole strip. It keeps the parent's origin and grows in width with the number of
   * tiles.
   */
  public WidgetRect bounds;
  private WidgetRect titleBounds;
  public WidgetRect[] iconBounds;
  private final WidgetRect[] bottomConnectors;
  private final WidgetRect[] topConnectors;

  private NamedIntList game;

  public LinkedJackpotLayout(
      WidgetFactory resources,
      WidgetRect parentBounds,
      NamedIntList game) {
    this.game = game;

    double w = parentBounds.width;
    double h = parentBounds.height;
    this.resources = resources;
    // Only a missing title image is caught here; a missing connector image, measured further down,
    // propagates out of the constructor.
    try {
      titleBounds = WidgetRect.fitHeight(
          getIconSize(resources, LINKED_JACKPOT_TITLE),
          h * TITLE_AREA_HEIGHT_PERCENTAGE);
    } catch (IImageViewWidget.ImageNotFoundException ex) {
      available = false;
      bounds = new WidgetRect(
          parentBounds.x,
          parentBounds.y,
          parentBounds.width,
          parentBounds.height);
      topConnectors = null;
      bottomConnectors = null;
      return;
    }
    WidgetRect iconConnectorBounds = WidgetRect.fitWidth(
        getIconSize(resources, LINKED_JACKPOT_ICON_BOTTOM_CONNECTOR),
        w * ICON_BOTTOM_CONNECTOR_WIDTH_PERCENTAGE);

    double iconBottomConnectorInset = w * BOTTOM_CONNECTOR_ICON_INSET_PERCENTAGE;
    // At least one number is needed. With one there are no connectors and the strip is exactly w
    // wide; with zero, the connector arrays get a negative size and construction throws.
    int count = game.getNumbers().size();
    // Tiles overlap each connector by the inset on both sides. For example, w 100, connector width
    // 30, inset 10 and 3 tiles give 300 + 60 - 40 = 320, which is where the last tile, starting at
    // 220, ends.
    bounds = new WidgetRect(
        parentBounds.x,
        parentBounds.y,
        count * w + (count - 1) * iconConnectorBounds.width - (2 * count - 2) * iconBottomConnectorInset,
        h);

    bottomConnectors = new WidgetRect[count - 1];
    double y1 = 0.80 * h;
    // This is the pitch shared by tiles and both connector rows; in the example above it is 100 +
    // 30 - 20 = 110.
    double deltaX = w + iconConnectorBounds.width - (2 * iconBottomConnectorInset);
    // Each bottom connector starts one inset before a tile's right edge (90, then 200 in the
    // example) and sits at 80% of the height.
    double startX = w - iconBottomConnectorInset;
    for (int i = 0; i < bottomConnectors.length; ++i) {
      bottomConnectors[i] = new WidgetRect(
          startX,
          y1,
          iconConnectorBounds.width,
          iconConnectorBounds.height);
      startX += deltaX;
    }

    topConnectors = new WidgetRect[count - 1];
    WidgetRect topIconConnectorSize = WidgetRect.fitWidth(
        getIconSize(resources, LINKED_JACKPOT_ICON_TOP_CONNECTOR),
        w * ICON_TOP_CONNECTOR_WIDTH_PERCENTAGE);
    // Top connectors start 7% of the width before a tile's right edge, 5% of the way down, and
    // advance by the same pitch as the bottom row.
    startX = w - w * TOP_CONNECTOR_ICON_INSET_PERCENTAGE;
    y1 = 0.05 * h;
    for (int i = 0; i < topConnectors.length; ++i) {
      topConnectors[i] = new WidgetRect(
          startX,
          y1,
          topIconConnectorSize.width,
          topIconConnectorSize.height);
      startX += deltaX;
    }

    iconBounds = new WidgetRect[count];
    // Tile x positions start at 0 rather than at parentBounds.x, so tile rects are relative to the
    // strip's own origin.
    double x1 = 0;
    for (int i = 0; i < iconBounds.length; ++i) {
      iconBounds[i] = new WidgetRect(
          x1,
          0,
          w,
          h);
      x1 += deltaX;
    }
  }


  public boolean isAvailable() {
    return available;
  }

  public void drawConnectors(ContainerWidget root) {
    if (!available) {
      return;
    }
    for (WidgetRect connectorRect : bottomConnectors) {
      drawIcon(root, connectorRect, LINKED_JACKPOT_ICON_BOTTOM_CONNECTOR);
    }

    for (WidgetRect connectorRect : topConnectors) {
      drawIcon(root, connectorRect, LINKED_JACKPOT_ICON_TOP_CONNECTOR);
    }
  }

  public void drawTitles(ContainerWidget root) {
    if (!available) {
      return;
    }

    // iconBounds is null when the layout is unavailable, so the availability check above must stay
    // before this loop.
    for (WidgetRect iconRect : iconBounds) {
      drawIcon(root, iconRect, LINKED_JACKPOT_ICON_FRAME_OVERLAY_BOTTOM);

      // The title is centred horizontally on the tile. Its top sits three quarters of its height
      // above the tile's bottom, so a quarter hangs below; with a title height of 40, that is 30
      // above and 10 below.
      double x = iconRect.getCenterX() - titleBounds.width / 2.0;
      double y = iconRect.getBottom() - titleBounds.height * 0.75;
      drawIcon(root,
          WidgetRect.newBuilder()
              .setPosition(x, y)
              .setSize(titleBounds.width, titleBounds.height)
              .build(), LINKED_JACKPOT_TITLE);
    }
  }


  /**
   * Adds an animated icon widget to the container
   */
  private void drawIcon(ContainerWidget container, WidgetRect rect, String name) {
    // The factory's animated widget is cast to MediaWidget so that the thumbnail, image, animation
    // and click settings can be applied.
    MediaWidget widget = (MediaWidget) resources.createAnimated(rect);
    container.addWidget(widget);

    widget.setThumbnail(getIconPath(name, "thumbnail"));
    widget.setImage(getIconPath(name, null));
    widget.setAnimation(getIconPath(name, "anim/anim.json"));
    widget.setLoop(false);
    // drawn over the tiles, the decoration lets a finger through to them (its media are clickable by default)
    widget.setClickable2(false);
    widget.setZOrder(-2147483647);
  }

  private DSize getIconSize(WidgetFactory resources, String name) {
    // The full image is loaded only to read its size for fitting.
    return resources.createImage(getIconPath(name, null)).getSize();
  }

  //from a given name get the asset file path of the corresponding linked jackpot asset
  //suffix can have value thumbnail
  private String getIconPath(String name, String suffix) {
    return buildIconPath(game.getName(), name, suffix);
  }

  public static String buildIconPath(String key, String name, String suffix) {
    // For example, key abc, name title and suffix thumbnail give
    // game_icons/$abc$title@hero@thumbnail; a null suffix drops the final part.
    return "game_icons/$" + key + "$" + name + "@hero" + ((suffix != null) ? "@" + suffix : "");
  }

  public static VoidTask[] createClearIconActions(
        ViewInfos.ListInfo list,
        WidgetFactory resources) {
    List<VoidTask> evictionEvents = new ArrayList<>();
    int count = list.valueProvider.size();
    for (int i = 0; i < count; ++i) {
      final LobbyListItem holder = (LobbyListItem)list.valueProvider.get2(i);
      // Only NamedIntList entries own linked-jackpot assets, so other list items add no task.
      if (holder instanceof NamedIntList) {
        final String key = ((NamedIntList) holder).getName();
        evictionEvents.add(new VoidTask() {
          @Override
          public void process(Object o) {
            resources.evictImage(buildIconPath(key, LINKED_JACKPOT_TITLE, null));
            resources.evictImage(buildIconPath(key, LINKED_JACKPOT_ICON_BOTTOM_CONNECTOR, null));
            resources.evictImage(buildIconPath(key, LINKED_JACKPOT_ICON_TOP_CONNECTOR, null));
            resources.evictImage(buildIconPath(key, LINKED_JACKPOT_ICON_FRAME, null));
            resources.evictImage(buildIconPath(key, LINKED_JACKPOT_ICON_FRAME_OVERLAY_TOP, null));
            resources.evictImage(buildIconPath(key, LINKED_JACKPOT_ICON_FRAME_OVERLAY_BOTTOM, null));
            // complete is called after all six evictions, so anything chained on the task runs
            // once the cache has been cleared.
            complete();
          }
        });
      }
    }
    // An empty result is replaced by a single already-completed signal, so callers always receive
    // at least one task.
    if (evictionEvents.size() == 0) {
      return new VoidTask[] { ChainableTask.completedSignal() };
    }
    return evictionEvents.toArray(new VoidTask[0]);
  }

}
