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

    void setAutoSize(boolean autoSize);

    void setSpacing(double spacing);

    void setPadding(double paddingX, double paddingY);

    void setAnchorPoint(AnchorPoint anchorPoint);
}
