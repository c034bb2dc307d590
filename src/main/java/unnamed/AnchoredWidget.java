package unnamed;

/**
 * A container configured by anchor point, auto-size, spacing and padding.
 */
public interface AnchoredWidget extends BaseWidget {

    enum AnchorPoint {
        NONE,
        LEFT,
        TOP,
        CENTER,
        RIGHT,
        BOTTOM
    }

    void setSkipHidden(boolean skipHidden);

    void setSpacing(double spacing);

    void setPadding(double paddingX, double paddingY);

    void setAnchorPoint(AnchorPoint anchorPoint);

    default void setAnchor(AnchorPoint anchorPoint) { setAnchorPoint(anchorPoint); }

    default void setGap(double spacing) { setSpacing(spacing); }

    /** Children centred across the layout's axis. */
    default void setCentered(boolean centered) { if (centered) setAnchorPoint(AnchorPoint.CENTER); }

    default void setAlignment(AnchorPoint anchorPoint) { setAnchorPoint(anchorPoint); }

    /** The id a list widget names to fill this layout with its item views (see WidgetFactory.createList(int, int, Class)). */
    default int getListHost() { return getId(); }

    default int getContentRoot() { return getId(); }

    default int getListSize() { return getId(); }

    default void setMargins(double paddingX, double paddingY) { setPadding(paddingX, paddingY); }
}
