package unnamed;

public interface ValueSink extends VisibilitySink {
    /**
     * Sets bounds and current value in one call.
     */
    void setValueRange(int x, int min, int max, int value);
    void setValue(int id, int value);
}
