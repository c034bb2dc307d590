package unnamed;

public class LastPlayedGamesData
{
    public int gameId;
    public String lastStartDate;

    @Override
    public String toString()
    {
        // Prints only the id and leaves out lastStartDate.
        return "LastPlayedGamesData - id: " + this.gameId;
    }

}
