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
}
