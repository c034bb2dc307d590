/*
 * Contract for an icon made of layers addressed by index: each call sets one layer's visibility,
 * text and font, colours, frame, shadow, image or image folder, progress arc, toggle images or
 * animation. setLayerEnabled is another name for setLayerVisible.
 */
package unnamed;

public interface GameIconApi extends Widget {
    void setLayerVisible(int index, boolean visible);

    /** The name the icon helper uses for {@link #setLayerVisible}. */
    default void setLayerEnabled(int index, boolean visible) {
        setLayerVisible(index, visible);
    }

    void setLayerFont(int index, String name, double size);

    void setLayerMode(int index, int spacing);

    void removeIcon(int index);

    void setLayerColor(int index, int color);

    void setLayerBackground(int index, int color);

    void setLayerBounds(int index, WidgetRect rect);

    void setLayerShadow(int index, int x, int y, int color, float blurRadius);

    void setLayerFolder(int index, String path);

    /**
     * In GameIconWidget the completion runs as soon as the animation has been started.
     */
    void setLayerAnimation(int index, TimelinePlayer player, Runnable completion);

    WidgetRect getLayerBounds(int index);

    void setLayerText(int index, String text);

    void setLayerAlign(int index, int alignment);

    void setProgressColors(int index, int startColor, int endColor);

    void setProgressAngles(int index, int startAngle, int endAngle);

    void setProgress(int index, double thickness);

    void setToggleImages(int index, String inactive, String active);

    void setLayerSize(int index, float degrees);

    void setLayerAlpha(int index, double opacity);

    /**
     * The callback may be null; GameIconWidget then passes null on instead of an adapter.
     */
    void setLayerImage(int index, String image, ValueConsumer<Boolean> callback);

    void setLayerImages(int index, String gameId, String name, String path);
}
