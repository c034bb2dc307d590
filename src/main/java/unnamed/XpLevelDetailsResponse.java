/*
 * Parses experience-level details: current level, experience values, bet settings for the current
 * and next level, and reward factors. Nested bet-settings tables are read by temporarily pointing
 * the base-class getters at them. A failed status, or a bet-settings value that is not a table,
 * sets error code 2 on the status.
 */
package unnamed;

import java.util.Hashtable;

public class XpLevelDetailsResponse extends BaseResponse
{
    public static final ResponseFactory FACTORY = new ResponseFactory<Hashtable>()
    {
        @Override
        public ResponseStatus create(Hashtable values, Hashtable headers, int statusCode)
        {
            return new XpLevelDetailsResponse(values, headers, statusCode);
        }
    };

    public Integer currentLevel;
    public Double currentLevelXP;
    public Double currentLevelMaxXP;
    public Double nextLevelMaxXP;
    public BetSettings currentLevelBetSettings;
    public BetSettings nextLevelBetSettings;
    public Long levelUpBonus;
    public Long rewardFactor;
    public Long nextLevelRewardFactor;

    public XpLevelDetailsResponse(Hashtable values, Hashtable headers, int statusCode)
    {
        super(values, headers, statusCode);
        // On a non-OK status, every field stays null and the error is set to 2.
        if (status.isOk())
        {
            this.currentLevel = this.getInt2("currentLevel", null);
            this.currentLevelXP = this.getDouble("currentLevelXP", null);
            this.currentLevelMaxXP = this.getDouble("currentLevelMaxXP", null);
            this.nextLevelMaxXP = this.getDouble("nextLevelMaxXP", null);
            // The lookup ignores case and runs first so that an absent key leaves the settings
            // null instead of passing null to parseBetSettings, which would flag an error.
            if (!this.isMissingIgnoreCase("currentLevelBetSettings"))
            {
                this.currentLevelBetSettings = this.parseBetSettings(this.getHashtable("currentLevelBetSettings"));
            }
            if (!this.isMissingIgnoreCase("nextLevelBetSettings"))
            {
                this.nextLevelBetSettings = this.parseBetSettings(this.getHashtable("nextLevelBetSettings"));
            }
            // levelUpBonus defaults to null when absent, while the two reward factors below
            // default to 0.
            this.levelUpBonus = this.getLong("levelUpBonus", null);
            this.rewardFactor = this.getLong("rewardFactor", 0L);
            this.nextLevelRewardFactor = this.getLong("nextLevelRewardFactor", 0L);
        }
        else
        {
            status.setError(2);
        }

    }

    /**
     * Parses a bet settings table into a BetSettings object
     */
    private BetSettings parseBetSettings(Object responseObject)
    {
        // Returns null, after setting error 2, when the status is already bad or the value is not
        // a table.
        BetSettings settings = null;

        if (status.isOk() && responseObject instanceof Hashtable)
        {
            Hashtable betTable = (Hashtable) responseObject;

            // Saves the outer table so it can be restored once the nested fields are read. Without
            // that, later getters in the constructor would read the bet table.
            Hashtable old = this.getValues();
            this.initValues(betTable);

            settings = new BetSettings();
            // Each bet value that is missing stays null.
            settings.minBet = this.getInt2("minBet", null);
            settings.maxBet = this.getInt2("maxBet", null);
            settings.defaultBet = this.getInt2("defaultBet", null);

            this.initValues(old);
        }
        else
        {
            status.setError(2);
        }

        return settings;
    }

}
