/*
 * Builds a download confirmation popup: a title, a message, a download button and a row of three
 * images (an icon with a caption, an arrow and a second icon) scaled to fill the gap between
 * message and button. When the controller's external-download option is exactly Boolean.FALSE, it
 * also adds an inactive container with a circular progress widget, a progress text and a size
 * label. onBooleanProperty later switches that container through the progress property's id.
 * Widgets are placed partly as fractions of the root and partly by the row layout.
 */
package unnamed;

import com.ixledor.gta.app.states.StateIconDownloadConfirmation;
import com.rennonex.app.widgets.IImageViewWidget;

public class IconDownloadConfirmation extends AbstractPopupScreen {
    private static final boolean SHOW_BOUNDS = false;
    /**
     * Ids of the three row images; the init frames at the end of play refer to them.
     */
    private static final int IMAGE_NO_THUMB = IdGenerator.nextId();
    private static final int IMAGE_ARROW = IdGenerator.nextId();
    private static final int IMAGE_GAME = IdGenerator.nextId();
    /**
     * Id of the progress container, shared by play and onBooleanProperty.
     */
    private static final int ARC_PROGRESS_CONTAINER = IdGenerator.nextId();

    public IconDownloadConfirmation() {
        super(ViewOptions.builder().setStyle(CellStyles.ColorScheme.GLASS_NO_DIVIDER_BIG).setMode(CellStyles.AccentColor.YELLOW).build());
    }

    @Override
    public void play(ContainerWidget root, ControllerFacade controller, StateBase state, AnimationSink sink, WidgetRect bounds) {
        final WidgetFactory f = getWidgetFactory();

        // Create title.
        createTitleLabel(StateIconDownloadConfirmation.LABEL_TITLE, null);

        double width = root.getWidth();
        double height = root.getHeight();

        // Enable extending over boundaries.
        root.setClipChildren(false);

        final TextWidget message = f.createText();
        root.addChild(message);
        message.setId(StateIconDownloadConfirmation.LABEL_MSG);
        CellStyles.applyTextStyle(message, CellStyles.FontSize.LARGE);
        // The message is 90% of the root width and 30% of its height.
        message.setSize(width * 0.90, height * 0.30);
        message.setHorizontalAlignment(Alignment.ALIGN_CENTER_HORIZONTAL);
        message.setVerticalAlignment(Alignment.ALIGN_CENTER_VERTICAL);
        message.apply();

        final ButtonApi download = f.createButton();
        root.addChild(download);
        download.setId(StateIconDownloadConfirmation.BUTTON_DOWNLOAD);
        CellStyles.applyButtonStyle(download, 11);
        download.setWidth(width * 0.30);
        download.setOffsetY(0.0);
        download.apply();

        AnchoredWidget imagesRow = f.createRow(Orientation.HORIZONTAL);
        root.addChild(imagesRow);
        imagesRow.addChildWithMargin(message, CellStyles.spacing() / 4, true);
        // The row height is the gap from the message's bottom to the button's top, less two
        // spacings: with the button at 400, the message bottom at 200 and spacing 20 it is 160, so
        // the images are 104, 40 and 128 tall.
        double h = download.getY() - message.getBottom() - 2 * CellStyles.spacing();
        imagesRow.setHeight(h);
        imagesRow.setAlignment(AnchoredWidget.AnchorPoint.CENTER);
        imagesRow.setSpacing(CellStyles.padding());
        imagesRow.setClipChildren(false);
        addIconImage(imagesRow, "small_icon_nothumb", IMAGE_NO_THUMB, 0.65 * h);
        addScaledImage(imagesRow, "arrow", IMAGE_ARROW, 0.25 * h);
        addScaledImage(imagesRow, "small_icon_bord", IMAGE_GAME, 0.80 * h);
        imagesRow.setVisible(true);
        imagesRow.apply();

        // Only an explicit Boolean.FALSE adds the progress container; null, a missing option or
        // any other value skips it.
        if (Boolean.FALSE.equals(controller.getOption("property_ext_download"))) {
            ContainerWidget container = f.createContainer(width * 0.5, height * 0.5);
            root.addChild(container);
            container.setOffsetY(0.0);
            container.apply();
            container.setId(ARC_PROGRESS_CONTAINER);
            addDownloadArc(container, width * 0.12, getHost().getDeviceInfo().getPlatform());
            // Starts inactive; the progress property switches it later.
            container.setActive(false);
        }

        FrameBuilder.addInitFramesDefault(sink, new int[] { IMAGE_ARROW, IMAGE_NO_THUMB, IMAGE_GAME }, 0);
    }

