/*
 * Builds the bonus-stamp instructions popup: a title, a bold instruction line, a horizontal row of
 * picture-and-caption panels and, in some cases, a bonus box. play creates the layout once and
 * reads two view options to decide which parts appear. Later text input can resize the two
 * bonus-box labels; applyScale then rebuilds the bonus group around its children and sets the box
 * from the new group width. A show_bonus change to false fades that group out. The group and its
 * box are found again by the generated ids, and boxWidth carries the box size from creation to
 * each rescale.
 */
package unnamed;

import com.ixledor.gta.app.states.StateStampInfo;
import com.rennonex.app.widgets.IImageViewWidget;

import resources.R;

/**
 * BonusStampPanel.
 * 
 */
public class BonusStampPanel extends AbstractPopupScreen {
    /**
     * Ids come from IdGenerator, so each is distinct from the other generated ids and is used to
     * find the widgets again after creation.
     */
    private static final int CONTAINER_BONUS = IdGenerator.nextId();
    private static final int IMAGE_BOX = IdGenerator.nextId();
    /**
     * Tolerance in whole units for applyScale: with a unitSize of 400 it is (int) 4.0 = 4, and
     * with a unitSize under 100 it truncates to 0.
     */
    private static final int CHANGE_WIDTH_THRESHOLD = (int) (CellStyles.unitSize() * 0.01);
    /**
     * Box width recorded in addBonusBox; applyScale falls back to it when a recomputed width
     * differs by no more than CHANGE_WIDTH_THRESHOLD.
     */
    private int boxWidth;

    BonusStampPanel() {
        super(ViewOptions.builder().setStyle(CellStyles.ColorScheme.GLASS_NO_DIVIDER_BIG).setMode(CellStyles.ColorMode.YELLOW)
                .build());
    }

    @Override
    public void play(ContainerWidget root, ControllerFacade visualState, StateBase controller, AnimationSink sink,
            WidgetRect bounds) {
        WidgetFactory f = getFactory();
        double vw = root.getWidth();
        double vh = root.getHeight();
        // The title takes a null Integer, cast so that the Integer overload is the one called.
        createTitleLabel((Integer) null, translate("loc_stamp_bonus"));
        TextWidget msg = f.createText();
        root.addChild(msg);
        // The instruction text takes the top 24% of the height, and the info row below takes 52%.
        msg.setSize(vw, 0.24 * vh);
        msg.setText(translate("loc_stamp_instruction"));
        msg.setHorizontalAlignment(Alignment.ALIGN_CENTER_HORIZONTAL);
        msg.setVerticalAlignment(Alignment.ALIGN_CENTER_VERTICAL);
        msg.setFont(CellStyles.fontWeight(CellStyles.FontWeight.BOLD), CellStyles.fontSize(CellStyles.FontSize.LARGE));
        msg.setRole(CellStyles.textRole(CellStyles.TextRole.TEXT));
        AnchoredWidget infos = f.createAnchored(Orientation.HORIZONTAL);
        root.addChild(infos);
        infos.setSize(vw, vh * 0.52);
        // attachTo places the row directly after msg with a 0.0 gap, so the row follows msg in the
        // layout.
        infos.attachTo(msg, 0.0, true);
        infos.setSpacing(vw * 0.02);
        // Integer.valueOf(1).equals(...) is false when the option is missing or is not the Integer
        // 1, so the extra panel is added only for an exact Integer 1.
        final boolean viewTypes = Integer.valueOf(1).equals(visualState.getOption("view_type"));
        if (viewTypes) {
            // The free-stamps panel gets no translated caption, only the id
            // LABEL_INFO_FREE_STAMPS, and is added first so it sits at the start of the row.
            addStampInfo(f, infos, "stamp_info_3", null, Integer.valueOf(StateStampInfo.LABEL_INFO_FREE_STAMPS));
        }
        addStampInfo(f, infos, "stamp_info_1", "loc_stamp_step_two", null);
        addStampInfo(f, infos, "stamp_info_2", "loc_stamp_step_three", null);
        // Layout runs after all panels are added, so it sees two or three of them.
        infos.setAutoLayout(true);
        infos.layout();
        // The bonus box never appears together with the free-stamps panel. Boolean.TRUE.equals
        // leaves it out when show_bonus is missing or is not a Boolean.
        if (!viewTypes && Boolean.TRUE.equals(visualState.getOption("show_bonus"))) {
            addBonusBox(f, root);
        }
    }

