/*
 * Lists the three kinds of shop item: coin packs, timed coin packs and boosters.
 */
package unnamed;

public enum ItemType {
    Coinpack,
    TimedCoinpack,
    Booster
}
