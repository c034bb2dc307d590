/*
 * Remembers the last N pushed booleans, with every slot starting as false, and reports whether any
 * of them is true.
 */
package unnamed;

import java.util.ArrayList;

/**
 * Fixed-size ring buffer of boolean flags.
 */
public class RecentFlags extends ArrayList<Boolean> {

    private int writeIndex;

    public RecentFlags(int pushAmounts) {
        super(pushAmounts);

        for (int certainBoolean = 0; certainBoolean < pushAmounts; certainBoolean++) {
            add(false);
        }

        writeIndex = 0;
    }

    public synchronized void push(boolean value) {
        set(writeIndex, value);

        // Wraps to 0 after the last slot: with size 3, writes go to 0, 1, 2, 0. The list must keep
        // its constructed size.
        writeIndex = (writeIndex + 1) % size();
    }

    public boolean containsTrue() {
        for (int index = 0; index < size(); index++) {
            if (get(index)) {
                return true;
            }
        }

        return false;
    }
}
