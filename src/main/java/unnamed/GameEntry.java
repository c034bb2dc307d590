package unnamed;

import java.util.Vector;

/**
 * Mutable game listing holder; tags and ranges start null.
 */
public class GameEntry {
    public String title;
    public int maxPlayers;
    public boolean locked;
    public int minBet;
    public String currency;
    public boolean free;
    public boolean isNew;
    public boolean hot;
    public String[] tags;
    public Vector<IntPair> ranges;

    /**
     * Stores first as start and second as end, with no ordering check.
     */
    public static class IntPair {
        public int start;
        public int end;

        public IntPair(int first, int second) {
            start = first;
            end = second;
        }
    }
}
