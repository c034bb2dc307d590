/*
 * Level and bet summary built on BooleanAvailability. It fills primitive fields from the data
 * table only when the status is OK.
 */
package unnamed;

import java.util.Hashtable;

public class XpLevelSummary extends BooleanAvailability
{
    public int currentLevel;
    public double currentLevelXP;
    public double currentLevelMaxXP;
    public double nextLevelMaxXP;
    public int defaultBet;
    public int minBet;
    public int maxBet;
    
    public XpLevelSummary(Hashtable data)
    {
        super(data);
        
        // On a failed status all fields keep their Java defaults of 0 and 0.0.
        if (this.status.isOk())
        {
            // Uses the single-argument getters, which take no default value, unlike the
            // two-argument forms used in XpLevelDetailsResponse.
            this.currentLevel = this.getInt2("currentLevel");
            this.currentLevelXP = this.getDouble("currentLevelXP");
            this.currentLevelMaxXP = this.getDouble("currentLevelMaxXP");
            this.nextLevelMaxXP = this.getDouble("nextLevelMaxXP");
            this.defaultBet = this.getInt2("defaultBet");
            this.minBet = this.getInt2("minBet");
            this.maxBet = this.getInt2("maxBet");
        }
    }
}