    private void addDownloadArc(BaseWidget container, double size, Platform platform) {
        // A square of side size placed within the container's bounds for the arc background.
        WidgetRect fitInside = WidgetRect.alignWithinRect(container.getBounds(), new DSize(size, size), 51);
        final WidgetFactory f = getWidgetFactory();
        IImageViewWidget backgroundArc = f.createImage("download_arc_background");
        container.addChild(backgroundArc);
        backgroundArc.setBounds(fitInside);

        // Negative amounts shrink the inner rect inside the arc background: size 120 gives -7.8 on
        // android and -3.72 elsewhere.
        double sub = size * (platform == Platform.android ? -0.065 : -0.031);
        WidgetRect innerBounds = fitInside.inflate(sub, sub);

        final TextWidget progressText = f.createText();
        container.addChild(progressText);
        progressText.setId(StateIconDownloadConfirmation.LABEL_DOWNLOAD_PROGRESS);
        CellStyles.applyTextStyle(progressText, CellStyles.FontSize.NORMAL, CellStyles.FontWeight.BOLD);
        // The progress text takes 65% of the inner rect in each direction.
        progressText.setBounds(WidgetRect.alignWithinRect(innerBounds, new DSize(innerBounds.width * 0.65, innerBounds.height * 0.65),
                35));
        progressText.setVerticalAlignment(Alignment.ALIGN_CENTER_VERTICAL);
        progressText.setHorizontalAlignment(Alignment.ALIGN_CENTER_HORIZONTAL);
        progressText.setBackgroundColor(0x78000000);
        ProgressWidget progress = f.createProgress();
        container.addChild(progress);
        progress.setId(StateIconDownloadConfirmation.VALUE_SELECTOR_PROGRESS);
        progress.setBounds(innerBounds);

        progress.setColors(-786433, -786433);
        progress.setAngles(180,180);
        progress.setThickness(0.25);

        float textSize = CellStyles.sizeOf(CellStyles.FontSize.NORMAL);
        // The size label sits above the ring: its top is 1.7 text sizes above the inner top and it
        // is 1.3 text sizes tall, across the arc's full width. For text size 20 that is 34 above
        // and 26 tall; the rounded background uses the same bounds.
        WidgetRect textBounds = new WidgetRect(fitInside.x, innerBounds.y - 1.7 * textSize, fitInside.width, textSize * 1.3);

        IImageViewWidget textBackground = f.createImage("dark_rounded_bg");
        container.addChild(textBackground);
        textBackground.setContentMode(2);
        textBackground.setBounds(textBounds);

        TextWidget sizeText = f.createText();
        container.addChild(sizeText);
        sizeText.setId(StateIconDownloadConfirmation.LABEL_DOWNLOAD_SIZE);
        CellStyles.applyTextStyle(sizeText, CellStyles.FontSize.NORMAL, CellStyles.FontWeight.BOLD);
        sizeText.setBounds(textBounds);
        sizeText.setVerticalAlignment(Alignment.ALIGN_CENTER_VERTICAL);
        sizeText.setHorizontalAlignment(Alignment.ALIGN_CENTER_HORIZONTAL);

    }

    /**
     * Width comes from the image's aspect ratio: an 80x100 image at h = 104 is 83.2 wide. The
     * image sits in a holder that carries the id, with a caption 1.1 text heights tall at the
     * icon's width.
     */
    private void addIconImage(BaseWidget imagesRow, String imageName, int id, double h) {
        IImageViewWidget icon = getWidgetFactory().createImage(imageName);
        double rowH = h;
        double iconW = icon.getWidth() / icon.getHeight() * h;
        ContainerWidget holder = getWidgetFactory().createContainer(iconW, rowH);
        imagesRow.addChild(holder);
        holder.setId(id);

        holder.addChild(icon);
        icon.setSize(iconW, rowH);

        TextWidget title = getWidgetFactory().createText();
        holder.addChild(title);
        CellStyles.applyTextStyle(title, CellStyles.FontSize.NORMAL);
        title.setSize(iconW, title.getTextHeight() * 1.1);
        title.setHorizontalAlignment(Alignment.ALIGN_CENTER_HORIZONTAL);
        title.setVerticalAlignment(Alignment.ALIGN_CENTER_VERTICAL);
        title.refresh();
        title.setText("Book of Ra Deluxe");
    }

    /**
     * Scales the image to height h keeping its aspect ratio; here the image itself carries the id.
     */
    private void addScaledImage(BaseWidget imagesRow, String imageName, int id, double h) {
        IImageViewWidget down = getWidgetFactory().createImage(imageName);
        imagesRow.addChild(down);
        down.setId(id);
        down.setSize(down.getWidth() / down.getHeight() * h, h);
    }

    @Override
    public void onBooleanProperty(ControllerFacade controller, int propertyId, boolean value) {
        if (propertyId == StateIconDownloadConfirmation.VALUE_SELECTOR_PROGRESS) {
            WidgetUtils.setChildFlag(getRootWidget(), ARC_PROGRESS_CONTAINER, value);
        }
    }
}
