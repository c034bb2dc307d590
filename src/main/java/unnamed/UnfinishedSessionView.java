/*
 * Builds a popup offering to resume an unfinished game session. It shows a title, a placeholder
 * preview inside a frame, a resume label beside the preview, and resume and close buttons below.
 * The preview gets a class-wide id so that when a "game_info" property arrives as an Integer,
 * onPropertyUpdated can find it under the root widget and load that game's tile into it on the
 * primary executor. That lookup relies on the preview having been added by play.
 */
package unnamed;

import com.rennonex.app.mvc.components.game_list.states.StateUnfinishedSession;
import com.rennonex.app.widgets.IImageViewWidget;

public class UnfinishedSessionView extends AnimatedPopupBase {
    private static final boolean SHOW_BOUNDS = false;
    /**
     * The id is generated once when the class loads, so every instance of this popup tags its
     * preview with the same id.
     */
    private static final int GAME_ICON = IdGenerator.nextId();
    @Override
    public void play(ContainerWidget panel, ControllerFacade controller, StateBase state, AnimationSink sink,
                     WidgetRect bounds) {
        WidgetFactory resources = getWidgetFactory();

        double panelHeight = bounds.height;
        double panelWidth = bounds.width;

        addTitle(StateUnfinishedSession.LABEL_TITLE);

        IImageViewWidget preview = resources.createImage("game_preview_icon_placeholder");
        panel.addWidget(preview);
        preview.setId(GAME_ICON);
        double maxHeight = bounds.height * 0.2;
        DSize previewSize = preview.getSize();
        // The placeholder is scaled to 20% of the popup height while keeping its aspect ratio. For
        // example, a 300 by 200 image with a bounds height of 500 becomes 150 by 100.
        preview.setSize(Math.round(previewSize.width / previewSize.height * maxHeight), maxHeight);
        // The preview's left edge sits 30% of the bounds width to the left of the panel's centre.
        preview.setX(panel.getWidth() / 2.0 - bounds.width * 0.3);
        preview.setY(bounds.yAt(0.415));

        IImageViewWidget frame = resources.createImage("game_frame");
        panel.addWidget(frame);
        frame.setContentMode(2);
        // The frame is widened by half a spacing overall, a quarter on each side. With a spacing
        // of 20, it starts 5 left of and above the preview and is 10 wider and taller.
        double paddingX = CellStyles.getSpacing() / 2.0;
        double paddingY = CellStyles.getSpacing() / 2.0;
        frame.setX(preview.getX() - paddingX / 2.0);
        frame.setY(preview.getY() - paddingY / 2.0);
        frame.setWidth(preview.getWidth() + paddingX);
        frame.setHeight(preview.getHeight() + paddingY);



        TextWidget resumeText = resources.createLabel();
        panel.addWidget(resumeText);
        resumeText.setId(StateUnfinishedSession.LABEL_RESUME);
        CellStyles.apply(resumeText, CellStyles.FontSize.NORMAL, CellStyles.FontWeight.BOLD);
        resumeText.setSize(bounds.width * 0.5, CellStyles.getLineHeight() * 2.5);
        // This vertically centres the label on the preview, so the preview's position and size
        // must already be set.
        resumeText.setY(preview.getY() + preview.getHeight() / 2.0 - resumeText.getHeight() / 2.0);
        resumeText.alignRightOf(preview, CellStyles.getSpacing(), true);
        resumeText.setPadding(32);
        resumeText.setGravity(Alignment.ALIGN_CENTER_HORIZONTAL);




        ButtonApi resumeButton = resources.createButton();
        panel.addWidget(resumeButton);
        CellStyles.apply(resumeButton, 11);
        resumeButton.setId(StateUnfinishedSession.BUTTON_RESUME_GAME);
        resumeButton.setWidth(bounds.width * 0.35);
        resumeButton.setY(bounds.yAt(0.75));
        // The resume button's right edge sits half a spacing left of the panel centre, so with the
        // close button placed one spacing to its right, the gap between the two buttons is
        // centred.
        resumeButton.setX(panel.getWidth() / 2.0 - resumeButton.getWidth() - CellStyles.getSpacing() / 2.0);


        ButtonApi closeButtons = resources.createButton();
        panel.addWidget(closeButtons);
        CellStyles.apply(closeButtons, 12);
        closeButtons.setId(StateUnfinishedSession.BUTTON_CLOSE_GAME);
        closeButtons.setY(resumeButton.getY());
        // The close button takes its width from the resume button, so the resume width has to be
        // set first.
        closeButtons.setWidth(resumeButton.getWidth());
        closeButtons.alignRightOf(resumeButton, CellStyles.getSpacing(), true);

    }

    @Override
    public void onPropertyUpdated(String name, final Object value) {
        super.onPropertyUpdated(name, value);
        final Widget panel = getRootWidget();
        if (null == panel) {
            return;
        }

        // Other properties, and non-Integer values, are handled only by the superclass call above.
        if ("game_info".equals(name) && value instanceof Integer) {
            final IImageViewWidget icon = (IImageViewWidget)panel.findWidget(GAME_ICON);
            // The icon is looked up here, and the tile load into it runs later on the primary
            // executor.
            ExecutorHelper.executeOnPrimary(new Runnable() {
                @Override
                public void run() {
                    GameThumbnails.loadGameTileInto(
                            icon,
                            getScreen(),
                            (Integer)value
                            );
                }
        });
        }
    }
}
