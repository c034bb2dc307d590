/*
 * Builds the content of a win-streak rules panel. A horizontal anchored row holds a title box, a
 * middle box and, when hasMaxSpins() is true, a limit box. A hint strip sits near the bottom.
 * buildStreakSection fills the middle box with a title, a description and a two-row table. The
 * wins row and the points row each have a header on the left and five labelled cells. The table is
 * outlined by one-pixel grid lines and has a progress grid under the wins cells. The middle box's
 * size is fixed when it is created, so buildStreakSection can read it after the row is laid out.
 */
package unnamed;

import com.rennonex.app.widgets.IImageViewWidget;
import unnamed.AnchoredWidget.AnchorPoint;
import unnamed.CellStyles.FontSize;
import unnamed.CellStyles.FontWeight;
import unnamed.CellStyles.TextRole;

public class StreakBonusPanel extends AbstractRaceInfo {

    public static final boolean SHOW_BOUNDS = false;

    @Override
    protected void fillContent(ContainerWidget content,
                               ControllerFacade tController, StateBase stateBase, AnimationSink sink) {

        WidgetFactory factory = getWidgetFactory();
        double w = content.getWidth();
        double h = content.getHeight();

        // All box sizes are fractions of the content area. For a 1000 x 400 area the middle box is
        // 380 wide, the side boxes 250 wide, and all are 260 high.
        double boxWidth = w * 0.38;
        double titleWidth = w * 0.25;
        double boxHeight = h * 0.65;

        AnchoredWidget anchoredWidget = factory.createAnchored(Orientation.HORIZONTAL);
        content.add(anchoredWidget);

        // With a limit box the row holds three boxes and keeps a single gap unit between them.
        // Without one it holds two boxes and spreads them with four gap units.
        anchoredWidget.setGap( hasMaxSpins() ? CellStyles.getGap() : 4 * CellStyles.getGap());
        anchoredWidget.setHeight(boxHeight);
        anchoredWidget.setPadding(CellStyles.getUnit() * 2);

        createBox(anchoredWidget, titleWidth, boxHeight, WinStreakRulesController.LABEL_SPIN_TITLE, WinStreakRulesController.LABEL_SPIN_DESC);

        ContainerWidget spinCountBox = factory.createContainer(boxWidth, boxHeight);
        anchoredWidget.add(spinCountBox);

        if (hasMaxSpins()) {
            createLimitBox(anchoredWidget, titleWidth, boxHeight, FontSize.NORMAL);
        }

        // Fit-content and layout run after every box has been added, so the row is measured over
        // the final set of children.
        anchoredWidget.setFitContent(true);
        anchoredWidget.layout();

        ContainerWidget streakBoxContainer = factory.createContainer(content.getWidth() * .90, content.getHeight() * .25);
        content.add(streakBoxContainer);

        buildStreakSection(factory, spinCountBox);

        // The hint strip is placed from the content's horizontal center and a point 0.2 unit above
        // the content's bottom.
        streakBoxContainer.setPosition(content.getCenterX(), content.getHeight() - CellStyles.getUnit() * 0.2,  51);

        addHintBox(factory, streakBoxContainer, WinStreakRulesController.LABEL_HINT);

    }
    /**
     * Lays out the middle box from top to bottom: title, then description, then the wins row under
     * the title. The points row follows, then the grid lines and the progress grid. Each widget is
     * placed from the position of one built before it, so the order of these steps matters.
     */
    public void buildStreakSection(WidgetFactory factory, ContainerWidget spinCountBox) {
        TextWidget labelStreakTitle = createTitleLabel(factory, spinCountBox, WinStreakRulesController.LABEL_STREAK_TITLE);
        TextWidget labelStreakDesc = createDescLabel(factory, spinCountBox, WinStreakRulesController.LABEL_STREAK_DESC);

        // One percent of the box width, rounded up, e.g. 380 gives ceil(3.8) = 4. It is used as
        // the end padding of both segmented rows and as the inset when cell widths and divider
        // positions are computed.
        double singleProgressCellWidth = Math.ceil(spinCountBox.getWidth() * 0.01);
        // The table gets whatever height is left after the two labels and 1.3 units of spacing.
        double height = spinCountBox.getHeight() - labelStreakTitle.getHeight() - labelStreakDesc.getHeight() - CellStyles.getUnit() * 1.3;
        double winStreakContainerWidth = spinCountBox.getWidth();

        TextWidget winsTitle = factory.createLabel();
        spinCountBox.add(winsTitle);
        winsTitle.setTextKey(WinStreakRulesController.LABEL_WINS);
        winsTitle.setFont( CellStyles.font(FontWeight.NORMAL), CellStyles.size(FontSize.NORMAL));
        winsTitle.setColor(CellStyles.color(TextRole.TEXT));
        winsTitle.setHorizontalAlignment(Alignment.ALIGN_CENTER_HORIZONTAL);
        winsTitle.setVerticalAlignment(Alignment.ALIGN_CENTER_VERTICAL);
        // The header column is 35% of the box width. The wins row takes 60% of the table height
        // and the points row the remaining 40% (see pointsTitle's size).
        winsTitle.setSize(winStreakContainerWidth * 0.35, height * 0.6);
        winsTitle.setMaxLines(3);
        winsTitle.setPosition(0, labelStreakTitle.getBottom() + CellStyles.getUnit() * 0.2, 17);

        // The cell container is half a unit shorter than its header and is shifted down by half a
        // unit. Its bottom therefore lines up with winsTitle's bottom, which is where the points
        // row starts.
        ContainerWidget winStreakContainer = factory.createContainer(winStreakContainerWidth - winsTitle.getWidth() , winsTitle.getHeight() - CellStyles.getUnit()*0.5);
        spinCountBox.add(winStreakContainer);
        winStreakContainer.setPosition(winsTitle.getWidth(), winsTitle.getY() + CellStyles.getUnit() * 0.5, 17);
        buildSegmentedRow(factory, winStreakContainer, 5, singleProgressCellWidth, 16, new int[]{
            WinStreakRulesController.LABEL_WIN_1,
            WinStreakRulesController.LABEL_WIN_2,
            WinStreakRulesController.LABEL_WIN_3,
            WinStreakRulesController.LABEL_WIN_4,
            WinStreakRulesController.LABEL_WIN_5
        });

        TextWidget pointsTitle = factory.createLabel();
        spinCountBox.add(pointsTitle);
        pointsTitle.setTextKey(WinStreakRulesController.LABEL_POINTS);
        pointsTitle.setFont( CellStyles.font(FontWeight.NORMAL), CellStyles.size(FontSize.NORMAL));
        pointsTitle.setColor(CellStyles.color(TextRole.TEXT));
        pointsTitle.setHorizontalAlignment(Alignment.ALIGN_CENTER_HORIZONTAL);
        pointsTitle.setVerticalAlignment(Alignment.ALIGN_CENTER_VERTICAL);
        pointsTitle.setSize(winsTitle.getWidth(), height - winsTitle.getHeight());
        pointsTitle.setMaxLines(3);
        pointsTitle.setPosition(0, winsTitle.getBottom(), 17);

        ContainerWidget pointStreakContainer = factory.createContainer(winStreakContainerWidth - winsTitle.getWidth(), pointsTitle.getHeight());
        spinCountBox.add(pointStreakContainer);
        pointStreakContainer.setPosition(winStreakContainer.getX(), winStreakContainer.getBottom(), 17);
        buildSegmentedRow(factory, pointStreakContainer, 5, singleProgressCellWidth, 32, new int[]{
                WinStreakRulesController.LABEL_POINTS_1,
                WinStreakRulesController.LABEL_POINTS_2,
                WinStreakRulesController.LABEL_POINTS_3,
                WinStreakRulesController.LABEL_POINTS_4,
                WinStreakRulesController.LABEL_POINTS_5
        });

        //horizontal grid lines
        createSlot(factory, spinCountBox, winStreakContainerWidth, false).setOffset(winsTitle.getX(), winsTitle.getY());
        createSlot(factory, spinCountBox, winStreakContainerWidth, false).setOffset(winsTitle.getX(), pointsTitle.getY());
        // The -1 keeps the one-pixel bottom line inside the table instead of just below it.
        createSlot(factory, spinCountBox, winStreakContainerWidth, false).setOffset(winsTitle.getX(), pointsTitle.getBottom() - 1);

        //vertical grid lines
        createSlot(factory, spinCountBox, height, true).setOffset(winsTitle.getX(), winsTitle.getY());
        createSlot(factory, spinCountBox, height, true).setOffset(winsTitle.getRight(), winsTitle.getY());
        // The -1 keeps the right edge line inside the cell container.
        createSlot(factory, spinCountBox, height, true).setOffset(winStreakContainer.getRight() -1, winsTitle.getY());

        //vertical dividers between the point cells
        double pointsRowWidth = pointStreakContainer.getWidth();
        // Uses the same width formula as fillSegments so the dividers fall on cell boundaries. For
        // a 247-wide row with an inset of 4: (247 - 8) / 5 = 47.8, rounded up to 48. The loop runs
        // for i = 1..4, which gives dividers at x offsets 52, 100, 148 and 196 from the row start.
        // The outer edges are already drawn by the vertical grid lines.
        double realRowWidth = pointsRowWidth - 2 * singleProgressCellWidth;
        double nextWidth = Math.ceil(realRowWidth/5);
        for (int i=1;i < 5; i++) {
            ContainerWidget slot = createSlot(factory, spinCountBox, pointStreakContainer.getHeight(), true);
            double x = pointStreakContainer.getX() + singleProgressCellWidth + (i * nextWidth);
            slot.setOffset(x, pointStreakContainer.getY());
        }

        // The progress grid spans the wins cells minus the end padding on both sides and is 30% of
        // their height. It is placed from the cells' center x and a point 0.6 unit above their
        // bottom.
        double progressGridWidth = Math.floor(winStreakContainer.getWidth() -  2 * singleProgressCellWidth);
        ContainerWidget progressGridContainer = factory.createContainer(progressGridWidth, winStreakContainer.getHeight() * 0.3);
        spinCountBox.add(progressGridContainer);
        progressGridContainer.setPosition(winStreakContainer.getCenterX(), winStreakContainer.getBottom() - CellStyles.getUnit() * 0.6, 51);
        RaceUtils.buildProgressGrid(factory, progressGridContainer, WinStreakRulesController.PROGRESSBAR_MASKED_GREEN, 5);

    }

