/*
 * A value source that listeners observe, plus aliases that map callers' names onto three
 * registration methods and publish. Index listeners can be added but have no removal method here.
 * All three text setters forward key and value to publish unchanged.
 */
package unnamed;

public interface ObservableSource extends ItemPublisher{
    void addValueListener(ValueListener o);

    void addIndexListener(IndexListener o);

    void removeValueListener(ValueListener o);

    /** Callers' names: addListener/addObserver add a value listener, setText publishes. */
    default void addListener(ValueListener o) { addValueListener(o); }
    /**
     * Overload resolution by listener type picks between value and index registration.
     */
    default void addListener(IndexListener o) { addIndexListener(o); }
    default void removeListener(ValueListener o) { removeValueListener(o); }

    default void addObserver(ValueListener o) { addValueListener(o); }
    default void addClickListener(ValueListener o) { addValueListener(o); }

    default void setText(int key, String value) { publish(key, value); }

    default void setLabel(int key, String value) { publish(key, value); }

    default void updateText(int key, String value) { publish(key, value); }
}
