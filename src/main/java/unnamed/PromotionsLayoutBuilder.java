/*
 * Passes its arguments straight to AnimatedPanel and reports itself neither visible nor enabled at
 * any width.
 */
package unnamed;

public class PromotionsLayoutBuilder extends AnimatedPanel {
    public PromotionsLayoutBuilder(ActivityProvider activityProvider, StateBase requestParams, int width, int height, boolean openImmediately) {
        super(activityProvider, requestParams, width, height, openImmediately);
    }

    @Override
    public boolean isVisibleAt(int width) {
        return false;
    }

    @Override
    public boolean isEnabledAt(int width) {
        return false;
    }
}