    /**
     * Add bonus box.
     * 
     * @param f
     *            the f
     * @param root
     *            the root
     */
    private void addBonusBox(WidgetFactory f, ContainerWidget root) {
        double vw = root.getWidth();
        double vh = root.getHeight();
        IImageViewWidget box = f.createImage("white_round_box");
        root.addChild(box);
        box.setId(IMAGE_BOX);
        double boxY;
        box.setBounds(new WidgetRect(vw * 0.23, boxY = vh * 0.77, 1.0, vh * 0.158));
        box.setContentMode(2);
        // The width is read back after setBounds and setContentMode, and applyScale later compares
        // new widths against it.
        boxWidth = (int) box.getWidth();
        IImageViewWidget chest = f.createImage("welcome_chest");
        root.addChild(chest);
        // The chest starts at 11% of the width and is 22% wide, so it reaches past the box's 23%
        // left edge and overlaps it.
        chest.setBounds(new WidgetRect(vw * 0.11, vh * 0.68, vw * 0.22, vh * 0.31));
        TextTags label = f.createTags();
        root.addChild(label);
        double labelWidth;
        double labelHeight;
        // The estimated-bonus label shares the box's top y (77% of the height), and its width and
        // height are kept for label2.
        label.setBounds(new WidgetRect(vw * 0.32, boxY, labelWidth = vw * 0.53, labelHeight = vh * 0.08));
        label.setId(StateStampInfo.LABEL_ESTIMATED_BONUS);
        label.setHorizontalAlignment(Alignment.ALIGN_LEFT);
        label.setVerticalAlignment(Alignment.ALIGN_CENTER_VERTICAL);
        label.setFont(CellStyles.fontWeight(CellStyles.FontWeight.NORMAL), CellStyles.fontSize(CellStyles.FontSize.LARGE));
        label.setRole(CellStyles.textRole(CellStyles.TextRole.TEXT));
        TextTags label2 = f.createTags();
        root.addChild(label2);
        label2.setSize(labelWidth, labelHeight);
        label2.setLeft(label.getX());
        // label2 gets the same size and left edge as label and is attached directly below it.
        label2.attachTo(label, 0.0, true);
        label2.setId(StateStampInfo.LABEL_TIME_LEFT);
        label2.setHorizontalAlignment(Alignment.ALIGN_LEFT);
        label2.setVerticalAlignment(Alignment.ALIGN_CENTER_VERTICAL);
        label2.setFont(CellStyles.fontWeight(CellStyles.FontWeight.NORMAL), CellStyles.fontSize(CellStyles.FontSize.LARGE));
        label2.setRole(CellStyles.textRole(CellStyles.TextRole.TEXT));
        // The four widgets are grouped under CONTAINER_BONUS, the id that onPropertyUpdated,
        // handleTextInput and applyScale look up.
        ContainerWidget group = f.createGroup(box, chest, label, label2);
        group.setId(CONTAINER_BONUS);
        group.setBackgroundColor(-R.anim.abc_fade_in);
        root.addChild(group);
        group.layout();
    }