    /**
     * Creates a horizontal anchored row padded by labelWidth at each end and fills it with count
     * equal cells. labelWidth also serves as the inset in the cell-width calculation. align is
     * passed through as each cell label's vertical alignment.
     */
    public void buildSegmentedRow(WidgetFactory factory, ContainerWidget parent, int count, double labelWidth, int align, int[] labelKeys) {
        AnchoredWidget row = createRow(factory, parent, Orientation.HORIZONTAL, count, labelWidth);
        fillSegments(factory, row, count, labelWidth, align, labelKeys);
    }

    /**
     * Creates a large bold label as wide as the box. Its height is 2.5 text heights, room for its
     * two allowed lines plus spacing. The caller reads its height and bottom edge to place what
     * follows.
     */
    public TextWidget createTitleLabel(WidgetFactory factory, ContainerWidget boxContainer, int key) {
        TextWidget labelSpinTitle = factory.createTextWidget();
        boxContainer.add(labelSpinTitle);
        labelSpinTitle.setTextKey(key);
        CellStyles.applyStyle(labelSpinTitle, FontSize.LARGE, FontWeight.BOLD);
        labelSpinTitle.setMaxLines(2);

        labelSpinTitle.setSize(boxContainer.getWidth(), 2.5 * labelSpinTitle.getTextHeight());
        labelSpinTitle.setHorizontalAlignment(Alignment.ALIGN_CENTER_HORIZONTAL);
        labelSpinTitle.setVerticalAlignment(Alignment.ALIGN_CENTER_VERTICAL);
        return labelSpinTitle;
    }


