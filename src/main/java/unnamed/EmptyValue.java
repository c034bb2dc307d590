/*
 * State message with no fields; create returns a new instance on each call.
 */
package unnamed;

public class EmptyValue extends StateMessage {

    public static EmptyValue create()
    {
        return new EmptyValue();
    }
}
