package unnamed;

/**
 * Sizes of a small game tile in the game list. A column holds two tiles, so a tile is half the
 * list's height, with the width of the "small_icon_frame" frame at that height.
 */
public class TileMetrics {

    public static double getTileHeight(WidgetFactory factory, double listHeight) {
        return listHeight / 2.0;
    }

    public static double getTileWidth(WidgetFactory factory, double listHeight) {
        DSize frame = factory.getFrameSize("small_icon_frame");
        return frame == null || frame.height <= 0 ? getTileHeight(factory, listHeight) : frame.width * getTileHeight(factory, listHeight) / frame.height;
    }
}