    /**
     * Creates a label with room for three lines (3.5 text heights) across the full box width. It
     * is placed from the box's horizontal center and the box's height.
     */
    public TextWidget createDescLabel(WidgetFactory factory, ContainerWidget boxContainer, int key) {
        TextWidget labelSpinDesc = factory.createLabel();
        boxContainer.add(labelSpinDesc);
        labelSpinDesc.setTextKey(key);
        labelSpinDesc.setFont( CellStyles.font(FontWeight.NORMAL), CellStyles.size(FontSize.NORMAL));
        labelSpinDesc.setColor(CellStyles.color(TextRole.TEXT));
        labelSpinDesc.setHorizontalAlignment(Alignment.ALIGN_CENTER_HORIZONTAL);
        labelSpinDesc.setVerticalAlignment(Alignment.ALIGN_TOP);
        labelSpinDesc.setSize(boxContainer.getWidth(), 3.5 * labelSpinDesc.getTextHeight());
        labelSpinDesc.setMaxLines(3);
        labelSpinDesc.setPosition(boxContainer.getWidth() * 0.5, boxContainer.getHeight(), 51);
        return labelSpinDesc;
    }

    /**
     * Fills parent with the "welcome_screen_box" image, then overlays a label keyed by i. The
     * label is inset by one gap unit on each side and centered on the parent. The image is added
     * first, so the label is added on top of it.
     */
    public void addHintBox(WidgetFactory factory, ContainerWidget parent, int i) {
        IImageViewWidget image = factory.createImageView("welcome_screen_box");
        parent.add(image);
        image.setContentMode(2);
        image.setSize(parent.getWidth(), parent.getHeight());

        TextWidget label = factory.createLabel();
        parent.add(label);
        label.setTextKey(i);
        label.setFont( CellStyles.font(FontWeight.NORMAL), CellStyles.size(FontSize.NORMAL));
        label.setColor(CellStyles.color(TextRole.TEXT));
        label.setHorizontalAlignment(Alignment.ALIGN_CENTER_HORIZONTAL);
        label.setVerticalAlignment(Alignment.ALIGN_CENTER_VERTICAL);
        label.setSize(parent.getWidth() - CellStyles.getGap() * 2, parent.getHeight());
        label.setMaxLines(2);
        label.setPosition(parent.getWidth() * 0.5, parent.getHeight() * 0.5, 35);
    }

