/*
 * Alignment flags packed into one int: the horizontal choice sits in the low four bits and the
 * vertical choice in the next four. setAlignment splits such a value and sends each non-zero part
 * to the horizontal or vertical setter. The other defaults are alternative names that end in
 * setAlignment or in one of the two abstract setters.
 */
package unnamed;

public interface Alignment {

    int ALIGN_LEFT = 0x01;
    int ALIGN_RIGHT = 0x02;
    /**
     * Centre is 0x03, the left and right bits together, so a test of the left bit alone also
     * matches centre.
     */
    int ALIGN_CENTER_HORIZONTAL = 0x03;
    int MASK_HORIZONTAL = 0x0F;

    int ALIGN_TOP = 0x10;
    int ALIGN_BOTTOM = 0x30;
    int ALIGN_CENTER_VERTICAL = 0x20;
    int MASK_VERTICAL = 0xF0;

    /**
     * 0x03 | 0x20 = 0x23 (35): centred both ways.
     */
    int ALIGN_CENTER_HORIZONTAL_VERTICAL = ALIGN_CENTER_HORIZONTAL | ALIGN_CENTER_VERTICAL;

    void setHorizontalAlignment(int alignment);

    void setVerticalAlignment(int alignment);

    /**
     * Sets the horizontal and vertical parts that the flags name; a part left 0 stays as it is.
     */
    default void setAlignment(int alignment) {
        // Example: 0x21 calls setHorizontalAlignment(0x01) and then setVerticalAlignment(0x20),
        // while 0x30 alone calls only setVerticalAlignment(0x30).
        if ((alignment & MASK_HORIZONTAL) != 0) setHorizontalAlignment(alignment & MASK_HORIZONTAL);
        if ((alignment & MASK_VERTICAL) != 0) setVerticalAlignment(alignment & MASK_VERTICAL);
    }

    default void setTextAlignment(int alignment) { setAlignment(alignment); }

    default void setContentAlignment(int alignment) { setAlignment(alignment); }

    default void setAlignmentMode(int alignment) { setAlignment(alignment); }

    default void setGravity(int alignment) { setAlignment(alignment); }

    default void setLayoutFlags(int alignment) { setAlignment(alignment); }

    default void setHorizontal(int alignment) { setHorizontalAlignment(alignment); }

    default void setVertical(int alignment) { setVerticalAlignment(alignment); }

    default void setVerticalGravity(int alignment) { setVerticalAlignment(alignment); }
}
