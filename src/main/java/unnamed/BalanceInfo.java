/*
 * Holds a balance snapshot in four boxed amounts, with fun money as a whole-number Long. toString
 * prints all four and shows "null" for any field never set.
 */
package unnamed;

public class BalanceInfo
{
    public Double realMoney;
    public Long funMoney;
    public Double bonusMoney;
    public Double totalMoney;

    @Override
    public String toString()
    {
        return "BalanceInfo - fun: " + this.funMoney + " real: " + this.realMoney + " bonus: " + this.bonusMoney + " total: " + this.totalMoney;
    }

}
