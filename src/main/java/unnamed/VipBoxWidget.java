/*
 * Builds the VIP status box: background, current badge, info icon, level title, info text,
 * progress bar and next rank badge, topped by a button as large as the box. The box size is stored
 * in fields at creation, because later callbacks resize widgets from it. String properties load
 * badges, set tagged text and switch between the VIP-available and unavailable layouts on the
 * primary executor; a boolean keyed by the progress bar id switches between a two-line and a
 * three-line info layout. Widgets take ids from VipStatusComponent, apart from the info icon,
 * whose id is private.
 */
package unnamed;

import com.rennonex.app.widgets.IImageViewWidget;
import unnamed.CellStyles.FontSize;
import unnamed.CellStyles.FontWeight;

public class VipBoxWidget extends ViewBuilderHelper {
    /**
     * Drawn once from IdGenerator when the class loads; only this class looks the info icon up.
     */
    private static final int INFO_IMAGE = IdGenerator.nextId();

    /**
     * Width and height of the created container, read again by onPropertyUpdated and
     * onBooleanProperty to resize the title and info text.
     */
    double width;
    double height;
    /**
     * Read once at creation from the controller option; onPropertyUpdated uses it again when VIP
     * becomes available.
     */
    boolean infoButtonShown;

    @Override
    public Widget createView(Object parentContainer, final ControllerFacade controller, StateBase state,
            AnimationSink mAnimationSink, WidgetRect bounds) {
        final WidgetFactory f = getWidgetFactory();
        final ContainerWidget parent = f.createContainer(parentContainer);

        this.width = parent.getWidth();
        this.height = parent.getHeight();

        // Every margin is a fraction of this padding; for a width of 300 it is 6.
        double padding = width * 0.02;

        // The option must be present, because a null value fails unboxing with a
        // NullPointerException.
        infoButtonShown = (Boolean) controller.getOption("property_show_info_button");

        // background
        IImageViewWidget bg = f.createImage("vip_box_bg");
        parent.addChild(bg);
        bg.setSize(width, height);
        bg.setContentMode(2);

        // vip symbol
        final IImageViewWidget vipImage = f.createBlankImage(false);
        parent.addChild(vipImage);
        vipImage.setId(VipStatusComponent.VIP_BADGE);
        // The badge is a square 30% of the width and sits slightly above the background's center,
        // since its y subtracts 0.6 of its height instead of half.
        vipImage.setSize(width * 0.3, width * 0.3);
        vipImage.setY(bg.getCenterY() - vipImage.getHeight() * 0.6);
        vipImage.setX(padding);

        // info symbol
        IImageViewWidget infoImage = f.createImage("info_icon");
        parent.addChild(infoImage);
        infoImage.setId(INFO_IMAGE);
        infoImage.setSize(width * 0.1, width * 0.1);
        // The info icon is 10% of the width, kept two paddings from the right edge; for width 300
        // it is 30 wide at x = right edge - 30 - 12.
        infoImage.setX(bg.getRight() - infoImage.getWidth() - padding * 2);
        infoImage.setY(padding * 2.5);

        // vip level
        final TextTags titleText = f.createTextTags();
        parent.addChild(titleText);
        titleText.setId(VipStatusComponent.VIP_LEVEL_TEXT);

        // The title fills what the badge and info icon leave: 300 - 90 - 30 - 18 = 162 for a width
        // of 300.
        titleText.setSize(width - vipImage.getWidth() - infoImage.getWidth() - padding * 3, height * 0.2);
        titleText.setX(vipImage.getRight() + padding);
        titleText.setY(height * 0.15);
        CellStyles.styleText(titleText, FontSize.SMALL, FontWeight.BOLD);
        titleText.setHorizontalAlignment(32);

        // vip additional info
        final TextTags vipInfoText = f.createTextTags();
        parent.addChild(vipInfoText);
        vipInfoText.setId(VipStatusComponent.VIP_LEVEL_INFO_TEXT);

        // The info text may extend under the info icon, so only the badge and padding are taken
        // from its width.
        vipInfoText.setSize(width - vipImage.getWidth() - padding * 3, height * 0.5);
        vipInfoText.setX(vipImage.getRight() + padding);
        // On Android the info text starts right at the title's bottom; on other platforms it
        // overlaps it by half a padding.
        if (getScreen().getDevice().getPlatform() == Platform.android) {
            vipInfoText.setY(titleText.getBottom());
        } else {
            vipInfoText.setY(titleText.getBottom() - padding / 2);
        }
        vipInfoText.setHorizontalAlignment(16);
        CellStyles.styleText(vipInfoText, FontSize.SMALL, FontWeight.BOLD);
        vipInfoText.setMaxLines(2);

        // levelup progress bar
        final ButtonStyleWidget vipLevelProgress = f.createProgressBar();
        parent.addChild(vipLevelProgress);
        vipLevelProgress.setId(VipStatusComponent.VIP_PROGRESS_BAR);

        vipLevelProgress.setSize(width * 0.75, height * 0.15);
        // The bar starts half a padding above the badge's bottom and takes 75% of the width,
        // leaving room for the next rank badge on its right.
        vipLevelProgress.setY(vipImage.getBottom() - padding / 2);
        vipLevelProgress.setX(padding * 2);
        CellStyles.styleProgressBar(vipLevelProgress, ButtonStyleWidget.ButtonShape.ROUNDED_BROWN,
                ButtonStyleWidget.ButtonColor.YELLOW);

        // next vip rank image
        final IImageViewWidget vipProgressImage = f.createBlankImage(false);
        parent.addChild(vipProgressImage);
        vipProgressImage.setId(VipStatusComponent.NEXT_VIP_RANK_IMAGE);
        vipProgressImage.setSize(width * 0.15, width * 0.15);
        vipProgressImage.setY(vipLevelProgress.getCenterY() - vipProgressImage.getHeight() / 2);
        vipProgressImage.setX(vipLevelProgress.getRight() + padding);

        // Added last and sized to the whole box, so it lies over all the other children.
        ButtonApi infoButton = f.createButton();
        parent.addChild(infoButton);
        infoButton.setId(VipStatusComponent.INFORMATION_BUTTON);
        infoButton.setSize(width, height);

        return parent;
    }

