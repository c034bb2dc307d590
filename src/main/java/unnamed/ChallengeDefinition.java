package unnamed;

import java.util.List;

/**
 * Challenge definition; playerId, endTime and order are references and stay null until set.
 */
public class ChallengeDefinition {
    public int challengeNumber;
    public Integer playerId;
    public String name;
    public String description;
    public String imageUrl;
    public String startDate;
    public boolean active;
    public Audience settings;
    public List<ChallengeTask> tasks;
    public Long endTime;
    public SortDirection order;
}
