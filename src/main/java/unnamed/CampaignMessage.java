/*
 * Describes a campaign message: its type, sort position, start time, duration and an optional
 * level requirement. The nested enum parses type names.
 */
package unnamed;

import java.util.Date;

public class CampaignMessage
{
    public enum CampaignType
    {
        SOI,
        DOI,
        Daily,
        Time,
        LevelUp,
        StartMoney,
        OutOfTwists,
        MemberGetsMember,
        Compensation,
        Leaderboard,
        Link,
        Challenge,
        Stampcard,
        Consent,
        LeaderboardV2,
        VideoAdLobby,
        Generic;

        /**
         * Matches on the constant name, because these constants have no custom string, and ignores
         * case, so "levelup" gives LevelUp. There is no explicit null check, but
         * equalsIgnoreCase(null) is false, so null input falls through to a null result.
         */
        public static CampaignType fromString(String typeString)
        {
            CampaignType result = null;
            
            for (CampaignType type : CampaignType.values())
            {
                if (type.toString().equalsIgnoreCase(typeString))
                {
                    result = type;
                    break;
                }
            }
            
            return result;
        }
    }
    
    public CampaignType type;
    /**
     * A primitive, so it reads 0 when never assigned.
     */
    public int sortOrder;
    public Date startDate;
    /**
     * Duration in milliseconds, measured from startDate.
     */
    public long durationMillis;
    /**
     * Boxed, so null stands for no level requirement.
     */
    public Integer levelRequirement;
}
