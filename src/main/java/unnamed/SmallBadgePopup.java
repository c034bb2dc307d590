/*
 * AnimatedPopupBase variant with the badge background and the close button at 91% of the popup
 * width.
 */
package unnamed;

public abstract class SmallBadgePopup extends AnimatedPopupBase {

    @Override
    protected String getBackgroundImageKey() {
        return "popup_small_badge_bg";
    }

    @Override
    protected double getCloseButtonXFactor() {
        return 0.91;
    }

}
