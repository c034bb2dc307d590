package unnamed;

/**
 * U is the context type given to bindView. Views are created first and then bound to items.
 */
public abstract class ItemFactory<U> extends ScreenComponent {

    /**
     * Create the view container that shall carry the given item.
     * @param areaPx the area in which the view must fit
     */
    public abstract Widget createView(DSize areaPx, int slot);

    /**
     * Bind the data element to an already created view container.
     */
    public abstract void bindView(Object item, U ctxt, int slot, int subslot);
}