    /**
     * Add stamp info.
     * 
     * @param f
     *            the f
     * @param infos
     *            the infos
     * @param imageName
     *            the image name
     * @param label
     *            the label
     * @param labelId
     *            the label id
     */
    private void addStampInfo(WidgetFactory f, AnchoredWidget infos, String imageName, String label, Integer labelId) {
        AnchoredWidget bonusPanel = f.createAnchored(Orientation.VERTICAL);
        infos.addChild(bonusPanel);
        // Each panel is 30% of the row's width, so three panels use 90% of it before spacing.
        bonusPanel.setSize(infos.getWidth() * 0.3, infos.getHeight());
        IImageViewWidget box = f.createImage(imageName);
        bonusPanel.addChild(box);
        // The image takes the top 55% of the panel and the caption the other 45%.
        box.setSize(bonusPanel.getWidth(), bonusPanel.getHeight() * 0.55);
        TextWidget msg = f.createText();
        bonusPanel.addChild(msg);
        msg.setSize(bonusPanel.getWidth(), bonusPanel.getHeight() * 0.45);
        // A null label leaves the caption empty, and a null labelId keeps the widget's default id.
        // play passes exactly one of the two for each panel.
        if (label != null) msg.setText(translate(label));
        if (labelId != null) msg.setId(labelId.intValue());
        msg.setHorizontalAlignment(Alignment.ALIGN_CENTER_HORIZONTAL);
        msg.setVerticalAlignment(Alignment.ALIGN_TOP);
        msg.setFont(CellStyles.fontWeight(CellStyles.FontWeight.NORMAL), CellStyles.fontSize(CellStyles.FontSize.LARGE));
        bonusPanel.setAutoLayout(false);
    }

    @Override
    public void onPropertyUpdated(String property, Object value) {
        super.onPropertyUpdated(property, value);
        if ("show_bonus".equals(property) && Boolean.FALSE.equals(value)) {
            // The lookup returns null when addBonusBox never ran, and nothing is animated then.
            Widget panel = WidgetUtils.getChild(getRootWidget(), CONTAINER_BONUS);
            if (panel != null) {
                panel.fadeOut(0.3F, null);
                panel.animateScale(0.3F, 1.0F, 0.8F, null);
            }
        }
    }

    @Override
    public boolean handleTextInput(ControllerFacade model, int id, String text) {
        boolean result = super.handleTextInput(model, id, text);
        // panel is looked up before either branch so both can pass it to applyScale. A null panel
        // makes applyScale do nothing.
        Widget panel = WidgetUtils.getChild(getRootWidget(), CONTAINER_BONUS);
        if (id == StateStampInfo.LABEL_TIME_LEFT) {
            TextTags label = (TextTags) WidgetUtils.getChild(getRootWidget(), id);
            if (label != null) {
                // The label's x is set to its measured text width plus padding, e.g. 120 + 8 =
                // 128.
                label.setX(label.measure(getFactory()).width + CellStyles.padding());
                applyScale(panel);
            }
        }
        if (id == StateStampInfo.LABEL_ESTIMATED_BONUS) {
            TextTags label = (TextTags) WidgetUtils.getChild(getRootWidget(), id);
            if (label != null) {
                DSize size = label.measure(getFactory());
                double h = label.getHeight();
                // This label also adds its own height: width 120, height 30 and padding 8 give
                // 158.
                label.setX(size.width + h + CellStyles.padding());
                applyScale(panel);
            }
        }
        return result;
    }

    /**
     * Apply scale.
     * 
     * @param panel
     *            the panel
     */
    private void applyScale(Widget panel) {
        // Without the bonus group there is nothing to rebuild, so the box is left as it is.
        if (panel != null) {
            Widget iBox = WidgetUtils.getChild(getRootWidget(), IMAGE_BOX);
            if (iBox != null) {
                iBox.setX(1.0);
            }
            // A new group is built from the old group's children, placed at its position, tagged
            // with its tag and added to the same parent. The old group is then removed before the
            // new one is laid out.
            ContainerWidget group = getFactory().createGroup(panel.getChildren().toArray(new Widget[0]));
            group.setPosition(panel.getX(), panel.getY());
            group.setId(panel.getTag());
            ((BaseWidget) panel.getParent()).addChild(group);
            panel.removeFromParent();
            group.layout();
            if (iBox != null) {
                // r is the old panel width less the box's x. With boxWidth 300, r 302 and a
                // threshold of 4, |300 − 302| = 2 ≤ 4, so 300 is kept; r 310 would be applied
                // instead.
                int r = (int) (panel.getWidth() - iBox.getX());
                // keep the original box width when the change is too small to matter
                iBox.setX(Math.abs(boxWidth - r) <= CHANGE_WIDTH_THRESHOLD ? boxWidth : r);
            }
        }
    }
}
