package unnamed;

/**
 * Markup tokens. The image and link starts leave "=" open for a value; the others are full tags,
 * such as "<b>" and "</b>".
 */
public interface TextTags extends TextWidget {

    String TAG_START = "<";
    String TAG_END = ">";
    /**
     * The self-closing end "/>" differs from the end tags, which take the "</name>" form.
     */
    String TAG_CLOSE = "/>";
    String TAG_IMAGE_START = TAG_START + "image=";
    String TAG_LINK_START = TAG_START + "link=";
    String TAG_LINK_END = TAG_START + "/link" + TAG_END;
    String TAG_LINKCOLOR_START = TAG_START + "linkColor" + TAG_END;
    String TAG_LINKCOLOR_END = TAG_START + "/linkColor" + TAG_END;
    String TAG_BOLD_START = TAG_START + "b" + TAG_END;
    String TAG_BOLD_END = TAG_START + "/b" + TAG_END;
    String TAG_HIGHLIGHT_START = TAG_START + "highlight" + TAG_END;
    String TAG_HIGHLIGHT_END = TAG_START + "/highlight" + TAG_END;

    void clearTags();

    void appendText(String text);

    void setScaleAt(int i, float scale);

    void setShadowAt(int index, float dx, float dy, float blurRadius);

    void setColorAt(int index, int color);

    void setUnderlineAt(int index, boolean enabled);

    void setGradient(int[] colors, float[] positions, float angle);

    void setSizeAt(float fontSize, int size);

    void setLinkHandler(ValueConsumer<String> linkHandler);
}
