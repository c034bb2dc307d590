/*
 * State message holding one final boolean, built by the public constructor or of.
 */
package unnamed;

public class BooleanValue extends StateMessage {
    public final boolean flag;

    public BooleanValue(boolean flag) {
        this.flag = flag;
    }

    public static BooleanValue of(boolean flag) {
        return new BooleanValue(flag);
    }
}
