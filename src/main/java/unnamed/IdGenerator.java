package unnamed;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Generates unique ids (counter based).
 */
public class IdGenerator {

    /**
     * The first id is 10000. getAndIncrement gives concurrent callers distinct values and wraps to
     * Integer.MIN_VALUE after Integer.MAX_VALUE.
     */
    private static AtomicInteger counter = new AtomicInteger(10000);

    public static int nextId() {
        return counter.getAndIncrement();
    }

    /** The name some states use for {@link #nextId()}. */
    public static int next() {
        return nextId();
    }
}
