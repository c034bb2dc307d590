package unnamed;

/**
 * Point values are primitives and read 0 when never set.
 */
public class ProgressInfo
{
    public int currentPoints;
    public int minPoints;
    public int maxPoints;
    public String imageUrl;
    public String title;
}
