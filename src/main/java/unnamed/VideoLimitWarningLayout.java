/*
 * Lays out the video-limit warning popup: a title, a two-line wait text bound to the title, a
 * two-line upgrade text, and the upgrade and OK buttons. It then adds visible frames for
 * everything but the title.
 */
package unnamed;

import com.ixledor.gta.app.states.StateVideoLimitWarning;

public class VideoLimitWarningLayout extends AnimatedPopupBase {

    private static final boolean SHOW_BOUNDS = false;

    @Override
    protected String getHeaderImageKey() {
        return "video_icon_active";
    }

    @Override
    public void play(ContainerWidget container, ControllerFacade dispatcher, StateBase state, AnimationSink sink, final WidgetRect bounds) {
        TextTags title = createTitle(StateVideoLimitWarning.LABEL_TITLE);

        TextWidget waitLabel = getFactory().createText();
        container.addChild(waitLabel);

        CellStyles.applyStyle(waitLabel, CellStyles.FontSize.NORMAL);
        waitLabel.setId(StateVideoLimitWarning.LABEL_WAIT);
        waitLabel.bindLabel(title, CellStyles.defaultWeight(), true);

        waitLabel.setWidth(bounds.width * .9);
        // Room for two lines at 1.3 times the font size: a size of 20 gives 20 * 1.3 * 2 = 52.
        waitLabel.setHeight(CellStyles.sizeOf(CellStyles.FontSize.NORMAL) * 1.3 * 2);
        waitLabel.measure();
        waitLabel.setMaxLines(2);
        waitLabel.setAlignment(Alignment.ALIGN_CENTER_HORIZONTAL);

        TextTags upgradeTextLabel = getFactory().createLabel();
        container.addChild(upgradeTextLabel);

        CellStyles.applyStyle(upgradeTextLabel, CellStyles.FontSize.NORMAL);
        upgradeTextLabel.setId(StateVideoLimitWarning.LABEL_UPGRADE);
        // Example: bounds at y 100 and 800 high put the upgrade text at 100 + 460 = 560.
        upgradeTextLabel.setY(bounds.y + bounds.height * 0.575);
        upgradeTextLabel.setWidth(bounds.width * .9);
        upgradeTextLabel.setHeight(CellStyles.sizeOf(CellStyles.FontSize.NORMAL) * 1.3 * 2);
        upgradeTextLabel.measure();
        upgradeTextLabel.setMaxLines(2);
        upgradeTextLabel.setAlignment(Alignment.ALIGN_CENTER_HORIZONTAL);

        ButtonApi upgradeButton = getFactory().createButton();
        container.addChild(upgradeButton);

        CellStyles.applyStyle(upgradeButton, 11);
        upgradeButton.setId(StateVideoLimitWarning.BUTTON_UPGRADE);
        upgradeButton.setWidth(bounds.width * .3);
        upgradeButton.measure();
        // The bottom edge lands at 90% of the bounds height: y 100, height 800 and a 60-high
        // button give 760.
        upgradeButton.setY(bounds.y + bounds.height * 0.9 - upgradeButton.getHeight());

        ButtonApi okButton = getFactory().createButton();
        container.addChild(okButton);

        CellStyles.applyStyle(okButton, 11);
        okButton.setId(StateVideoLimitWarning.BUTTON_OK);
        okButton.setWidth(bounds.width * .3);
        okButton.measure();
        // Computed the same way as the upgrade button's, so both buttons share a row; their x
        // positions are not set here.
        okButton.setY(bounds.y + bounds.height * 0.9 - upgradeButton.getHeight());

        FrameBuilder.addVisibleFramesDefault(sink, new int[]{
                StateVideoLimitWarning.LABEL_WAIT, StateVideoLimitWarning.LABEL_UPGRADE,
                StateVideoLimitWarning.BUTTON_UPGRADE, StateVideoLimitWarning.BUTTON_OK},
                0);
    }
}
