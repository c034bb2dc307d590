package unnamed;

/**
 * Configures list and grid views, each named by tag. The adapters here treat the count in setRange
 * as an end index, not a length.
 */
public interface ListController extends BooleanFlagStore {
	public enum Position {Head, Center, Tail, }

    /**
     * Defines the offset (index offset) and limit (index)
     * for the list and grid views.
     * @param offset The index offset for the current page
     * @param count The limit index
     */
    void setRange(int offset, int count);

    /**
     * Sets the data source to be used to populate the list or grid.
     *
     * @param tag the tag
     * @param data the data
     */
    void setDataSource(int tag, DataSource data);

    /**
     * Sets the data provider to be used by the list and grid views.
     *
     * @param tag the tag
     * @param provider the data provider
     */
    void setProvider(int tag, ViewProvider provider);

    /**
     * Sets the callback to be invoked when items are selected.
     *
     * @param tag the tag
     * @param listener the listener
     */
    void setSelectionListener(int tag, SelectionCallback listener);

    /**
     * Sets objects to be used to populate the list or grid.
     *
     * @param tag the tag
     * @param data the data
     */
    void setItems(int tag, Object[] data);

    /**
     * Gets the zero-based index of the first visible item.
     *
     * @param tag the tag
     * @return the first index
     */
    int getFirstIndex(int tag);

    /**
     * Gets the zero-based index of the last visible item.
     *
     * @param tag the tag
     * @return the last index
     */
    int getLastIndex(int tag);

    /** Callers' names: scrolling a list to an index is setting its range; a presenter is its view provider. */
    default void scrollTo(int tag, int index) { setRange(tag, index); }

    default void setPresenter(int tag, ViewProvider presenter) { setProvider(tag, presenter); }

    /** The value picker's names: the values are the list items, the selection is scrolled to. */
    default void setValues(int tag, Object[] values) { setItems(tag, values); }

    default void setSelection(int tag, int index) { scrollTo(tag, index); }
}
