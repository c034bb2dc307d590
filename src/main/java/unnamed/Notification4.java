package unnamed;

/**
 * Plain holder; code and message may each be null.
 */
public class Notification4 {
    public String code;
    public String message;
}
