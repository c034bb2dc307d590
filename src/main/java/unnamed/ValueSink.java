package unnamed;

public interface ValueSink extends VisibilitySink {
    /**
     * Sets the bounds and the step in one call.
     */
    void setValueRange(int id, int min, int max, int step);
    void setValue(int id, int value);
}
