package unnamed;

/**
 * Holds list item infos by index and controllers grouped by slot.
 */
public interface ItemRegistry {

    /**
     * Returns the {@link ViewInfos.ListInfo} for a given item index
     */
    public ViewInfos.ListInfo getListInfo(int index);

    /** Callers' name for getListInfo. */
    default ViewInfos.ListInfo getItem(int index) { return getListInfo(index); }

    /**
     * Set the item ids for the components that are registered at the provided slot.
     */
    public void onSelectionChanged(int slot, int[] itemIds);

    /** Callers' name for onSelectionChanged. */
    default void setItemIds(int slot, int[] itemIds) { onSelectionChanged(slot, itemIds); }

    /**
     * Releases the given controller (the counterpart of add(controller, info)).
     */
    public void remove(ControllerFacade controller);

    /** Callers' name: the list builder hands its previous row views back through add(view). */
    default void add(ControllerFacade controller) { remove(controller); }

    /**
     * Adds the given controller with the given info.
     */
    public void add(ControllerFacade controller, Object info);

    default void bind(ControllerFacade controller, Object info) { add(controller, info); }

}
