package unnamed;

/**
 * All fields are boxed, so an absent value stays null rather than zero.
 */
public class CoinpackEntry
{
    public String title;
    public Double amount;
    public Long timestamp;
    public String currencyCode;
    public Integer quantity;
    public Integer minLevel;
    public Integer maxLevel;
    public Integer rank;
    public Integer position;
    public Integer score;
    public String message;
    public Long expiryTime;
    public String description;
    public Long updatedTime;
}
