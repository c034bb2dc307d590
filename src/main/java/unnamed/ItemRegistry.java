package unnamed;

/**
 * Holds list item infos by index and controllers grouped by slot.
 */
public interface ItemRegistry {

    /**
     * Returns the {@link ViewInfos.ListInfo} for a given item index
     */
    public ViewInfos.ListInfo getItem(int index);

    /**
     * Set the item ids for the components that are registered at the provided slot.
     */
    public void setItemIds(int slot, int[] itemIds);

    /**
     * Adds the given controller.
     */
    public void add(ControllerFacade controller);

    /**
     * Adds the given controller with the given info.
     */
    public void add(ControllerFacade controller, Object info);

}
