/*
 * Reward record with enum state and money type; the other fields stay null until set.
 */
package unnamed;

import java.util.List;

public class Reward {
    public Integer id;
    public GamePackageState status;
    public String expirationDate;
    public MoneyType moneyType;
    public List<Integer> gameIds;
    public Integer roundsLeft;
    public Integer roundsTotal;
}
