/*
 * Plain holder for a challenge summary; rank is nullable, unlike position.
 */
package unnamed;

import java.util.List;

public class ChallengeSummary {
    public int position;
    public String name;
    public String imageUrl;
    public Integer rank;
    public List<Integer> playerIds;
    public List<TaskDetails> tasks;
}
