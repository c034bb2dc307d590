package unnamed;

/**
 * Sizes of the promotion panel at the game list's height: the list's first column starts after it
 * (the panel slides away as the list scrolls), and the promotion tile takes its size.
 */
public class TileMetrics {

    public static double getTileHeight(WidgetFactory factory, double listHeight) {
        return PromotionsSlideContainer.calculateHeight(factory, listHeight);
    }

    public static double getTileWidth(WidgetFactory factory, double listHeight) {
        return PromotionsSlideContainer.calculateWidth(factory, listHeight);
    }
}
