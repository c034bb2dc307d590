/*
 * Keeps one process-wide listener list in a static field and forwards integer events, with or
 * without an int array payload, to every non-null listener in registration order.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * Dispatches global events to all registered listeners.
 */
public class EventDispatcher
{

    /**
     * As a plain ArrayList, it keeps duplicates, which are notified once per registration; adding
     * or removing a listener while a dispatch loop runs makes its iterator throw
     * ConcurrentModificationException.
     */
    private static List<EventListener> listeners = new ArrayList<EventListener>();

    public static void addListener(EventListener l)
    {
        listeners.add(l);
    }

    public static void removeListener(EventListener l)
    {
        listeners.remove(l);
    }

    public static void dispatch(int event)
    {
        for (EventListener l : listeners)
        {
            // addListener accepts null, so null entries are skipped here.
            if (l != null)
            {
                l.onEvent(event);
            }
        }
    }

    public static void dispatchWithData(int event, int[] data)
    {
        for (EventListener l : listeners)
        {
            if (l != null)
            {
                l.onEventWithData(event, data);
            }
        }
    }

    public interface EventListener
    {

        public void onEvent(int event);

        /**
         * Similar to {@link #onEvent(int)} but with additional data.
         * 
         * @param event
         * @param data
         */
        public void onEventWithData(int event, int[] data);

    }

}
