/*
 * Builds the content of a total-win rules panel as a centered vertical column 45% of the content
 * width. The column holds a bold subtitle, then a box showing the win label and value and the
 * point label and value with an "=" sign between the values, then a description of up to four
 * lines. Each child is sized from the subtitle's measured height or the column width before being
 * added in order. The column is then fit to its content and laid out twice: layout followed by
 * relayout.
 */
package unnamed;

import unnamed.AnchoredWidget.AnchorPoint;
import unnamed.CellStyles.FontSize;
import unnamed.CellStyles.FontWeight;
import unnamed.CellStyles.TextColor;

public class WinBonusPanel extends AbstractRaceInfo {

    private static final boolean SHOW_BOUNDS = false;

    @Override
    protected void fillContent(ContainerWidget content, ControllerFacade tController,
                               StateBase stateBase, AnimationSink sink) {
        WidgetFactory factory = getWidgetFactory();

        double w = content.getWidth();
        double h = content.getHeight();

        AnchoredWidget anchorLayout = getWidgetFactory().createAnchored(Orientation.VERTICAL);
        content.add(anchorLayout);
        double gap = CellStyles.getUnit();
        // For a 1000-wide area the column is 450 wide.
        double widthPart = w * .45;

        anchorLayout.setGap(gap);
        anchorLayout.setWidth(widthPart);
        anchorLayout.setAnchor(AnchorPoint.CENTER);

        TextWidget winLabel = factory.createTextWidget();
        anchorLayout.add(winLabel);
        winLabel.setTextKey(TotalWinRulesController.LABEL_SUBTITLE);
        CellStyles.applyStyle(winLabel, FontSize.LARGE, FontWeight.BOLD);
        winLabel.setSize(widthPart, winLabel.getTextHeight());
        winLabel.setHorizontalAlignment(Alignment.ALIGN_CENTER_HORIZONTAL);
        winLabel.setVerticalAlignment(Alignment.ALIGN_CENTER_VERTICAL);

        // The win box is 82% of the column width and 2.5 times the subtitle's height, e.g. 369
        // wide in a 450 column.
        buildWinBox(anchorLayout, widthPart * .82, 2.5 * winLabel.getHeight());

        TextWidget descLabel = factory.createTextWidget();
        anchorLayout.add(descLabel);
        descLabel.setTextKey(TotalWinRulesController.LABEL_BONUS_DESC);
        CellStyles.applyStyle(descLabel, FontSize.LARGE);
        // Four lines at 1.1 text heights each, which matches setMaxLines(4).
        descLabel.setSize(widthPart, 1.1 * descLabel.getTextHeight() * 4);
        descLabel.setMaxLines(4);
        descLabel.setHorizontalAlignment(Alignment.ALIGN_CENTER_HORIZONTAL);
        descLabel.setVerticalAlignment(Alignment.ALIGN_TOP);

        anchorLayout.setFitContent(true);
        anchorLayout.layout();
        anchorLayout.relayout();
    }

    /**
     * Builds a two-by-two grid of labels inside a container of the given size. Each label is 43%
     * of the width and half of the height. Win entries go on the left and point entries on the
     * right, with labels in the top row and values in the bottom row. The remaining 14% of the
     * width between the value cells holds the "=" sign. For width 300 the cells are 129 wide and
     * the sign is 42 wide. The container is returned after it has been added to content.
     */
    private ContainerWidget buildWinBox(BaseWidget content,  double width, double height) {
        WidgetFactory factory = getWidgetFactory();
        ContainerWidget container = factory.createContainer(width, height);
        content.add(container);

        double labelWidth = width * 0.43;
        double labelHeight = height * 0.5;
        TextTags winLabel = addStyledLabel(container, TotalWinRulesController.LABEL_WIN, labelWidth, labelHeight, TextColor.MESSAGEBOX_YELLOW);
        TextTags winValue = addStyledLabel(container, TotalWinRulesController.LABEL_WIN_VALUE, labelWidth, labelHeight, TextColor.MESSAGEBOX_YELLOW);
        winValue.setPosition(0, height, 49);
        addStyledLabel(container, TotalWinRulesController.LABEL_POINT, labelWidth, labelHeight, null).setPosition(width, 0, 2);
        addStyledLabel(container, TotalWinRulesController.LABEL_POINT_VALUE, labelWidth, labelHeight, null).setPosition(width, height, 50);
        TextWidget sign = factory.createTextWidget();
        container.add(sign);
        sign.setSize(width - labelWidth - labelWidth, labelHeight);
        CellStyles.applyStyle(sign, FontSize.LARGE, FontWeight.BOLD);
        sign.setHorizontalAlignment(Alignment.ALIGN_CENTER_HORIZONTAL);
        sign.setVerticalAlignment(Alignment.ALIGN_CENTER_VERTICAL);
        // Placed from winValue's right edge and the container's height, so the sign lines up with
        // the value row.
        sign.setPosition(winValue.getRight(), height, 49);
        sign.setText("=");
        return container;
    }


    /**
     * Creates a label with the given text key and size and applies the large bold style with
     * textColor. It is added to content and returned for the caller to position.
     */
    private TextTags addStyledLabel(BaseWidget content, int label, double width, double height, TextColor textColor){
        WidgetFactory factory = getWidgetFactory();
        TextTags labelWidget = factory.createLabel();
        content.add(labelWidget);
        labelWidget.setTextKey(label);
        labelWidget.setSize(width, height);
        CellStyles.applyStyle(labelWidget, FontSize.LARGE, FontWeight.BOLD, textColor);
        labelWidget.setHorizontalAlignment(Alignment.ALIGN_CENTER_HORIZONTAL);
        labelWidget.setVerticalAlignment(Alignment.ALIGN_CENTER_VERTICAL);
        return labelWidget;
    }
}
