package unnamed;

/**
 * gameId is primitive, so it reads 0 when never set.
 */
public class GameInfo3
{
    public int gameId;
    public String vendor;
    public String title;
}
