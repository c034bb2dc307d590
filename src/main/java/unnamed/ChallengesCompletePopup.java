/*
 * Shows a completion popup whose root ignores clicks: a title, then a large bold description
 * centred in a box 86% of the root wide and 55% tall, starting at the title's bottom. The header
 * uses the challenges icon at 1.5 scale.
 */
package unnamed;

import com.ixledor.gta.app.states.StateChallengesComplete;

/**
 * Popup displays when all challenges are completed.
 */
public class ChallengesCompletePopup extends AnimatedPopupBase {

    /** Show bounds for debug. */
    private static final boolean SHOW_BOUNDS = false;

    @Override
    public void play(ContainerWidget rootWidget, ControllerFacade controller, StateBase state, AnimationSink animationSink, WidgetRect rootBounds) {
        TextTags title = addTitle(StateChallengesComplete.LABEL_TITLE);
        rootWidget.setClickable(false);
        TextWidget label = getWidgetFactory().createTextWidget();
        rootWidget.addChild(label);
        label.setTextKey(StateChallengesComplete.LABEL_DESCRIPTION);
        label.setSize(rootBounds.width * 0.86, rootBounds.height * 0.55);
        label.setY(title.getBottom());
        // The label is refreshed before styling and alignment are applied.
        label.refresh();
        CellStyles.applyStyle(label, CellStyles.FontSize.XLARGE, CellStyles.FontWeight.BOLD);
        label.setVerticalAlignment(Alignment.ALIGN_CENTER_VERTICAL);
        label.setHorizontalAlignment(Alignment.ALIGN_CENTER_HORIZONTAL);
    }

    @Override
    protected String getHeaderImageKey() {
        return "popup_challenges_icon";
    }

    @Override
    protected double getHeaderScale() {
        return 1.5;
    }
}
