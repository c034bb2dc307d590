/*
 * Plain mutable holder for a bonus amount, multiplier, label and expiry.
 */
package unnamed;

public class BonusInfo {
    public int amount;
    public int multiplier;
    public String label;
    public long expiresAt;
}
