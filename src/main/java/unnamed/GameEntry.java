package unnamed;

import java.util.Vector;

/**
 * Mutable game listing holder; tags and abTesting start null.
 */
public class GameEntry {
    public String title;
    public int nrgsId;
    public boolean isHtmlFive;
    public int maxLines;
    public String gameStatus;
    public boolean jackpot;
    public boolean isNew;
    public boolean top;
    public String[] tags;
    public Vector<IntPair> abTesting;

    /**
     * Stores first as nrgsId and second as distributionPercentage, with no ordering check.
     */
    public static class IntPair {
        public int nrgsId;
        public int distributionPercentage;

        public IntPair(int first, int second) {
            nrgsId = first;
            distributionPercentage = second;
        }
    }
}
