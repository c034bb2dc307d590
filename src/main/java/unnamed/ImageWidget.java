/*
 * Contract for a checkbox-style widget: checked state, click action, two images with a state
 * count, label text, spacing, and the alignment and styled-text calls it inherits.
 */
package unnamed;

public interface ImageWidget extends Alignment, StyledText {

    /**
     * Same values as the horizontal Alignment flags: left 1, right 2, centre 3.
     */
    int IMAGE_LEFT = 0x01;
    int IMAGE_RIGHT = 0x02;
    int IMAGE_CENTER = 0x03;

    void setChecked(boolean checked);

    boolean isChecked();

    void setOnClick(Runnable onClick);

    void setImages(String img1, String img2, int stateCount);

    void setSpacing(double spacing);

    void setText(String text);

    @Override
    void setClickable2(boolean clickable);

    String getText();

    // The names callers use, each calling the one method that does it.
    default void setImage(String img1, String img2, int dock) { setImages(img1, img2, dock); }

    default void setTint(int color) { setTextColor(color); }

    default void setLabel(String text) { setText(text); }

    default void setFonts(String name, double size) { setFont(name, size); }

    default void setInsets(String name, double size) { setFont(name, size); }

    default void setFlags(int alignment) { setAlignment(alignment); }

    /**
     * The third argument, named dock here, is passed on as stateCount, as in setImage.
     */
    default void setIcons(String img1, String img2, int dock) { setImages(img1, img2, dock); }
}
