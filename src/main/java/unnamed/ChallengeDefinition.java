package unnamed;

import java.util.List;

/**
 * Challenge definition; challengeTemplateId, timeToEnd and challengeType are references and stay null until set.
 */
public class ChallengeDefinition {
    public int id;
    public Integer challengeTemplateId;
    public String contentSet;
    public String name;
    public String startDate;
    public String endDate;
    public boolean gamesCommon;
    public Audience channel;
    public List<ChallengeTask> milestones;
    public Long timeToEnd;
    public SortDirection challengeType;
}
