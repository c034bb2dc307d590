package unnamed;

public class LastPlayedGamesData
{
    public int gameId;
    public String gameName;

    @Override
    public String toString()
    {
        // Prints only the id and leaves out gameName.
        return "LastPlayedGamesData - id: " + this.gameId;
    }

}