    @Override
    public void onPropertyUpdated(String property, final Object value) {
        super.onPropertyUpdated(property, value);
        final Widget r = getRootWidget();
        if (r == null) {
            return;
        }
        // Every branch except the last posts its widget changes to the primary executor; a value
        // of the wrong type matches no branch and is ignored.
        if ("propertyVipAvailable".equals(property) && (value instanceof Boolean)) {
            ExecutorHelper.executeOnPrimary(new Runnable() {
                @Override
                public void run() {
                    boolean vip = (Boolean) value;
                    TextWidget titleText = (TextWidget) r.findById(VipStatusComponent.VIP_LEVEL_TEXT);
                    TextWidget vipInfoText = (TextWidget) r.findById(VipStatusComponent.VIP_LEVEL_INFO_TEXT);
                    ButtonApi infoButton = (ButtonApi) r.findById(VipStatusComponent.INFORMATION_BUTTON);
                    IImageViewWidget infoImage = (IImageViewWidget) r.findById(INFO_IMAGE);
                    IImageViewWidget vipImage = (IImageViewWidget) r.findById(VipStatusComponent.VIP_BADGE);
                    if (titleText == null || vipInfoText == null || infoButton == null || vipImage == null) {
                        return;
                    }
                    // Without VIP the title grows to 80% of the height and shows the translated
                    // unavailable text, while the info text, info icon and button are switched
                    // off.
                    if (!vip) {
                        infoButton.setEnabled(false);
                        infoImage.setVisible(false);
                        vipInfoText.setVisible(false);
                        titleText.setHeight(height * 0.8);
                        titleText.setText(translate("loc_vip_unavailable"));
                    } else {
                        // With VIP the title returns to 20% of the height and the button and icon
                        // follow the option read at creation; the title text itself is not changed
                        // here.
                        infoButton.setEnabled(infoButtonShown);
                        infoImage.setVisible(infoButtonShown);
                        vipInfoText.setVisible(true);
                        titleText.setHeight(height * 0.2);
                    }
                }
            });
        }

        else if ("propertySetCurrentVipBadge".equals(property) && (value instanceof String)) {
            final String badge = (String) value;
            ExecutorHelper.executeOnPrimary(new Runnable() {
                @Override
                public void run() {
                    IImageViewWidget badgeImage = (IImageViewWidget) r.findById(VipStatusComponent.VIP_BADGE);
                    if (badgeImage != null) {
                        // The badge is loaded at the image's current size, so the new badge keeps
                        // the size set in createView.
                        DSize size = badgeImage.getImageSize();
                        badgeImage.loadImage(badge, size);
                    }
                }
            });
        }

        else if ("propertySetNextVipBadge".equals(property) && (value instanceof String)) {
            final String badge = (String) value;
            ExecutorHelper.executeOnPrimary(new Runnable() {
                @Override
                public void run() {
                    IImageViewWidget nextImage = (IImageViewWidget) r.findById(VipStatusComponent.NEXT_VIP_RANK_IMAGE);
                    if (nextImage != null) {
                        DSize size = nextImage.getImageSize();
                        nextImage.loadImage(badge, size);
                    }
                }
            });
        }

        else if ("propertySetVipText".equals(property) && (value instanceof String)) {
            final String userName = (String) value;
            // The text is set only when both highlight tags are present; any other string leaves
            // the previous title unchanged.
            if (userName.contains("<highlight>") && userName.contains("</highlight>")) {
                ExecutorHelper.executeOnPrimary(new Runnable() {
                    @Override
                    public void run() {
                        TextTags text = (TextTags) r.findById(VipStatusComponent.VIP_LEVEL_TEXT);
                        if (text != null) {
                            text.setHighlightColors(-1653152, -1653152);
                            text.setHighlightOutline(0f, -1653152);
                            text.setTaggedText(userName);
                        }
                    }
                });
            }
        }

        else if ("propertySetVipInfoText".equals(property) && (value instanceof String)) {
            final String info = (String) value;
            // The same tag check as the title applies, so plain info strings are not shown.
            if (info.contains("<highlight>") && info.contains("</highlight>")) {
                ExecutorHelper.executeOnPrimary(new Runnable() {
                    @Override
                    public void run() {
                        TextTags text = (TextTags) r.findById(VipStatusComponent.VIP_LEVEL_INFO_TEXT);
                        if (text != null) {
                            text.setHighlightColors(-1653152, -1653152);
                            text.setHighlightOutline(0f, -1653152);
                            text.setTaggedText(info);
                        }
                    }
                });
            }
        }

        else if ("property_show_info_button".equals(property) && (value instanceof Boolean)) {
            // Runs on the calling thread and only toggles the icon; the button's enabled state and
            // infoButtonShown stay as they are.
            IImageViewWidget infoImage = (IImageViewWidget) r.findById(INFO_IMAGE);
            if (infoImage != null) {
                infoImage.setVisible((Boolean) value);
            }
        }
    }

    @Override
    public void onBooleanProperty(ControllerFacade controller, int id, boolean value) {
        super.onBooleanProperty(controller, id, value);
        Widget r = getRootWidget();
        if (r == null) {
            return;
        }
        // The progress bar id is the key for switching layouts; the bar widget itself is not
        // touched.
        if (id == VipStatusComponent.VIP_PROGRESS_BAR) {
            TextTags vipInfoText = (TextTags) r.findById(VipStatusComponent.VIP_LEVEL_INFO_TEXT);
            IImageViewWidget vipImage = (IImageViewWidget) r.findById(VipStatusComponent.VIP_BADGE);
            if (vipInfoText == null || vipImage == null) {
                return;
            }
            // True keeps the creation layout, with the badge raised and two lines of info text at
            // half the height.
            if (value) {
                vipImage.setY((height / 2) - vipImage.getHeight() * 0.6);
                vipInfoText.setHeight(height * 0.5);
                vipInfoText.setMaxLines(2);
            } else {
                // False centers the badge vertically and gives the info text 65% of the height and
                // up to three lines.
                vipImage.setY((height / 2) - vipImage.getHeight() / 2);
                vipInfoText.setHeight(height * 0.65);
                vipInfoText.setMaxLines(3);
            }

        }
    }

}
