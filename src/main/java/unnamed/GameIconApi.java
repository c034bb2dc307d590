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
}
