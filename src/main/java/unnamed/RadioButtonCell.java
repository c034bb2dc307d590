/*
 * Builds a list cell with a radio-button image and a text label side by side, above a thin
 * semi-transparent grey divider. Bound string data is shown in the label. The outer panel's height
 * is the row height plus the divider's height, so the divider fits below the content panel.
 */
package unnamed;

import com.rennonex.app.widgets.IImageViewWidget;

public class RadioButtonCell extends ItemBase {
    private TextWidget radioGroup;


    @Override
    public Widget createView(DSize availableSize, int position) {
        WidgetFactory widgetFactory = getWidgetFactory();
        // The row height is 12 dp plus a fifth of the style padding; that fifth is also the
        // divider's height.
        double offsetSpacer = CellStyles.getPadding() * 0.2;
        double contentY = CellStyles.dp(12);
        double height = contentY + offsetSpacer;

        ContainerWidget result = widgetFactory.createPanel(availableSize.width, height + offsetSpacer);
        ContainerWidget container = widgetFactory.createPanel(availableSize.width, height);
        result.addChild(container);
        IImageViewWidget buttonImage = widgetFactory.createImageWidget("radiobtn_empty");
        container.addChild(buttonImage);
        double imageHeight = height * 0.6;
        // The image is a square 60% of the row height, offset by the icon size.
        WidgetRect buttonBounds = new WidgetRect(CellStyles.getIconSize(), 0d, imageHeight, imageHeight);
        buttonImage.setBounds(buttonBounds);
        buttonImage.setContentMode(2);

        buttonImage.refresh();

        radioGroup = widgetFactory.createTextWidget();
        container.addChild(radioGroup);

        CellStyles.applyStyle(radioGroup, CellStyles.FontSize.NORMAL);
        radioGroup.setSize(availableSize.width, height);
        radioGroup.alignRightOf(buttonImage, CellStyles.getIconSize(), false);
        radioGroup.setMaxLines(32);
        ContainerWidget noBorderSpacing = widgetFactory.createPanel(availableSize.width * 0.81, offsetSpacer);
        result.addChild(noBorderSpacing);
        noBorderSpacing.alignBelow(container, 0, true);
        noBorderSpacing.setBackgroundColor(0x80888888);
        noBorderSpacing.layout();

        return result;
    }

    @Override
    public void bindView(Object controller, Object data, int position, int selectionState) {
        // Data that is not a String leaves the label unchanged.
        if (data instanceof String)
            radioGroup.setText((String) data);
    }

    @Override
    public void onDetach() {
        // After detaching, bindView needs createView to run again before it can set text.
        this.radioGroup = null;
        super.onDetach();
    }
}
