/*
 * Contract for a text widget that takes tagged markup through setTaggedText, adding outline,
 * shadow, gradient, link styling and a link listener to TextWidget. The constants spell the tags,
 * and the many defaults are alternative names that forward to the abstract setters.
 */
package unnamed;

public interface TextTags extends TextWidget {

    String TAG_START = "<";
    String TAG_END = ">";
    String TAG_CLOSE = "/>";
    /**
     * Built from TAG_START: "<image=" and "<link=" are open starts that carry a value, while the
     * rest are whole tags such as "<b>" and "</link>".
     */
    String TAG_IMAGE_START = TAG_START + "image=";
    String TAG_LINK_START = TAG_START + "link=";
    String TAG_LINK_END = TAG_START + "/link" + TAG_END;
    String TAG_LINKCOLOR_START = TAG_START + "linkColor" + TAG_END;
    String TAG_LINKCOLOR_END = TAG_START + "/linkColor" + TAG_END;
    String TAG_BOLD_START = TAG_START + "b" + TAG_END;
    String TAG_BOLD_END = TAG_START + "/b" + TAG_END;
    String TAG_HIGHLIGHT_START = TAG_START + "highlight" + TAG_END;
    String TAG_HIGHLIGHT_END = TAG_START + "/highlight" + TAG_END;

    void autoSizeText();

    void setTaggedText(String text);

    /** The text colour, as setStyle/setTextColor gave it. */
    int getStyle();

    void setOuterStroke(int color, float width);

    void setShadow(int color, float dx, float dy, float blurRadius);

    /** The shadow shows once setShadow has given it a colour and radius; nothing to switch on. */
    default void enableShadow() { }

    /**
     * Clears by setting the empty string, not null.
     */
    default void clearText() { setText(""); }

    void setInternalColors(int color1, int color2);

    void setLinkStyle(int color, boolean underline);

    void setGradient(int[] colors, float[] positions, float angle);

    void setStrokeStyle(float width, int color);

    void setLinkListener(ValueConsumer<String> linkHandler);

    // The names callers use, each calling the one method that does it.
    default void setLinkHandler(ValueConsumer<String> linkHandler) { setLinkListener(linkHandler); }

    default void setOnLinkClick(ValueConsumer<String> linkHandler) { setLinkListener(linkHandler); }

    default void setLinkColor(int color, boolean underline) { setLinkStyle(color, underline); }

    /**
     * Highlight and link share one style: setHighlight also changes the link colour and underline,
     * just as setHighlightOutline changes the stroke style.
     */
    default void setHighlight(int color, boolean underline) { setLinkStyle(color, underline); }

    default void setHighlightColors(int color1, int color2) { setInternalColors(color1, color2); }

    default void setHighlightOutline(float width, int color) { setStrokeStyle(width, color); }

    default void setOutline(int color, float width) { setOuterStroke(color, width); }

    /**
     * setShadow(c, 4f) is setShadow(c, 0, 0, 4f): a blur with no offset.
     */
    default void setShadow(int color, float radius) { setShadow(color, 0, 0, radius); }

    default void setShadowOffset(int color, int dx, int dy, float radius) { setShadow(color, dx, dy, radius); }

    default void enableAutoShrink() { autoSizeText(); }

    default void enableAutoSize() { autoSizeText(); }
}
