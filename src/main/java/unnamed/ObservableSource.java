package unnamed;

/**
 * Adds value and index listener registration to ItemPublisher.
 */
public interface ObservableSource extends ItemPublisher{
    void addValueListener(ValueListener o);

    void addIndexListener(IndexListener o);

    void removeValueListener(ValueListener o);
}
