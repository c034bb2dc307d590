package unnamed;

/**
 * Int values are primitives and read 0 when never set.
 */
public class ProgressInfo
{
    public int boosterTypeId;
    public int percentage;
    public int timeRemainingInSeconds;
    public String startDateUtc;
    public String expireDateUtc;
}
