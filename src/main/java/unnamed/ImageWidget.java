package unnamed;

public interface ImageWidget extends Alignment, StyledText {

    /**
     * These equal ALIGN_LEFT, ALIGN_RIGHT and ALIGN_CENTER_HORIZONTAL. IMAGE_CENTER is IMAGE_LEFT
     * | IMAGE_RIGHT.
     */
    int IMAGE_LEFT = 0x01;
    int IMAGE_RIGHT = 0x02;
    int IMAGE_CENTER = 0x03;

    void setSelected(boolean selected);

    void setImageAlignment(int alignment);

    void setOnClick(Runnable onClick);

    void setImageStates(String img1, String img2, int stateCount);

    void setImageScaled(String img, float scale);

    void setImageAngle(double angle);

    void setImageName(String imgName);

    @Override
    void setClickable2(boolean clickable);

    String getImageName();
}
