/*
 * State message with one final int, built only through of because the constructor is private.
 */
package unnamed;

public class IntValue extends StateMessage {
    public final int value;

    private IntValue(int value) {
        this.value = value;
    }

    public static IntValue of(int value) {
        return new IntValue(value);
    }
}
