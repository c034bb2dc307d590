/*
 * A timed object with its own time and a generation count that rescheduling raises.
 */
package unnamed;

public abstract class TimedEvent extends TimedObject {
    int generation = 0;

    public abstract double getTime();
}
