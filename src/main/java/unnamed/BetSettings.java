/*
 * Minimum, maximum and default bet, boxed so a value missing from a response stays null.
 */
package unnamed;

public class BetSettings
{
    public Integer minBet;
    public Integer maxBet;
    public Integer defaultBet;
}