    /**
     * Creates a centered horizontal anchored row with the standard gap and entrySize as padding on
     * both axes.
     */
    private AnchoredWidget createRow(WidgetFactory factory, ContainerWidget content, Orientation orientation, int count, double entrySize){
        AnchoredWidget row = factory.createAnchored(orientation);
        content.add(row);
        row.setGap(CellStyles.getGap());
        row.setAnchor(AnchorPoint.CENTER);
        row.setPadding(entrySize, entrySize);
        return row;
    }

    /**
     * Each of the count cells gets width ceil((row width - 2 * gap) / count) and the row's full
     * height. For example 247, 4 and 5 give 48. Cells beyond the end of labelKeys still get a
     * styled label but no text key. Fit-content is turned on at the end so the row is sized to the
     * cells just added.
     */
    private void fillSegments(WidgetFactory factory, AnchoredWidget content, int count, double gap, int align, int[] labelKeys){
        double realRowWidth = content.getWidth() - 2 * gap;
        double nextWidth = Math.ceil(realRowWidth/count);
        for (int i = 0; i < count; i++) {
            BaseWidget slot = factory.createContainer(nextWidth, content.getHeight());
            content.add(slot);
            TextWidget slotLabel = factory.createLabel();
            slot.add(slotLabel);
            if (i < labelKeys.length) {
                slotLabel.setTextKey(labelKeys[i]);
            }
            slotLabel.setFont( CellStyles.font(FontWeight.NORMAL), CellStyles.size(FontSize.NORMAL));
            slotLabel.setColor(CellStyles.color(TextRole.TEXT));
            slotLabel.setHorizontalAlignment(Alignment.ALIGN_CENTER_HORIZONTAL);
            slotLabel.setVerticalAlignment(align);
            slotLabel.setSize(slot.getWidth(), slot.getHeight());
            slotLabel.setMaxLines(1);
        }
        content.setFitContent(true);
    }

    /**
     * Creates a one-pixel line of the given length and adds it to parent. vertical swaps the two
     * dimensions. The slot is returned so the caller can set its offset.
     */
    private ContainerWidget createSlot(WidgetFactory factory, ContainerWidget parent, double width, boolean vertical){
        ContainerWidget slot = factory.createContainer(vertical ? 1 : width,  vertical ? width : 1);
        parent.add(slot);
        slot.setBackgroundColor(0x80FFFFFF);
        return slot;
    }

}
