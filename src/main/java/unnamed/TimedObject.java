package unnamed;

/**
 * The root of the timed events that an EventScheduler plays (sounds among them). Its debug flag
 * turns on the length logging of the sounds.
 */
public abstract class TimedObject {
    public static boolean debug = false;
}
