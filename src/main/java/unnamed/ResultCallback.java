package unnamed;

/**
 * Interface for a callback for a messagebox.
 */
public interface ResultCallback {

    /**
     * Called when the messagebox got a result.
     *
     * @param value value to where the used button refers to.
     */
    void onResult(int value);
}
