package unnamed;

import java.util.List;

/**
 * Plain holder; boxed fields may be null when left unset.
 */
public class Reward {
    public Integer bonusId;
    public GamePackageState status;
    public String title;
    public MoneyType moneyType;
    public List<Integer> campaignIds;
    public Integer amount;
    public Integer quantity;
}
