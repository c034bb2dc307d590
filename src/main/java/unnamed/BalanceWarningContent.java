/*
 * Builds a balance warning popup body inside the given bounds: a title, a centred message, a row
 * holding the balance label and a token image, and a buy button, each sized and placed as
 * fractions of the bounds. The controller later sends the balance text through onStringProperty.
 * That method fills the label, shrinks it to its measured text width and lays out the row again,
 * so label and token stay centred together. The row's generated id links the build step to that
 * update.
 */
package unnamed;

import com.ixledor.gta.app.states.StateHighrollerBalanceWarning;
import com.rennonex.app.widgets.IImageViewWidget;

class BalanceWarningContent extends AnimatedPopupBase {
    /**
     * Id of the balance row, generated once when the class loads; onStringProperty looks the row
     * up by it.
     */
    private static final int LAYOUT_BALANCE = IdGenerator.nextId();

    @Override
    public void play(ContainerWidget root, ControllerFacade controller, StateBase state, AnimationSink sink, WidgetRect bounds) {
        final WidgetFactory f = getWidgetFactory();

        addTitle(root, bounds, f);
        addMessage(root, bounds, f);
        addBalanceRow(root, bounds, f);
        addBuyButton(root, bounds, f);
    }

    private void addTitle(ContainerWidget root, WidgetRect bounds, WidgetFactory f) {
        final TextTags title = f.createTextLabel();
        root.addChild(title);
        // Sizes are fractions of the bounds: with 1000x500 bounds the title is 630 wide and 80
        // tall.
        title.setSize(bounds.width * 0.63, bounds.height * 0.16);
        title.setAlignedPosition(bounds.xAt(0.5), bounds.yAt(0.28), 35);
        title.setId(StateHighrollerBalanceWarning.LABEL_TITLE);
        CellStyles.applyTextStyle(title, CellStyles.FontSize.XXLARGE, CellStyles.FontWeight.BOLD, CellStyles.TextColor.MESSAGEBOX_YELLOW);
        title.setHorizontalAlignment(Alignment.ALIGN_CENTER_HORIZONTAL);
    }

    private void addBuyButton(ContainerWidget root, WidgetRect bounds, WidgetFactory f) {
        final ButtonApi button = f.createButton();
        root.addChild(button);
        CellStyles.applyButtonStyle(button, 11);
        button.setWidth(bounds.width * 0.358);
        button.setId(StateHighrollerBalanceWarning.BUTTON_BUY);
        button.setAlignedPosition(bounds.getCenterX(), bounds.yAt(0.965), 35);
    }

    private void addBalanceRow(ContainerWidget root, WidgetRect bounds, WidgetFactory f) {
        AnchoredWidget layout = f.createRow(Orientation.HORIZONTAL);
        root.addChild(layout);
        // The gap between label and token is 2% of the bounds width, e.g. 20 for a 1000-wide
        // popup.
        layout.setSpacing(bounds.width * 0.02);
        layout.setId(LAYOUT_BALANCE);
        layout.setHeight(bounds.height * 0.16);
        layout.setY(bounds.yAt(0.68));
        layout.setAlignment(AnchoredWidget.AnchorPoint.CENTER);

        TextTags label = f.createTextLabel();
        layout.addChild(label);
        label.setId(StateHighrollerBalanceWarning.LABEL_BALANCE);
        // The label takes the row's height, so the row height must be set before this line.
        label.setHeight(layout.getHeight());
        CellStyles.applyTextStyle(label, CellStyles.FontSize.XXLARGE, CellStyles.FontWeight.BOLD, CellStyles.TextColor.MESSAGEBOX_YELLOW);
        label.setVerticalAlignment(Alignment.ALIGN_CENTER_VERTICAL);

        IImageViewWidget highRollerToken = f.createImage("lobby_icon_balance_twist");
        // The token is 1.5 times as wide as the row is tall: an 80-tall row gives a 120x80 image.
        highRollerToken.setSize(layout.getHeight() * 1.5, layout.getHeight());
        layout.addChild(highRollerToken);
        layout.setVisible(true);
    }

    private void addMessage(ContainerWidget root, WidgetRect bounds, WidgetFactory f) {
        final TextWidget message = f.createText();
        root.addChild(message);
        message.setSize(bounds.width * 0.87, bounds.height * 0.25);
        message.setAlignedPosition(bounds.xAt(0.5), bounds.yAt(0.5), 35);
        message.setFontStyle(CellStyles.weightOf(CellStyles.FontWeight.BOLD), CellStyles.sizeOf(CellStyles.FontSize.LARGE));
        message.setTextColor(CellStyles.colorOf(CellStyles.TextRole.TEXT));
        message.setId(StateHighrollerBalanceWarning.LABEL_MESSAGE);
        message.setHorizontalAlignment(Alignment.ALIGN_CENTER_HORIZONTAL);
        message.setVerticalAlignment(Alignment.ALIGN_CENTER_VERTICAL);
    }

    /**
     * The base class sees every property first; only the balance label's id is handled here, and
     * nothing happens while no root widget exists.
     */
    @Override
    public void onStringProperty(ControllerFacade controller, int id, String value) {
        super.onStringProperty(controller, id, value);
        if (id == StateHighrollerBalanceWarning.LABEL_BALANCE) {
            Widget root = getRootWidget();
            if (root == null)
                return;
            Widget child = root.findChild(StateHighrollerBalanceWarning.LABEL_BALANCE);
            if (child instanceof TextTags) {
                TextTags text = (TextTags)child;
                text.setText(value);
                // Shrinking the label to its measured text lets the centre-anchored row centre the
                // text plus token, instead of a wider fixed label.
                text.setWidth(text.measure(getWidgetFactory()).width);

                AnchoredWidget layout = (AnchoredWidget) root.findChild(LAYOUT_BALANCE);
                layout.setVisible(true);
                // Lays out the row again with the new label width.
                layout.apply();
            }
        }
    }

    @Override
    protected String getHeaderImageKey() {
        return "highroller_badge";
    }
}
