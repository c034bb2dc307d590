package unnamed;

public class GameRoundSettings
{
    /**
     * Boxed fields stay null when the server omits them.
     */
    public Boolean featured;
    public Boolean isNew;
    public Integer position;
    public Double multiplier;
    public Integer count;
    public User rules;
}
