package unnamed;

public interface FlowLayoutApi extends BaseWidget {

    void setHorizontalSpacing(double spacing);

    /**
     * Sets the cell size. Layout in FlowLayoutWidget needs it first.
     */
    void setSize2(double w, double h);

    void setLineLimit(int i);

    void putIndexAlignment(int index, int alignment);

    void setVerticalSpacing(double spacing);

    default void setSpacingX(double spacing) { setHorizontalSpacing(spacing); }

    /** The cell size (ParticipatingGamesPanel: two cells and a spacing fill the width). */
    default void setOffset(double width, double height) { setSize2(width, height); }

    default void setSpacingY(double spacing) { setVerticalSpacing(spacing); }

    default void setAlignment(int index, int alignment) { putIndexAlignment(index, alignment); }

    /** The alignment of every item without an index alignment; the layout reads it from the line limit. */
    default void setAlignment(int alignment) { setLineLimit(alignment); }

    default void setGravity(int alignment) { setAlignment(alignment); }

    default void setSpacing(double spacing) { setHorizontalSpacing(spacing); }

    default void setRowSpacing(double spacing) { setVerticalSpacing(spacing); }
}
