package unnamed;

/**
 * Per-icon interface: every setter takes the icon index first. In GameIconWidget each call is
 * forwarded unchanged to the icon control.
 */
public interface GameIconApi extends Widget {
    void setVisible3(int index, boolean visible);

    void setFont2(int index, String name, double size);

    void setLineSpacing3(int index, int spacing);

    void removeIcon(int index);

    void setTextColor5(int index, int color);

    void setLabelBackgroundColor2(int index, int color);

    void setFrame2(int index, WidgetRect rect);

    void setDropShadow2(int index, int x, int y, int color, float blurRadius);

    void setImageLookUpPath2(int index, String path);

    /**
     * In GameIconWidget, completion runs right after playback starts, not at its end.
     */
    void playAnimation(int index, TimelinePlayer player, Runnable completion);

    WidgetRect getFrame(int index);

    void setText6(int index, String text);

    void setAlignment3(int index, int alignment);

    void setArcColors2(int index, int startColor, int endColor);

    void setArcAngles2(int index, int startAngle, int endAngle);

    void setArcThickness2(int index, double thickness);

    void setCheckboxImages2(int index, String inactive, String active);

    void setTextRotation2(int index, float degrees);

    void setOpacity(int index, double opacity);

    void setImageName2(int index, String image, ValueConsumer<Boolean> callback);

    void setLodItemDetails2(int index, String gameId, String name, String path);

    // The names callers use, each calling the one method that does it.
    default void setLayerBounds(int index, WidgetRect rect) { setFrame2(index, rect); }

    default WidgetRect getLayerBounds(int index) { return getFrame(index); }

    default void setLayerVisible(int index, boolean visible) { setVisible3(index, visible); }

    default void setLayerEnabled(int index, boolean visible) { setVisible3(index, visible); }

    default void setLayerImage(int index, String image, ValueConsumer<Boolean> callback) { setImageName2(index, image, callback); }

    default void setLayerColor(int index, int color) { setTextColor5(index, color); }

    default void setLayerBackground(int index, int color) { setLabelBackgroundColor2(index, color); }

    default void setLayerAlign(int index, int alignment) { setAlignment3(index, alignment); }

    default void setLayerFont(int index, String name, double size) { setFont2(index, name, size); }

    default void setLayerText(int index, String text) { setText6(index, text); }

    default void setLayerAnimation(int index, TimelinePlayer player, Runnable completion) { playAnimation(index, player, completion); }

    default void setLayerFolder(int index, String path) { setImageLookUpPath2(index, path); }

    default void setLayerShadow(int index, int x, int y, int color, float blurRadius) { setDropShadow2(index, x, y, color, blurRadius); }

    default void setProgressAngles(int index, int startAngle, int endAngle) { setArcAngles2(index, startAngle, endAngle); }

    default void setProgressColors(int index, int startColor, int endColor) { setArcColors2(index, startColor, endColor); }

    default void setToggleImages(int index, String inactive, String active) { setCheckboxImages2(index, inactive, active); }

    default void clearLayer(int index) { removeIcon(index); }
}
