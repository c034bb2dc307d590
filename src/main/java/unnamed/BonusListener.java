/*
 * Callbacks through which the timed-bonus state reports boost, claim and balance changes to the
 * view's item.
 */
package unnamed;

public interface BonusListener {

    void onBonusTimerState(AnimationListener component, boolean boosted);

    void onBonusBoostChanged(boolean boosted, AnimationListener component);

    void onBalanceChanged(LayoutMetrics endState, AnimationListener component);

    void onClaimStateChanged(boolean boosted);
}
