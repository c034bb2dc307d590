/*
 * Minimal game reference made of a numeric id, a URL and a title.
 */
package unnamed;

public class NrgsGame
{
    public int gameId;
    public String url;
    public String title;
}
