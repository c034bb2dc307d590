/*
 * Builds a demo screen that lays out many widget kinds across the pages of a slider, and reacts to
 * keyed property updates. createView wraps the group item in a container and adds a close button
 * at the top right. It then adds a slider whose layout listener, called for page indices 0 through
 * 11, fills each page through one private add helper and names its tab. The helpers create every
 * widget through the shared WidgetFactory, add it to a parent, and only then size and place it.
 * Most of them turn on auto layout only after all children exist. onPropertyUpdated stores the
 * link handler that the tagged labels on the styles page call, and posts work to the host
 * scheduler that restyles widgets it finds by key.
 */
package unnamed;

import com.ixledor.gta.app.states.StateWidgetTest;
import com.rennonex.app.widgets.IImageViewWidget;

import java.util.Date;
import java.util.List;

import resources.R;

/**
 * getFactory, getHost, getRootWidget and getErrorContext are inherited from ViewBuilderHelper.
 * They supply the factory, the scheduler, the root lookup and the error context that every builder
 * and callback below relies on.
 */
public class WidgetShowcase extends ViewBuilderHelper {

    private static final int FILTER_COUNT = 5;
    private static final boolean SHOW_BOUNDS = false;
    /**
     * Fit modes read by the switch in addMeasureFitLine. Any other value leaves the text at the
     * size its style gave it.
     */
    private static final int SIZETOFIT_ALL = 0;
    private static final int SIZETOFIT_WIDTH = 1;
    private static final int SIZETOFIT_HEIGHT = 2;

    /**
     * Set only by onPropertyUpdated for the key "url_link_handler" and null until then. The link
     * callbacks on LABEL_ADV_3 and LABEL_ADV_4 read it at click time, so clicks before it is set
     * are dropped, and a handler set later still takes effect.
     */
    private ValueConsumer<String> urlLinkHandler;

    /**
     * Static, so the array is shared by every instance. It is filled once, at class
     * initialization.
     */
    private static int[] randomIds = new int[FILTER_COUNT];
    static {
        // Draws FILTER_COUNT fresh ids from IdGenerator, one per slot, before any instance exists.
        for (int i = 0; i < FILTER_COUNT; i++) {
            randomIds[i] = IdGenerator.nextId();
        }
    }

    /**
     * Returns the wrapped container. Everything on the pages is created lazily by the slider's
     * layout listener, which captures w, output and parentVisuals for the animation, thumb and
     * audio pages.
     */
    @Override
    public Widget createView(final Object groupItem, final ControllerFacade parentVisuals, final StateBase state, AnimationSink output, WidgetRect rect) {
        final WidgetFactory w = getFactory();
        ContainerWidget result = w.wrapView(groupItem);
        // Both sizes are read after wrapView, so every size below is a fraction of the wrapped
        // view rather than of the screen.
        final double height = result.getHeight();
        final double width = result.getWidth();
        result.setBackgroundColor(0xFF550055);

        // Close button edge and slider spacing share this value. For example, a height of 1000
        // gives 65.
        final double buttonSize = height * 0.065;
        ButtonApi close = w.createButton();
        result.addChild(close);
        close.setKey(StateWidgetTest.BUTTON_CLOSE);
        // Placing it at width minus its own size makes its right edge flush with the container.
        // Its y is never set here.
        close.setX(width - buttonSize);
        close.setSize(buttonSize, buttonSize);
        close.setTextColor(0xFFFF0000);
        close.setMaxLines(3);
        close.setPadding(32);
        close.setFont(CellStyles.resolveWeight(CellStyles.FontWeight.NORMAL), CellStyles.resolveSize(CellStyles.FontSize.NORMAL));
        close.setBorderColor(0xFFFFFFFF);

        SliderWidget slider1 = w.createSlider(12);
        result.addChild(slider1);
        slider1.setSide(SliderWidget.Side.TOP);
        slider1.setSpacing(buttonSize);
        // The slider's width excludes the close button's width so the two do not overlap. That
        // width is the buttonSize given to setSize just above, so the close button must be sized
        // before this line runs.
        slider1.setSize(width - close.getWidth(), height);
        // The listener gets each page's tab widget and item container. The page index picks which
        // demo section is built into that container and which title the tab shows.
        slider1.setLayoutListener(new LayoutListener() {

            // Computed once per listener from the captured sizes. For example, width 1300 and
            // buttonSize 65 give (1300 - 65) / 12 = 102.9 per tab, and tab 3 sits at x
            // 308.75.
            final double rowHeight = (width - buttonSize) / 12;

            @Override
            public void onLayout(int index, ImageWidget widget, ContainerWidget itemContainer) {
                // Tabs are laid side by side. The tab at index i starts at i times the per-tab
                // width, so the twelve tabs together span the slider's width.
                widget.setWidth(rowHeight);
                widget.setX(index * rowHeight);
                widget.setTint(0xFF000000);
                widget.setFont(CellStyles.resolveWeight(CellStyles.FontWeight.NORMAL), CellStyles.resolveSize(CellStyles.FontSize.NORMAL));
                // An index outside 0 to 11 gets only the tab sizing, tint and font, with no
                // content and no title.
                switch (index) {
                    case 0:
                        addMisc(w, itemContainer);
                        widget.setText("Misc");
                        break;
                    case 1:
                        addShadowOutline(w, itemContainer);
                        widget.setText("Shadow/Outline");
                        break;
                    case 2:
                        addStyles(w, itemContainer);
                        widget.setText("Styles");
                        break;
                    case 3:
                        addTextMeasuring(w, itemContainer);
                        widget.setText("Text Measuring");
                        break;
                    case 4:
                        addHierarchy(w, itemContainer);
                        widget.setText("Hierarchy");
                        break;
                    case 5:
                        // This page is the only one given an extra container, sized to the page,
                        // between the page and its content. The input fields are built inside that
                        // container rather than directly in the page.
                        ContainerWidget inputFields = w.createContainer(itemContainer.getWidth(), itemContainer.getHeight(), true);
                        itemContainer.addChild(inputFields);
                        addInputFields(w, inputFields);
                        widget.setText("Inputfield");
                        break;
                    case 6:
                        addLists(w, itemContainer);
                        widget.setText("lists");
                        break;
                    case 7:
                        addGrids(w, itemContainer);
                        widget.setText("grid");
                        break;
                    case 8:
                        addClickTests(w, itemContainer);
                        widget.setText("click");
                        break;
                    case 9:
                        // The last three pages also get the animation sink and parentVisuals,
                        // because their builders share one signature even where a page does not
                        // use both.
                        addAnimations(w, itemContainer, output, parentVisuals);
                        widget.setText("anims");
                        break;
                    case 10:
                        addThumbs(w, itemContainer, output, parentVisuals);
                        widget.setText("Thumbs");
                        break;
                    case 11:
                        addSoundButtons(w, itemContainer, output, parentVisuals);
                        widget.setText("Audio");
                        break;
                }
            }
        });

        return result;
    }

    /**
     * Stacks three keyed buttons (play, stop, sound) in a vertical anchored column that fills the
     * page, spaced by twice the style gap.
     */
    private void addSoundButtons(final WidgetFactory w, final ContainerWidget root, final AnimationSink parentAnim, final ControllerFacade parentVisuals) {
        AnchoredWidget buttons = w.createAnchored(Orientation.VERTICAL);
        root.addChild(buttons);
        buttons.setSize(root.getWidth(), root.getHeight());
        buttons.setSpacing(CellStyles.gap() * 2);

        ButtonApi play = w.createButton();
        buttons.addChild(play);
        // Style 9 is applied before the width is set, so the explicit width below is the last one
        // set.
        CellStyles.applyStyle(play, 9);
        play.setKey(StateWidgetTest.BUTTON_MUSIC_PLAY);
        // Play takes a quarter of the column's width. For example, a 1200-wide page gives 300.
        play.setWidth(buttons.getWidth() / 4);

        ButtonApi stop = w.createButton();
        buttons.addChild(stop);
        CellStyles.applyStyle(stop, 9);
        stop.setKey(StateWidgetTest.BUTTON_MUSIC_STOP);
        // Stop and the sound button copy play's width instead of recomputing it, so changing
        // play's width also changes theirs.
        stop.setWidth(play.getWidth());

        ButtonApi soundEffect = w.createButton();
        buttons.addChild(soundEffect);
        CellStyles.applyStyle(soundEffect, 9);
        soundEffect.setKey(StateWidgetTest.BUTTON_SOUND);
        soundEffect.setWidth(play.getWidth());

        // Auto layout is enabled only after all three buttons are added and sized.
        buttons.setAutoLayout(true);
    }

    /**
     * Places four keyed, empty containers in fixed relation to each other: a vertical strip, a
     * horizontal strip, a two-wide grid box and a single box. Every position after the first reads
     * the right or bottom edge of a box placed earlier, so they must be created in this order.
     */
    private void addThumbs(final WidgetFactory w, final ContainerWidget root, final AnimationSink parentAnim, final ControllerFacade parentVisuals) {
        // The placeholder image serves only to read its natural size. The image widget itself is
        // never added to the tree.
        DSize imageSize = w.createImage("game_preview_icon_placeholder").getPlaceholderImage();
        double ratio = imageSize.width / imageSize.height;
        // Thumb height is 18% of the row height, and width follows the placeholder's aspect ratio.
        // For example, a 200x100 placeholder gives a ratio of 2, and a row height of 500 gives
        // thumbs 90 high and 180 wide.
        double imageHeight = CellStyles.rowHeight() * 0.18;
        double imageWidth = imageHeight * ratio;

        // The vertical strip is one thumb wide and the full page high, pinned at the origin.
        ContainerWidget verticalBox = w.createContainer(imageWidth, root.getHeight());
        root.addChild(verticalBox);
        verticalBox.setX(0);
        verticalBox.setY(0);
        verticalBox.setKey(LobbyNavigator.ComponentKeys.GAME_THUMBS_VERTICAL);

        // The horizontal strip is one thumb high. It starts one margin right of the vertical strip
        // and fills the remaining width.
        ContainerWidget horizontalBox = w.createContainer(root.getWidth() - verticalBox.getRight() - CellStyles.margin(), imageHeight);
        root.addChild(horizontalBox);
        horizontalBox.setX(verticalBox.getRight() + CellStyles.margin());
        horizontalBox.setY(0);
        horizontalBox.setKey(LobbyNavigator.ComponentKeys.GAME_THUMBS_HORIZONTAL);

        // The grid box is two thumbs plus one gap wide, minus 1. It sits under the horizontal
        // strip and takes the height left after that strip and one margin.
        ContainerWidget gridBox = w.createContainer((imageWidth * 2) + CellStyles.gap() - 1, root.getHeight() - CellStyles.margin() - horizontalBox.getBottom());
        root.addChild(gridBox);
        gridBox.setX(verticalBox.getRight() + CellStyles.margin());
        gridBox.setY(horizontalBox.getBottom() + CellStyles.margin());
        gridBox.setKey(LobbyNavigator.ComponentKeys.GAME_THUMBS_GRID);

        // The single box is one thumb in size. It sits one margin right of the grid box, level
        // with the grid box's top.
        ContainerWidget squareBox = w.createContainer(imageWidth, imageHeight);
        root.addChild(squareBox);
        squareBox.setX(gridBox.getRight() + CellStyles.margin());
        squareBox.setY(horizontalBox.getBottom() + CellStyles.margin());
        squareBox.setKey(LobbyNavigator.ComponentKeys.GAME_THUMBS_SINGLE);
    }

    /**
     * Builds one demo row per listed AnimationType in a vertical anchored column that fills the
     * page. Auto layout runs after the fifth row is added, so all rows are laid out together.
     */
    private void addAnimations(final WidgetFactory w, final ContainerWidget root, final AnimationSink parentAnim, final ControllerFacade parentVisuals) {
        AnchoredWidget anchoredWidget = w.createAnchored(Orientation.VERTICAL);
        root.addChild(anchoredWidget);
        anchoredWidget.setSize(root.getWidth(), root.getHeight());
        addAnimationRow(AnimationType.BOUNCE_SCALE_ZERO_TO_ONE, anchoredWidget, parentAnim, parentVisuals);
        addAnimationRow(AnimationType.FADE_IN, anchoredWidget, parentAnim, parentVisuals);
        addAnimationRow(AnimationType.SCALE_TO_TWO_AND_FADE_OUT, anchoredWidget, parentAnim, parentVisuals);
        addAnimationRow(AnimationType.SCALE_TWO_TO_ONE, anchoredWidget, parentAnim, parentVisuals);
        addAnimationRow(AnimationType.SCALE_ZERO_TO_ONE, anchoredWidget, parentAnim, parentVisuals);
        anchoredWidget.setAutoLayout(true);
    }

    /**
     * Builds a centered horizontal row made of a button named after the animation and a radio
     * image with a fresh id. Clicking the button shows the radio through the sink, and frames for
     * that id are registered with FrameBuilder.
     */
    private void addAnimationRow(AnimationType animation, BaseWidget root, AnimationSink output, ControllerFacade parentVisuals) {
        final WidgetFactory w = getFactory();
        AnchoredWidget row = w.createAnchored(Orientation.HORIZONTAL);
        row.setAnchor(AnchoredWidget.AnchorPoint.CENTER);
        root.addChild(row);
        // Each row is 15% of the parent's height, and spacing is half the row height. A parent 800
        // high gives rows 120 high with 60 spacing.
        row.setSize(root.getWidth(), root.getHeight() * 0.15);
        double height = row.getHeight();
        double width = row.getWidth();

        row.setSpacing(height * 0.5);

        ButtonApi button = w.createButton();
        row.addChild(button);
        button.setText(animation.toString());
        button.setFont(CellStyles.resolveWeight(CellStyles.FontWeight.NORMAL), CellStyles.resolveSize(CellStyles.FontSize.NORMAL));
        button.setIcon(9);
        button.setWidth(width * 0.3);

        IImageViewWidget radio = w.createImage("radiobtn_empty");
        row.addChild(radio);
        // The radio is a square half the row's height, so it scales with the row.
        radio.setSize(height * 0.5, height * 0.5);
        // A new id per row, so the click handler and the registered frames refer only to this
        // row's radio.
        final int radioId = IdGenerator.nextId();
        radio.setId(radioId);
        radio.setContentMode(2);
        button.setOnClick(new Runnable() {
            @Override
            public void run() {
                // The sink is told to make this row's radio visible, targeting it by the id
                // captured above rather than by a widget reference.
                output.setState(VisibilityState.VISIBLE, radioId);
            }
        });

        // Frames are registered once, when the row is built, for the single radio id and the given
        // animation type.
        FrameBuilder.addVisibleFrames(output, new int[] {radioId}, 10, animation);
        row.setAutoLayout(true);
    }

    /**
     * Two click areas, each 45% of the page in both axes, are placed side by side starting at x 0
     * and x half the width. The flags give the left area a hidden background with the first button
     * enabled, and the right area a shown background with only the second button enabled.
     */
    private void addClickTests(final WidgetFactory w, final ContainerWidget root) {
        double width = root.getWidth();
        double height = root.getHeight();

        addClickArea(w, root, false, true, false, new WidgetRect(0, 0, width * 0.45, height * 0.45));
        addClickArea(w, root, true, false, true, new WidgetRect(width * 0.5, 0, width * 0.45, height * 0.45));
    }

    /**
     * Builds one click area: a full-size background button, an overlay container offset inside it,
     * and an inner container holding a label and two buttons whose enabled state comes from the
     * flags. Each button flashes its text color on click through createColorToggle.
     */
    private void addClickArea(final WidgetFactory w, final ContainerWidget root, boolean bgEnabled, boolean clicked1, boolean clicked2, WidgetRect r) {
        double width = r.width;
        double height = r.height;
        double x = r.x;
        double y = r.y;

        ButtonApi btnBG = w.createButton();
        root.addChild(btnBG);
        // The background button takes exactly the given rectangle, so the overlay and its children
        // drawn later sit on top of it in the same area.
        btnBG.setBounds(r);
        btnBG.setEnabled(true);
        btnBG.setTextColor(0xFFFF0000);
        btnBG.setOnClick(createColorToggle(btnBG, 0xFFFFFF00, 0xFFFF0000));

        ContainerWidget container = w.createContainer(width * 0.8, height);
        root.addChild(container);
        // The overlay starts 20% of the area's width to the right and 5% of its height down, and
        // is 80% wide. For example, an area at (0,0) sized 400x300 gives an overlay at (80,15)
        // that is 320 wide.
        container.setPosition(x + width * 0.2, y + height * 0.05);
        container.setBackgroundColor(0x8000FF00);
        // Only the true case changes visibility. With false the overlay keeps whatever visibility
        // createContainer gives it.
        if (bgEnabled) {
            container.setVisible(true);
        }

        ContainerWidget subContainer = w.createContainer(width * 0.8, height);
        container.addChild(subContainer);
        subContainer.setPosition(0, 0);
        // The inner container is set invisible, and the label and both buttons below are its
        // children.
        subContainer.setVisible(false);

        TextWidget label = w.createText();
        subContainer.addChild(label);
        // The label uses the full area width, not the narrower inner width, and 10% of the area
        // height.
        label.setSize(width, height * 0.1);
        label.setWrapping();
        label.setCentered();
        label.setText(bgEnabled ? "clickable" : "not clickable");
        label.setMaxLines(3);
        label.setPadding(32);
        label.setFont(CellStyles.resolveWeight(CellStyles.FontWeight.NORMAL), CellStyles.resolveSize(CellStyles.FontSize.NORMAL));
        label.setTextColor(CellStyles.resolveRole(CellStyles.TextRole.TEXT));

        double subWidth = subContainer.getWidth();
        ButtonApi btn1 = w.createButton();
        subContainer.addChild(btn1);
        // Button positions are fractions of the inner width and of the area height. With an inner
        // width of 320 and a height of 300, the first button is at (80,30) sized 160x30 and the
        // second is at (80,180) sized 160x90.
        btn1.setBounds(new WidgetRect(subWidth * 0.25, height * 0.1, subWidth * 0.5, height * 0.1));
        btn1.setOnClick(createColorToggle(btn1, 0xFFFFFFFF, 0xFF0000CC));
        btn1.setEnabled(clicked1);
        btn1.setText(clicked1 ? "clickable" : "not clickable");
        btn1.setTextColor(0xFF0000CC);

        ButtonApi btn2 = w.createButton();
        subContainer.addChild(btn2);
        btn2.setBounds(new WidgetRect(subWidth * 0.25, height * 0.6, subWidth * 0.5, height * 0.3));
        btn2.setOnClick(createColorToggle(btn2, 0xFFFFFFFF, 0xFF0000CC));
        btn2.setEnabled(clicked2);
        btn2.setText(clicked2 ? "clickable" : "not clickable");
        btn2.setTextColor(0xFF0000CC);
    }

    /**
     * Returns a click action that sets the button's text to defaultColor at once, then schedules a
     * change to invert 500 ms later. Every click schedules its own delayed change, so rapid clicks
     * each end by restoring invert.
     */
    private Runnable createColorToggle(final ButtonApi btn, final int defaultColor, final int invert) {
        return new Runnable() {
            @Override
            public void run() {
                btn.setTextColor(defaultColor);

                // The showcase is passed as the first argument to schedule, alongside the delayed
                // action.
                getHost().getScheduler().schedule(WidgetShowcase.this, new Runnable() {
                    @Override
                    public void run() {
                        btn.setTextColor(invert);
                    }
                }, 500L);
            }
        };
    }

    /**
     * Builds three keyed lists: a vertical list of badge cells, a horizontal list of item cells
     * under it, and a third list filled into an anchored column inside a scroll panel to their
     * right.
     */
    private void addLists(WidgetFactory w, ContainerWidget root) {
        double width = root.getWidth();
        double height = root.getHeight();

        ListWidget verticalList = w.createList(StateWidgetTest.LIST_TEST, Orientation.VERTICAL, BadgeListItem.class);
        root.addChild(verticalList);
        // This list's height is taken from the page width, not its height. A 1000-wide page gives
        // a 200x300 list.
        verticalList.setBounds(new WidgetRect(0, 0, width * 0.2, width * 0.3));
        verticalList.setBackgroundColor(0x800000FF);
        verticalList.setPositionAligned(0, 0, 17);
        // The mapper turns each position into position % 2, so consecutive entries alternate
        // between 0 and 1. For example, positions 0, 1, 2, 3 map to 0, 1, 0, 1.
        verticalList.setMapper(new ValueMapper() {
            @Override
            public int map(Object value, int position) {
                return position % 2;
            }
        });

        ListWidget horizontalList = w.createList(StateWidgetTest.LIST_TEST_2, Orientation.HORIZONTAL, ItemCell.class);
        root.addChild(horizontalList);
        horizontalList.setBounds(new WidgetRect(0, 0, width * 0.25, height * 0.1));
        // The horizontal list is placed at the vertical list's bottom edge, so the vertical list
        // must already be positioned.
        horizontalList.setPositionAligned(0, verticalList.getBottom(), 17);
        horizontalList.setBackgroundColor(-R.anim.abc_fade_in);

        ScrollPanelWidget scrollPanel = w.createScrollPanel(false);
        root.addChild(scrollPanel);
        // The scroll panel begins at the horizontal list's right edge and spans the full page
        // height at 20% of the width.
        scrollPanel.setBounds(new WidgetRect(horizontalList.getRight(), 0, width * 0.2, height));
        scrollPanel.setBackgroundColor(0x80CCCC00);

        AnchoredWidget anchored = w.createAnchored(Orientation.VERTICAL);
        // the cast selects the plain widget overload
        scrollPanel.addChild((Widget) anchored);
        // The anchored column starts with height 0 and takes the scroll panel's width. Its content
        // comes from the list filled into its container.
        anchored.setBounds(new WidgetRect(0, 0, scrollPanel.getWidth(), 0));
        anchored.setId(IdGenerator.nextId());

        // The list fills the anchored column's container with badge cells, while the list widget
        // itself is added to the page root. Like the vertical list, it alternates positions
        // between 0 and 1 through its mapper.
        ListWidget anchoredList = w.createListIn(StateWidgetTest.LIST_TEST_3, anchored.getContainer(), BadgeListItem.class);
        root.addChild(anchoredList);
        anchoredList.setMapper(new ValueMapper() {
            @Override
            public int map(Object value, int position) {
                return position % 2;
            }
        });

    }

    /**
     * Builds four flow-layout grids through createGrid, which places every grid at the same spot.
     * Each grid is then moved relative to an earlier one. The first two are filled with twist
     * images, and the last two with keyed list cells through createListIn.
     */
    private void addGrids(WidgetFactory w, ContainerWidget root) {
        double width = root.getWidth();
        double height = root.getHeight();
        FlowLayoutApi gridApi = createGrid(w, root, width, height, -R.anim.abc_fade_in, Orientation.VERTICAL);
        addTwists(w, width, height, gridApi);

        FlowLayoutApi horizontalGrid = createGrid(w, root, width, height, 0x8000FF00, Orientation.HORIZONTAL);
        // The horizontal grid is moved to the vertical grid's bottom edge, so the vertical grid's
        // size must already be set.
        horizontalGrid.setY(gridApi.getBottom());
        addTwists(w, width, height, horizontalGrid);

        FlowLayoutApi simpleGrid = createGrid(w, root, width, height, 0x800000FF, Orientation.VERTICAL);
        // The simple grid keeps the shared y and moves to the first grid's right edge. It gets a
        // fresh id before its list is attached.
        simpleGrid.setX(gridApi.getRight());
        simpleGrid.setId(IdGenerator.nextId());
        // The list for this grid fills the grid's container with label cells. The list widget is
        // added to the root, not to the grid.
        root.addChild(w.createListIn(StateWidgetTest.LIST_GRID_TEST_SIMPLE, simpleGrid.getContainer(), LabelListItem.class));

        FlowLayoutApi smartGrid = createGrid(w, root, width, height, 0x800000FF, Orientation.VERTICAL);
        // The smart grid's list uses cells that combine a label and a button.
        smartGrid.setX(simpleGrid.getX());
        smartGrid.setY(simpleGrid.getBottom());

        smartGrid.setPosition(width * 0.1, height * 0.15);
        smartGrid.setId(IdGenerator.nextId());
        root.addChild(w.createListIn(StateWidgetTest.LIST_GRID_TEST_SMART, smartGrid.getContainer(), LabelButtonListItem.class));
    }

    /**
     * Creates a flow layout in the given orientation and adds it to root, then gives it a
     * background color, position, size, spacing and three alignment settings. Every grid starts at
     * 10% by 10% and is 35% by 35%. For example, a 1000x600 page gives a grid at (100,60) sized
     * 350x210, with spacing 20 horizontally and 12 vertically.
     */
    private FlowLayoutApi createGrid(WidgetFactory w, ContainerWidget root, double width, double height, int color, Orientation orientation) {
        FlowLayoutApi gridApi;

        gridApi = w.createFlowLayout(orientation);
        root.addChild(gridApi);
        gridApi.setBackgroundColor(color);

        gridApi.setPosition(width * 0.1, height * 0.1);
        gridApi.setSize(width * 0.35, height * 0.35);
        gridApi.setSpacingX(width * 0.02);
        gridApi.setSpacingY(height * 0.02);

        // Three alignment slots, indices 0 to 2, are set in turn. The same settings are given to
        // every grid this method creates.
        gridApi.setAlignment(0, 17);
        gridApi.setAlignment(1, 35);
        gridApi.setAlignment(2, 50);
        return gridApi;
    }

    /**
     * Adds six twist images to the grid, each 5% by 5% of the page (50x30 on a 1000x600 page).
     * Auto layout is enabled once all six exist.
     */
    private void addTwists(WidgetFactory w, double width, double height, FlowLayoutApi gridApi) {
        final int entries = 6;
        for (int i=0;i<entries;i++) {
            IImageViewWidget twist = w.createImage("twist");
            gridApi.addChild(twist);
            twist.setContentMode(2);
            twist.setSize(width * 0.05, height * 0.05);
        }

        gridApi.setAutoLayout(true);
    }

    /**
     * Lays out four labelled input fields (text with hint, email, password, number) stacked down
     * the page, then links each field to the next one.
     */
    private void addInputFields(WidgetFactory w, ContainerWidget root) {
        final double width = root.getWidth();
        final double height = root.getHeight();

        // The margin is 1% of the width and is applied on all four sides. Elements are 1.8 times
        // the small font size tall.
        final double margin = width * 0.01;
        double availableHeight = height - 2*margin;
        double elementHeight = CellStyles.resolveSize(CellStyles.FontSize.SMALL) * 1.8;
        // Four rows of elementHeight plus lineSpacing share the available height, and the
        // remainder is split into three equal gaps. For example, height 600, width 1000, small
        // size 20 and line spacing 4 give a margin of 10, an available height of 580, elements 36
        // high and a gap of (580 - 160) / 3 = 140. If the rows need more than the available
        // height, the gap goes negative and the rows overlap.
        double gap = (availableHeight - 4*(elementHeight + CellStyles.lineSpacing())) / 3;

        TextFieldWidget field1 = createInputField(root, TextFieldWidget.ReturnKey.NEXT, TextFieldWidget.InputType.TEXT, "Normal text with hint", "hint", margin, margin, width - 2 * margin, elementHeight);
        // Each next y advances by one element, one line spacing and one gap. The example above
        // gives y values of 10, 190, 370 and 550.
        double nextY = margin + elementHeight + CellStyles.lineSpacing() + gap;
        TextFieldWidget field2 = createInputField(root, TextFieldWidget.ReturnKey.NEXT, TextFieldWidget.InputType.EMAIL, "Email", null, margin, nextY, width - 2 * margin, elementHeight);
        nextY += elementHeight + CellStyles.lineSpacing() + gap;
        TextFieldWidget field3 = createInputField(root, TextFieldWidget.ReturnKey.NEXT, TextFieldWidget.InputType.PASSWORD, "Password", null, margin, nextY, width - 2*margin, elementHeight);
        nextY += elementHeight + CellStyles.lineSpacing() + gap;
        // Only this last field gets DONE, and it is not linked to a further field.
        TextFieldWidget field4 = createInputField(root, TextFieldWidget.ReturnKey.DONE, TextFieldWidget.InputType.NUMBER, "Number", null, margin, nextY, width - 2*margin, elementHeight);

        // set field chain
        field1.setNextField(field2);
        field2.setNextField(field3);
        field3.setNextField(field4);
    }

    /**
     * Adds a label at (x, y) sized w by h, and the text field directly below it at y + h with
     * width w. The input type, return key and hint come from the caller, and the field is returned
     * for chaining.
     */
    private TextFieldWidget createInputField(ContainerWidget root, TextFieldWidget.ReturnKey returnKey, TextFieldWidget.InputType inputType, String name, String hint, double x, double y, double w, double h) {
        final WidgetFactory factory = getFactory();

        TextWidget label = factory.createText();
        root.addChild(label);
        label.setText(name);
        CellStyles.applyStyle(label, CellStyles.FontSize.SMALL);
        label.setPosition(x, y);
        label.setSize(w, h);

        TextFieldWidget field = factory.createTextField();
        root.addChild(field);
        field.setReturnKey(TextFieldWidget.ReturnKey.NEXT);
        CellStyles.applyStyle(field);
        field.setPosition(x, y + h);
        field.setWidth(w);
        // This call runs after applyStyle, so the caller's key is the last return key set on the
        // field.
        field.setReturnKey(returnKey);
        field.setInputType(inputType);
        field.setHint(hint);

        return field;
    }

    /**
     * Builds a header of add, remove and remove-all buttons. Under it is a vertical list that
     * those buttons grow and shrink at run time. Below the header it places two label and button
     * pairs from createHierarchyButton, and then a nested container with a zero-alpha child and a
     * zero-alpha button.
     */
    private void addHierarchy(WidgetFactory w, ContainerWidget root) {
        double width = root.getWidth();
        double height = root.getHeight();

        AnchoredWidget anchored = w.createAnchored(Orientation.HORIZONTAL);
        root.addChild(anchored);

        ButtonApi add = w.createButton();
        anchored.addChild(add);
        add.setText("Add View");
        CellStyles.applyStyle(add, 8);
        add.setWidth(width * 0.2);

        ButtonApi remove = w.createButton();
        anchored.addChild(remove);
        remove.setText("Remove View");
        CellStyles.applyStyle(remove, 9);
        remove.setWidth(width * 0.2);

        ButtonApi removeAll = w.createButton();
        anchored.addChild(removeAll);
        removeAll.setText("Remove all views");
        CellStyles.applyStyle(removeAll, 7);
        removeAll.setWidth(width * 0.2);

        // The header height is read from the add button after styling. Both the header row and the
        // list's y offset use it, so the styles must be applied first.
        double headerHeight = add.getHeight();
        anchored.setHeight(headerHeight);
        anchored.setAutoLayout(true);

        final AnchoredWidget list = w.createAnchored(Orientation.VERTICAL);
        root.addChild(list);
        list.setSize(width, height - headerHeight);
        list.setY(headerHeight);

        add.setOnClick(new Runnable() {

            // The counter lives in this one click action, so it counts clicks across the screen's
            // life. The first click adds "line: 0", the second "line: 1", and so on.
            int counter = 0;

            @Override
            public void run() {
                final TextWidget widget = w.createText();
                list.addChild(widget);
                widget.setText("line: "+counter);
                counter++;
                CellStyles.applyStyle(widget, CellStyles.FontSize.NORMAL);
                widget.setWidth(width);
                // Each added line turns auto layout off on the list. The line itself spans the
                // full page width.
                list.setAutoLayout(false);
            }
        });

        removeAll.setOnClick(new Runnable() {
            @Override
            public void run() {
                list.clearChildren();
            }
        });

        // Removes the last child of the list and does nothing when the list is empty. Two removal
        // calls are used in turn, chosen by the current child count.
        remove.setOnClick(new Runnable() {
            @Override
            public void run() {
                List<Widget> children = list.getChildren();
                int count = children.size();
                if (children.size() > 0) {
                    Widget lastChild = children.get(children.size() - 1);

                    // depending on the state do different things
                    if (count % 2 == 0) {
                        list.removeChild(lastChild);
                    } else {
                        lastChild.removeFromParent();
                    }
                }
            }
        });

        // The chain starts below the remove-all button. Each call returns its enclosure, which
        // becomes the anchor for the next call and then for the green container.
        Widget last = removeAll;
        last = createHierarchyButton(w, root, width, height, last, "BG Clickable", false);
        // The first pair's overlay is hidden and the second pair's overlay is shown.
        last = createHierarchyButton(w, root, width, height, last, "BG Not Clickable", true);

        ContainerWidget containerWidget = w.createContainer(width * 0.1, height * 0.6);
        root.addChild(containerWidget);
        containerWidget.setBackgroundColor(0x8000FF00);
        // The container is anchored to the last enclosure, and its x is then copied from it so the
        // two line up.
        containerWidget.anchorTo(last, 0, true);
        containerWidget.setX(last.getX());

        ContainerWidget subContainer = w.createContainer(width*0.05, height*0.3);
        containerWidget.addChild(subContainer);
        subContainer.setBackgroundColor(0x800000FF);
        // Both the blue sub-container and the button inside it get alpha 0.
        subContainer.setAlpha(0);

        ButtonApi button = w.createButton();
        subContainer.addChild(button);
        button.setSize(width * 0.02, height * 0.1);
        button.setRotation(0);
        button.setAlpha(0);

        button.setFont(CellStyles.resolveWeight(CellStyles.FontWeight.BOLD), CellStyles.resolveSize(CellStyles.FontSize.NORMAL));
        CellStyles.applyStyle(button, 12);
    }

    /**
     * Adds a label anchored below last, and an enclosure anchored below last and to that label,
     * with a "click me" button inside. An overlay container with its own "click me" button is
     * given the enclosure's size and position and the requested visibility. Each button opens an
     * info error dialog with a different message, and the enclosure is returned as the next
     * anchor.
     */
    private Widget createHierarchyButton(WidgetFactory w, ContainerWidget root, double width, double height, Widget last, String key, boolean subContainerVisibility) {
        TextWidget testLabel = w.createText();
        root.addChild(testLabel);
        testLabel.setText(key);
        testLabel.anchorBelow(last, 0, true);
        testLabel.setWidth(width * 0.2);
        testLabel.setHeight(height * 0.08);
        testLabel.setMaxLines(3);
        testLabel.setPadding(32);

        testLabel.setFont(CellStyles.resolveWeight(CellStyles.FontWeight.NORMAL), CellStyles.resolveSize(CellStyles.FontSize.NORMAL));
        testLabel.setTextColor(CellStyles.resolveRole(CellStyles.TextRole.TEXT));

        ContainerWidget enclosure = w.createContainer(width*0.2, height*0.1);
        root.addChild(enclosure);
        enclosure.anchorBelow(last, 0, true);
        enclosure.anchorTo(testLabel, 0, true);

        ButtonApi button = w.createButton();
        enclosure.addChild(button);
        // The button is as wide as the enclosure and 30% of its height.
        button.setSize(enclosure.getWidth(), enclosure.getHeight() * 0.3);
        button.setFont(CellStyles.resolveWeight(CellStyles.FontWeight.BOLD), CellStyles.resolveSize(CellStyles.FontSize.SMALL));
        button.setText("click me");
        button.setOnClick(new Runnable() {
            @Override
            public void run() {
                ErrorDialogs.showError("info", "button1 clicked", getErrorContext());
            }
        });

        final ContainerWidget hierarchyButton = w.createContainer(enclosure.getWidth(), enclosure.getHeight());
        root.addChild(hierarchyButton);
        // The overlay is added to root and takes the enclosure's position and size, so it covers
        // the same area. Its visibility comes from the subContainerVisibility flag.
        hierarchyButton.setPosition(enclosure.getX(), enclosure.getY());
        hierarchyButton.setBackgroundColor(-R.anim.abc_fade_in);
        hierarchyButton.setVisible(subContainerVisibility);

        final ButtonApi button2 = w.createButton();
        hierarchyButton.addChild(button2);
        button2.setText("click me");
        button2.setSize(enclosure.getWidth(), enclosure.getHeight() * 0.3);
        button2.setRotation(0);
        button2.setFont(CellStyles.resolveWeight(CellStyles.FontWeight.BOLD), CellStyles.resolveSize(CellStyles.FontSize.SMALL));
        button2.setOnClick(new Runnable() {
            @Override
            public void run() {
                ErrorDialogs.showError("info", "button2 clicked", getErrorContext());
            }
        });

        // Reassigning the parameter is local. Only the returned value reaches the caller.
        last = enclosure;
        return last;
    }

    /**
     * Fills a full-page scroll panel with two half-width columns: grey text samples on the left
     * and blue style buttons on the right. Each column is filled and laid out before it is added
     * to the panel.
     */
    private void addStyles(WidgetFactory w, ContainerWidget root) {
        // create left view
        double width = root.getWidth() / 2;
        ScrollPanelWidget scroll = w.createScrollPanel(false);
        root.addChild(scroll);
        scroll.setSize(root.getWidth(), root.getHeight());

        AnchoredWidget textsColumn = w.createAnchored(Orientation.VERTICAL);
        // Column width is half the page width. viewWidth is read back from the column, so it
        // reflects whatever setWidth stored.
        textsColumn.setWidth(width);
        textsColumn.setSpacing(CellStyles.gap() / 3);
        double viewWidth = textsColumn.getWidth();
        double viewHeight = root.getHeight();
        textsColumn.setBackgroundColor(0xFF888888);
        addTextSamples(w, textsColumn, viewWidth, viewHeight);
        textsColumn.setAutoLayout(true);
        scroll.addChild((Widget) textsColumn);

        // create right view
        AnchoredWidget buttonColumn = w.createAnchored(Orientation.VERTICAL);
        buttonColumn.setWidth(width);
        // The right column starts at x equal to half the page width. The left column keeps its
        // default x.
        buttonColumn.setX(width);
        buttonColumn.setSpacing(CellStyles.gap() / 3);
        viewWidth = buttonColumn.getWidth();
        viewHeight = root.getHeight();
        buttonColumn.setBackgroundColor(0xFF000088);
        addStyleButtons(w, buttonColumn, viewWidth, viewHeight);
        buttonColumn.setAutoLayout(true);
        scroll.addChild((Widget) buttonColumn);
    }

    /**
     * Adds two buttons per style id: an enabled one that opens a "clicked" message box, and a
     * deactivated copy. Ten styles give twenty buttons.
     */
    private void addStyleButtons(WidgetFactory w, AnchoredWidget column, double width, double height) {
        // each style id is followed by its display name
        Object[] styles = {0, "STYLE_NONE", 3, "STYLE_TRANSPARENT", 4, "STYLE_BLACK", 5, "STYLE_ORANGE_SMALL", 7,
                "STYLE_ROUNDED_RED", 8, "STYLE_ROUNDED_GREEN", 9, "STYLE_ROUNDED_BLUE", 10, "STYLE_DROPDOWN", 11,
                "STYLE_BIG_GREEN", 12, "STYLE_BIG_BLUE"};
        // The array must keep an Integer then String order and an even length. Otherwise the casts
        // throw ClassCastException or the name lookup reads past the end.
        for (int i = 0; i < styles.length; i += 2) {
            int style = (Integer) styles[i];
            String name = (String) styles[i + 1];
            // Only the enabled button gets a click action. The disabled one is made inactive with
            // setActive(false) and has no handler.
            addStyleButton(w, column, width, style, name + "-enabled").setOnClick(new Runnable() {
                @Override
                public void run() {
                    MessageBoxService.builder()
                            .setMessage("clicked")
                            .addButton("ok", -1)
                            .show();
                }
            });
            addStyleButton(w, column, width, style, name + "-disabled").setActive(false);
        }
    }

    /**
     * The style is applied before the button is added and before width and text are set, so the
     * explicit width and name are the last ones set. The button is returned so the caller can
     * attach a click action or deactivate it.
     */
    private ButtonApi addStyleButton(WidgetFactory w, AnchoredWidget column, double width, int style, String name) {
        ButtonApi widget = w.createButton();
        CellStyles.applyStyle(widget, style);
        column.addChild(widget);
        widget.setWidth(width);
        widget.setText(name);
        return widget;
    }

    /**
     * Adds keyed text samples to the column: three plain labels, twelve tagged labels in various
     * sizes, colors, line limits and fits, and one label per font size. The keys let the widgets
     * be found later, and the tagged labels on two keys forward link clicks to urlLinkHandler.
     */
    private void addTextSamples(WidgetFactory w, AnchoredWidget column, double width, double height) {
        TextWidget label = w.createText();
        column.addChild(label);
        CellStyles.applyStyle(label, CellStyles.FontSize.LARGE, CellStyles.FontWeight.LIGHT);
        label.setSize(width, height * 0.1);
        label.setKey(StateWidgetTest.LABEL_0);
        label.setBackgroundColor(0x782121FF);

        label = w.createText();
        column.addChild(label);
        CellStyles.applyStyle(label, CellStyles.FontSize.LARGE, CellStyles.FontWeight.NORMAL);
        label.setSize(width, height*0.3);
        label.setTextColor(0xff33ff23);
        label.setMaxLines(3);
        label.setPadding(32);
        label.setBackgroundColor(0x56000000);
        label.setKey(StateWidgetTest.LABEL_1);

        label = w.createText();
        column.addChild(label);
        CellStyles.applyStyle(label, CellStyles.FontSize.XLARGE, CellStyles.FontWeight.LIGHT);
        // The height is read back after applyStyle, so only the width changes, to half the column.
        label.setSize(width*0.5, label.getHeight());
        label.setKey(StateWidgetTest.LABEL_2);
        label.setBackgroundColor(0xFFDDDDDD);
        label.setTextColor(0xFF121212);

        TextTags labelAdvanced = w.createTags();
        column.addChild(labelAdvanced);
        CellStyles.applyStyle(labelAdvanced, CellStyles.FontSize.HUGE, CellStyles.FontWeight.BOLD, CellStyles.TextColor.BIG_YELLOW);
        labelAdvanced.setKey(StateWidgetTest.LABEL_ADV_0);
        // The height is 1.4 times the huge font size. For example, a size of 40 gives a height of
        // 56.
        labelAdvanced.setSize(width, CellStyles.resolveSize(CellStyles.FontSize.HUGE) * 1.4);
        labelAdvanced.setBackgroundColor(0xFF240C4C);

        labelAdvanced = w.createTags();
        column.addChild(labelAdvanced);
        CellStyles.applyStyle(labelAdvanced, CellStyles.FontSize.XXLARGE, CellStyles.FontWeight.BOLD, CellStyles.TextColor.MESSAGEBOX_YELLOW);
        labelAdvanced.setSize(width, labelAdvanced.getHeight());
        labelAdvanced.setKey(StateWidgetTest.LABEL_ADV_1);
        labelAdvanced.setMaxLines(3);
        labelAdvanced.setPadding(32);

        labelAdvanced = w.createTags();
        column.addChild(labelAdvanced);
        CellStyles.applyStyle(labelAdvanced, CellStyles.FontSize.XLARGE, CellStyles.FontWeight.NORMAL);
        labelAdvanced.setSize(width, height*0.5);
        labelAdvanced.setTextColor(0xFFA98921);
        labelAdvanced.setMaxLines(3);
        labelAdvanced.setPadding(32);
        labelAdvanced.setBackgroundColor(0x34000000);
        labelAdvanced.setKey(StateWidgetTest.LABEL_ADV_2);

        labelAdvanced = w.createTags();
        column.addChild(labelAdvanced);
        // Wrapping is turned on before the style is applied, and the height is read back after
        // styling.
        labelAdvanced.setWrapping(true);
        CellStyles.applyStyle(labelAdvanced, CellStyles.FontSize.NORMAL, CellStyles.FontWeight.NORMAL);
        labelAdvanced.setKey(StateWidgetTest.LABEL_ADV_3);
        labelAdvanced.setSize(width, labelAdvanced.getHeight());
        labelAdvanced.setMaxLines(2);
        // The callback checks the field each time a link is clicked, so a handler delivered later
        // by onPropertyUpdated is used without rebuilding the view.
        labelAdvanced.setOnLinkClick(new ValueConsumer<String>() {
            @Override
            public void accept(String reference) {
                if (urlLinkHandler != null) {
                    urlLinkHandler.accept(reference);
                }
            }
        });

        labelAdvanced = w.createTags();
        column.addChild(labelAdvanced);
        labelAdvanced.setWrapping(true);
        CellStyles.applyStyle(labelAdvanced, CellStyles.FontSize.NORMAL, CellStyles.FontWeight.NORMAL);
        labelAdvanced.setHighlight(0xFFDD1111, true);
        labelAdvanced.setKey(StateWidgetTest.LABEL_ADV_4);
        labelAdvanced.setSize(width, labelAdvanced.getHeight());
        labelAdvanced.setOnLinkClick(new ValueConsumer<String>() {
            @Override
            public void accept(String reference) {
                if (urlLinkHandler != null) {
                    urlLinkHandler.accept(reference);
                }
            }
        });

        labelAdvanced = w.createTags();
        column.addChild(labelAdvanced);
        CellStyles.applyStyle(labelAdvanced, CellStyles.FontSize.XLARGE, CellStyles.FontWeight.NORMAL);
        // The height is 2.2 times the height the style produced.
        labelAdvanced.setSize(width, labelAdvanced.getHeight() * 2.2);
        labelAdvanced.setKey(StateWidgetTest.LABEL_ADV_5);
        labelAdvanced.setTextColor(CellStyles.resolveRole(CellStyles.TextRole.LINK));

        labelAdvanced = w.createTags();
        column.addChild(labelAdvanced);
        CellStyles.applyStyle(labelAdvanced, CellStyles.FontSize.XLARGE, CellStyles.FontWeight.NORMAL);
        labelAdvanced.setSize(width, height * 0.08);
        labelAdvanced.setKey(StateWidgetTest.LABEL_ADV_6);
        // fitToText runs after the explicit size is set, so the fitted size is the last one set.
        labelAdvanced.fitToText();

        labelAdvanced = w.createTags();
        column.addChild(labelAdvanced);
        CellStyles.applyStyle(labelAdvanced, CellStyles.FontSize.XLARGE, CellStyles.FontWeight.NORMAL);
        labelAdvanced.setSize(width, labelAdvanced.getHeight());
        labelAdvanced.setKey(StateWidgetTest.LABEL_ADV_7);
        labelAdvanced.fitToText();

        labelAdvanced = w.createTags();
        column.addChild(labelAdvanced);
        CellStyles.applyStyle(labelAdvanced, CellStyles.FontSize.XLARGE, CellStyles.FontWeight.NORMAL);
        labelAdvanced.setSize(width, labelAdvanced.getHeight());
        labelAdvanced.setKey(StateWidgetTest.LABEL_ADV_8);
        labelAdvanced.setMaxLines(3);

        labelAdvanced = w.createTags();
        column.addChild(labelAdvanced);
        CellStyles.applyStyle(labelAdvanced, CellStyles.FontSize.XLARGE, CellStyles.FontWeight.NORMAL);
        labelAdvanced.setSize(width, labelAdvanced.getHeight());
        labelAdvanced.setKey(StateWidgetTest.LABEL_ADV_9);

        labelAdvanced = w.createTags();
        column.addChild(labelAdvanced);
        CellStyles.applyStyle(labelAdvanced, CellStyles.FontSize.LARGE, CellStyles.FontWeight.NORMAL);
        labelAdvanced.setSize(width*0.45, labelAdvanced.getHeight());
        labelAdvanced.setKey(StateWidgetTest.LABEL_ADV_10);
        labelAdvanced.setTextColor(0xFFCDEF12);

        labelAdvanced = w.createTags();
        column.addChild(labelAdvanced);
        CellStyles.applyStyle(labelAdvanced, CellStyles.FontSize.LARGE, CellStyles.FontWeight.NORMAL);
        labelAdvanced.setSize(width, labelAdvanced.getHeight());
        labelAdvanced.setKey(StateWidgetTest.LABEL_ADV_11);
        labelAdvanced.setMaxLines(3);
        labelAdvanced.setTextColor(0xffffffff);

        // One bold sample per FontSize constant, in declaration order. Backgrounds alternate by
        // ordinal parity, so ordinal 0 gets the first color and ordinal 1 the second.
        for (CellStyles.FontSize size : CellStyles.FontSize.values()) {
            label = w.createText();
            column.addChild(label);
            CellStyles.applyStyle(label, size, CellStyles.FontWeight.BOLD);
            label.setWidth(width);
            label.setText("Abcf_1,\u00B5gqH");
            label.setBackgroundColor(size.ordinal() % 2 == 0 ? 0xffcc0000 : 0xff00cc00);
        }
    }

    /**
     * Builds a horizontal row of two vertical columns, each a quarter of the page wide. The left
     * column shows measured text boxes at three font sizes, and the right shows six fit modes for
     * single-line and multi-line text. The inner columns are laid out before the row, so the row
     * sees their final sizes.
     */
    private void addTextMeasuring(WidgetFactory w, ContainerWidget root) {
        double width = root.getWidth();
        double height = root.getHeight();
        AnchoredWidget row = w.createAnchored(Orientation.HORIZONTAL);
        root.addChild(row);
        row.setHeight(height);
        row.setSpacing(CellStyles.margin());

        AnchoredWidget column = w.createAnchored(Orientation.VERTICAL);
        row.addChild(column);
        column.setSpacing(CellStyles.gap() / 2);
        double columnWidth = width*0.25;
        column.setWidth(columnWidth);
        CellStyles.FontSize fontSize = CellStyles.FontSize.SMALL;
        // The small and normal lines are 5% of the page height, and the XXLARGE line is 10%.
        double lineHeight = height*0.05;
        addMeasureLine(w, column, lineHeight, fontSize);
        addMeasureLine(w, column, lineHeight, CellStyles.FontSize.NORMAL);
        fontSize = CellStyles.FontSize.XXLARGE;
        addMeasureLine(w, column, height*0.1, fontSize);

        column.setAutoLayout(true);
        column = w.createAnchored(Orientation.VERTICAL);
        row.addChild(column);
        column.setSpacing(CellStyles.gap() / 2);
        column.setWidth(columnWidth);

        double labelHeight = height*0.1;
        fontSize = CellStyles.FontSize.NORMAL;
        // Each fit mode is shown once with a single-line string and once with a two-line string
        // containing a newline.
        addMeasureFitLine(w, column, labelHeight, fontSize, "Single Line - all fit: ygA!", SIZETOFIT_ALL);
        addMeasureFitLine(w, column, labelHeight, fontSize, "Single Line - width fit: ygA!", SIZETOFIT_WIDTH);
        addMeasureFitLine(w, column, labelHeight, fontSize, "Single Line - height fit: ygA!", SIZETOFIT_HEIGHT);
        addMeasureFitLine(w, column, labelHeight, fontSize, "Multi Line - all fit: \nygA!", SIZETOFIT_ALL);
        addMeasureFitLine(w, column, labelHeight, fontSize, "Multi Line - width fit: \nygA!", SIZETOFIT_WIDTH);
        addMeasureFitLine(w, column, labelHeight, fontSize, "Multi Line - height fit: \nygA!", SIZETOFIT_HEIGHT);

        column.setAutoLayout(true);
        row.setAutoLayout(true);
    }

    /**
     * Adds a green strip holding a text and a box sized to that text's measured size, with the box
     * anchored to the text's right. This shows how measure compares with the drawn text.
     */
    private void addMeasureLine(WidgetFactory w, BaseWidget column, double lineHeight, CellStyles.FontSize fontSize) {
        double width = column.getWidth();
        ContainerWidget lineLayout = w.createContainer(width, lineHeight);
        column.addChild(lineLayout);
        lineLayout.setBackgroundColor(0x4000FF00);
        TextWidget text = w.createText();
        CellStyles.applyStyle(text, fontSize, CellStyles.FontWeight.NORMAL);
        text.setWidth(width);
        text.setText("Foo1234_yq\u00B0");
        text.setPadding(16);
        // Measurement happens after style, width, text and padding are set, so the box reflects
        // all four.
        DSize measure = text.measure(w);
        ContainerWidget box = w.createContainer(measure.width, measure.height);
        lineLayout.addChild(box);
        // The box is given the measured size both when created and again after being added.
        box.setSize(measure.width, measure.height);
        box.setBackgroundColor(-R.anim.abc_fade_in);
        lineLayout.addChild(text);
        text.setTextColor(0xFFFFFF00);
        // The anchor is set after both widgets are in the strip.
        box.anchorRight(text, 0, true);
    }

    /**
     * Adds a green strip of fixed height with a red text whose size comes from the chosen fit
     * mode. The text is added after fitting.
     */
    private void addMeasureFitLine(WidgetFactory w, BaseWidget column, double lineHeight, CellStyles.FontSize fontSize, String s, int fitMode) {
        ContainerWidget lineLayout = w.createContainer(column.getWidth(), lineHeight);
        column.addChild(lineLayout);
        lineLayout.setBackgroundColor(0x4000FF00);
        TextWidget text = w.createText();
        CellStyles.applyStyle(text, fontSize, CellStyles.FontWeight.NORMAL);
        text.setText(s);
        switch (fitMode) {
            case SIZETOFIT_ALL:
                text.resetFit();
                break;
            // Width mode fits the width to the text, then forces the height to the strip height.
            case SIZETOFIT_WIDTH:
                text.fitWidth();
                text.setHeight(lineHeight);
                break;
            // Height mode fits the height to the text, then forces the width to the column width.
            case SIZETOFIT_HEIGHT:
                text.fitHeight();
                text.setWidth(column.getWidth());
                break;
        }
        lineLayout.addChild(text);
        text.setTextColor(0xFFFFFF00);
        text.setBackgroundColor(0xFFFF0000);
    }

    /**
     * Fills a full-page vertical column with eight identical sample lines on a grey page. The
     * first four use setShadow with radii of 2%, 1%, 0.5% and 0.5% of the width. The last four use
     * setShadowOffset with zero offsets and a radius of 2%. For example, a width of 1000 gives
     * radii of 20, 10, 5, 5, then 20 four times.
     */
    private void addShadowOutline(WidgetFactory w, ContainerWidget root) {
        double width = root.getWidth();
        double height = root.getHeight();
        AnchoredWidget column = w.createAnchored(Orientation.VERTICAL);
        root.addChild(column);
        root.setBackgroundColor(0xFF888888);
        column.setSize(width, height);

        TextTags label = createShadowText(w, width, height, column);
        label.setShadow(0xFFFFFFFF, (float) (0.02*width));

        label = createShadowText(w, width, height, column);
        label.setShadow(0x80000000, (float) (0.01*width));

        label = createShadowText(w, width, height, column);
        label.setShadow(0xFFFFFFFF, (float) (0.005*width));

        label = createShadowText(w, width, height, column);
        label.setShadow(0xFF000000, (float) (0.005*width));

        label = createShadowText(w, width, height, column);
        label.setShadowOffset(0x80FFFFFF, 0, 0, (float) (0.02*width));

        label = createShadowText(w, width, height, column);
        label.setShadowOffset(0x80000000, 0, 0, (float) (0.02*width));

        label = createShadowText(w, width, height, column);
        label.setShadowOffset(0xCCFFFFFF, 0, 0, (float) (0.02*width));

        label = createShadowText(w, width, height, column);
        label.setShadowOffset(0x66FFFFFF, 0, 0, (float) (0.02*width));
        // Auto layout is set to false after all eight labels are added.
        column.setAutoLayout(false);
    }

    private TextTags createShadowText(WidgetFactory w, double width, double height, AnchoredWidget column) {
        TextTags label = w.createTags();
        column.addChild(label);
        label.setSize(width, height*0.1);
        label.setFont(CellStyles.resolveWeight(CellStyles.FontWeight.NORMAL), (float) (height*0.08));
        label.setMaxLines(3);
        label.setPadding(32);
        label.setTextColor(0xFF888800);
        label.setText("The quick brown fox jumps over the lazy dog");
        return label;
    }

    /**
     * Builds a scrolling column with a progress widget and keyed progress bars in several shapes,
     * colors, alignments and animation settings. Two keyed buttons sit to its right, four
     * ellipsis-style labels stack at the top right, and a scroll panel of formatted and parsed
     * dates sits below the buttons.
     */
    public void addMisc(WidgetFactory w, ContainerWidget root) {
        double width = root.getWidth();
        double height = root.getHeight();
        // The int cast truncates 10% of the width. For example, 1305 gives 130, so the scroll
        // panel is 390 wide and the column 390 by 780.
        int viewWidth = (int) (width * 0.1);
        ScrollPanelWidget scroll = w.createScrollPanel(false);
        root.addChild(scroll);
        scroll.setBounds(new WidgetRect(0, 0, viewWidth*3, height));

        AnchoredWidget anchored = w.createAnchored(Orientation.VERTICAL);
        scroll.addChild((Widget) anchored);
        anchored.setBounds(new WidgetRect(0, 0, viewWidth*3, viewWidth*6));
        anchored.setBackgroundColor(0x40FFFF00);

        anchored.setAnchor(AnchoredWidget.AnchorPoint.CENTER);
        anchored.setCentered(true);
        anchored.setSpacing(viewWidth*0.1);

        ProgressWidget progress = w.createProgress();
        anchored.addChild(progress);
        progress.setBounds(new WidgetRect(0, 0, viewWidth*2, viewWidth*0.8));
        // The final size is the fixed 190 by 170 given here, not the size from the bounds just
        // set.
        progress.setSize(190, 170);
        progress.setThickness(50);
        progress.setValue(0.5);
        progress.setColors(0xFF0000FF, 0xFF00FF00);
        // The colors set here are the same pair onPropertyUpdated restores when the style switch
        // is false.
        progress.setValueMarker(0.125, 0xFF00FF00);
        progress.setKey(StateWidgetTest.VALUESELECTOR_VALUE3);
        progress.setBackgroundColor(0x40ff0000);

        ButtonStyleWidget progressBar = w.createButtonStyle();
        anchored.addChild(progressBar);
        progressBar.setKey(StateWidgetTest.PROGRESSBAR_DEFAULT);
        progressBar.setBounds(new WidgetRect(0, 0, viewWidth*2, viewWidth*0.3));
        progressBar.setValueDisplay(ButtonStyleWidget.ValueDisplay.VALUE_IN_PERCENT);
        progressBar.setFont(CellStyles.resolveWeight(CellStyles.FontWeight.NORMAL), CellStyles.resolveSize(CellStyles.FontSize.NORMAL));
        progressBar.setTextColor(CellStyles.resolveRole(CellStyles.TextRole.TEXT));

        progressBar = w.createButtonStyle();
        anchored.addChild(progressBar);
        progressBar.setKey(StateWidgetTest.PROGRESSBAR_DEFAULT_ORANGE);
        progressBar.setBounds(new WidgetRect(0, viewWidth, viewWidth*2, viewWidth*0.3));
        progressBar.setValueDisplay(ButtonStyleWidget.ValueDisplay.VALUE_IN_PERCENT);
        progressBar.setFont(CellStyles.resolveWeight(CellStyles.FontWeight.NORMAL), CellStyles.resolveSize(CellStyles.FontSize.NORMAL));
        progressBar.setTextColor(CellStyles.resolveRole(CellStyles.TextRole.TEXT));
        progressBar.setStyle(ButtonStyleWidget.ButtonShape.DEFAULT, ButtonStyleWidget.ButtonColor.ORANGE);

        progressBar = w.createButtonStyle();
        anchored.addChild(progressBar);
        progressBar.setKey(StateWidgetTest.PROGRESSBAR_DEFAULT_LEFT);
        progressBar.setBounds(new WidgetRect(0, viewWidth, viewWidth*2, viewWidth*0.3));
        progressBar.setValueDisplay(ButtonStyleWidget.ValueDisplay.VALUE_IN_PERCENT);
        progressBar.setFont(CellStyles.resolveWeight(CellStyles.FontWeight.NORMAL), CellStyles.resolveSize(CellStyles.FontSize.NORMAL));
        progressBar.setTextColor(CellStyles.resolveRole(CellStyles.TextRole.TEXT));
        progressBar.setTextAlign(ButtonStyleWidget.TextAlign.LEFT);

        progressBar = w.createButtonStyle();
        anchored.addChild(progressBar);
        progressBar.setKey(StateWidgetTest.PROGRESSBAR_DEFAULT_RIGHT);
        progressBar.setBounds(new WidgetRect(0, viewWidth, viewWidth*2, viewWidth*0.3));
        progressBar.setValueDisplay(ButtonStyleWidget.ValueDisplay.VALUE_IN_PERCENT);
        progressBar.setFont(CellStyles.resolveWeight(CellStyles.FontWeight.NORMAL), CellStyles.resolveSize(CellStyles.FontSize.NORMAL));
        progressBar.setTextColor(CellStyles.resolveRole(CellStyles.TextRole.TEXT));
        progressBar.setTextAlign(ButtonStyleWidget.TextAlign.RIGHT);

        progressBar = w.createButtonStyle();
        anchored.addChild(progressBar);
        progressBar.setKey(StateWidgetTest.PROGRESSBAR_MASKED);
        progressBar.setBounds(new WidgetRect(0, viewWidth, viewWidth*2, viewWidth*0.2));
        progressBar.setValueDisplay(ButtonStyleWidget.ValueDisplay.VALUE_IN_PERCENT);
        progressBar.setStyle(ButtonStyleWidget.ButtonShape.ROUNDED_BLUE, ButtonStyleWidget.ButtonColor.GREEN);
        progressBar.setFont(CellStyles.resolveWeight(CellStyles.FontWeight.NORMAL), CellStyles.resolveSize(CellStyles.FontSize.NORMAL));
        progressBar.setTextColor(CellStyles.resolveRole(CellStyles.TextRole.TEXT));
        progressBar.setAnimated(true);

        progressBar = w.createButtonStyle();
        anchored.addChild(progressBar);
        progressBar.setKey(StateWidgetTest.PROGRESSBAR_MASKED_ORANGE);
        progressBar.setBounds(new WidgetRect(0,  viewWidth,  viewWidth*2,  viewWidth*0.2));
        progressBar.setValueDisplay(ButtonStyleWidget.ValueDisplay.VALUE_IN_PERCENT);
        progressBar.setStyle(ButtonStyleWidget.ButtonShape.ROUNDED_BLUE, ButtonStyleWidget.ButtonColor.ORANGE);
        progressBar.setFont(CellStyles.resolveWeight(CellStyles.FontWeight.NORMAL), CellStyles.resolveSize(CellStyles.FontSize.NORMAL));
        progressBar.setTextColor(CellStyles.resolveRole(CellStyles.TextRole.TEXT));

        progressBar = w.createButtonStyle();
        anchored.addChild(progressBar);
        progressBar.setKey(StateWidgetTest.PROGRESSBAR_MASKED_YELLOW);
        progressBar.setBounds(new WidgetRect(0,  viewWidth,  viewWidth*2,  viewWidth*0.2));
        progressBar.setValueDisplay(ButtonStyleWidget.ValueDisplay.VALUE_IN_PERCENT);
        progressBar.setStyle(ButtonStyleWidget.ButtonShape.ROUNDED_BROWN, ButtonStyleWidget.ButtonColor.YELLOW);
        progressBar.setFont(CellStyles.resolveWeight(CellStyles.FontWeight.NORMAL), CellStyles.resolveSize(CellStyles.FontSize.NORMAL));
        progressBar.setTextColor(CellStyles.resolveRole(CellStyles.TextRole.TEXT));

        progressBar = w.createButtonStyle();
        anchored.addChild(progressBar);
        progressBar.setKey(StateWidgetTest.PROGRESSBAR_CUT_LARGE);
        progressBar.setBounds(new WidgetRect(0,  viewWidth,  viewWidth*2,  viewWidth*0.5));
        progressBar.setValueDisplay(ButtonStyleWidget.ValueDisplay.VALUE_IN_PERCENT);
        progressBar.setStyle(ButtonStyleWidget.ButtonShape.ROUNDED_BROWN, ButtonStyleWidget.ButtonColor.GREEN);
        progressBar.setFont(CellStyles.resolveWeight(CellStyles.FontWeight.NORMAL), CellStyles.resolveSize(CellStyles.FontSize.NORMAL));
        progressBar.setTextColor(CellStyles.resolveRole(CellStyles.TextRole.TEXT));
        progressBar.setCentered(true);
        progressBar.setAnimated(false);

        progressBar = w.createButtonStyle();
        anchored.addChild(progressBar);
        progressBar.setKey(StateWidgetTest.PROGRESSBAR_CUT_SMALL);
        progressBar.setBounds(new WidgetRect(0, viewWidth, viewWidth*2, viewWidth*0.2));
        progressBar.setValueDisplay(ButtonStyleWidget.ValueDisplay.VALUE_IN_PERCENT);
        progressBar.setStyle(ButtonStyleWidget.ButtonShape.ROUNDED_BROWN, ButtonStyleWidget.ButtonColor.GREEN);
        progressBar.setFont(CellStyles.resolveWeight(CellStyles.FontWeight.NORMAL), CellStyles.resolveSize(CellStyles.FontSize.NORMAL));
        progressBar.setTextColor(CellStyles.resolveRole(CellStyles.TextRole.TEXT));
        progressBar.setCentered(true);
        progressBar.setAnimated(false);

        progressBar = w.createButtonStyle();
        anchored.addChild(progressBar);
        // The bars all share the same bounds origin, and their final placement is left to the
        // anchored column. That column's auto layout is set to false after the last bar.
        progressBar.setKey(StateWidgetTest.PROGRESSBAR_MASKED_OVERLAYED);
        progressBar.setBounds(new WidgetRect(0,  viewWidth,  viewWidth*2,  viewWidth*0.35));
        progressBar.setValueDisplay(ButtonStyleWidget.ValueDisplay.VALUE_IN_PERCENT);
        progressBar.setStyle(ButtonStyleWidget.ButtonShape.ROUNDED_GLASS, ButtonStyleWidget.ButtonColor.GREEN);
        progressBar.setFont(CellStyles.resolveWeight(CellStyles.FontWeight.NORMAL), CellStyles.resolveSize(CellStyles.FontSize.NORMAL));
        progressBar.setTextColor(CellStyles.resolveRole(CellStyles.TextRole.TEXT));
        progressBar.setTextAlign(ButtonStyleWidget.TextAlign.LEFT);
        progressBar.setAnimated(true);

        progressBar = w.createButtonStyle();
        anchored.addChild(progressBar);
        progressBar.setKey(StateWidgetTest.PROGRESSBAR_MASKED_OVERLAYED_ORANGE);
        progressBar.setBounds(new WidgetRect(0,  viewWidth,  viewWidth*2,  viewWidth*0.35));
        progressBar.setValueDisplay(ButtonStyleWidget.ValueDisplay.VALUE_IN_PERCENT);
        progressBar.setStyle(ButtonStyleWidget.ButtonShape.ROUNDED_GLASS, ButtonStyleWidget.ButtonColor.ORANGE);
        progressBar.setFont(CellStyles.resolveWeight(CellStyles.FontWeight.NORMAL), CellStyles.resolveSize(CellStyles.FontSize.NORMAL));
        progressBar.setTextColor(CellStyles.resolveRole(CellStyles.TextRole.TEXT));
        progressBar.setTextAlign(ButtonStyleWidget.TextAlign.LEFT);

        progressBar = w.createButtonStyle();
        anchored.addChild(progressBar);
        progressBar.setKey(StateWidgetTest.PROGRESSBAR_MASKED_OVERLAYED_DECORATED);
        progressBar.setBounds(new WidgetRect(0,  viewWidth,  viewWidth*2,  viewWidth*0.35));
        progressBar.setValueDisplay(ButtonStyleWidget.ValueDisplay.VALUE_IN_PERCENT);
        progressBar.setStyle(ButtonStyleWidget.ButtonShape.ROUNDED_GLASS_SPARKLES, ButtonStyleWidget.ButtonColor.GREEN);
        progressBar.setFont(CellStyles.resolveWeight(CellStyles.FontWeight.NORMAL), CellStyles.resolveSize(CellStyles.FontSize.NORMAL));
        progressBar.setTextColor(CellStyles.resolveRole(CellStyles.TextRole.TEXT));
        progressBar.setTextAlign(ButtonStyleWidget.TextAlign.RIGHT);

        progressBar = w.createButtonStyle();
        anchored.addChild(progressBar);
        // This key and VALUESELECTOR_VALUE3 are the ones onPropertyUpdated looks up to recolor at
        // run time.
        progressBar.setKey(StateWidgetTest.PROGRESSBAR_MASKED_OVERLAYED_DECORATED_ORANGE);
        progressBar.setBounds(new WidgetRect(0, viewWidth, viewWidth * 2, viewWidth * 0.35));
        progressBar.setValueDisplay(ButtonStyleWidget.ValueDisplay.VALUE_IN_PERCENT);
        progressBar.setStyle(ButtonStyleWidget.ButtonShape.ROUNDED_GLASS_SPARKLES, ButtonStyleWidget.ButtonColor.ORANGE);
        progressBar.setFont(CellStyles.resolveWeight(CellStyles.FontWeight.NORMAL), CellStyles.resolveSize(CellStyles.FontSize.NORMAL));
        progressBar.setTextColor(CellStyles.resolveRole(CellStyles.TextRole.TEXT));
        progressBar.setTextAlign(ButtonStyleWidget.TextAlign.CENTER);
        progressBar.setAnimated(true);

        anchored.setAutoLayout(false);

        // Buttons start one margin right of the column. This reads the column's right edge, so the
        // column must be sized first.
        double valueX = anchored.getRight() + CellStyles.margin();
        ButtonApi button = w.createButton();
        root.addChild(button);
        CellStyles.applyStyle(button, 9);
        button.setKey(StateWidgetTest.BUTTON_LONGPRESS);
        button.setWidth(0.15 * width);
        button.setPositionAligned(valueX, anchored.getY() + CellStyles.gap(), 17);

        ButtonApi secondButton = w.createButton();
        root.addChild(secondButton);
        CellStyles.applyStyle(secondButton, 8);
        secondButton.setWidth(button.getWidth());
        // The second button is anchored to the first with one gap, then its x is copied so the two
        // line up.
        secondButton.anchorTo(button, CellStyles.gap(), true);
        secondButton.setX(button.getX());

        // Four labels with the same text, size and font differ only in LinePosition: End, Middle,
        // Begin and None. Each is limited to one line and stacked at the page's right edge under
        // the previous one. For example, a 1000x600 page gives 200x60 labels at x 800 and y 0, 60,
        // 120 and 180.
        TextWidget label = w.createText();
        root.addChild(label);
        label.setSize(0.2 * width, 0.1 * height);
        label.setFont(CellStyles.resolveWeight(CellStyles.FontWeight.NORMAL), (float) (height * 0.08));
        label.setText("Abcdefghijklmnoppqrstuvw");
        label.setLinePosition(TextWidget.LinePosition.End);
        label.setLines(1);
        label.setShadowRadius(0);
        label.setBackgroundColor(0x80FFCC00);
        label.setY(0);
        label.setX(width - label.getWidth());

        TextWidget middleLabel = w.createText();
        root.addChild(middleLabel);
        middleLabel.setSize(0.2 * width, 0.1 * height);
        middleLabel.setFont(CellStyles.resolveWeight(CellStyles.FontWeight.NORMAL), (float) (height * 0.08));
        middleLabel.setText("Abcdefghijklmnoppqrstuvw");
        middleLabel.setLinePosition(TextWidget.LinePosition.Middle);
        middleLabel.setLines(1);
        middleLabel.setShadowRadius(0);
        middleLabel.setBackgroundColor(0x80FFCC00);
        middleLabel.setY(label.getBottom());
        middleLabel.setX(label.getX());

        TextWidget beginLabel = w.createText();
        root.addChild(beginLabel);
        beginLabel.setSize(0.2 * width, 0.1 * height);
        beginLabel.setFont(CellStyles.resolveWeight(CellStyles.FontWeight.NORMAL), (float) (height * 0.08));
        beginLabel.setText("Abcdefghijklmnoppqrstuvw");
        beginLabel.setLinePosition(TextWidget.LinePosition.Begin);
        beginLabel.setLines(1);
        beginLabel.setShadowRadius(0);
        beginLabel.setBackgroundColor(0x80FFCC00);
        beginLabel.setY(middleLabel.getBottom());
        beginLabel.setX(label.getX());

        TextWidget noneLabel = w.createText();
        root.addChild(noneLabel);
        noneLabel.setSize(0.2 * width, 0.1 * height);
        noneLabel.setFont(CellStyles.resolveWeight(CellStyles.FontWeight.NORMAL), (float) (height * 0.08));
        noneLabel.setText("Abcdefghijklmnoppqrstuvw");
        noneLabel.setLinePosition(TextWidget.LinePosition.None);
        noneLabel.setLines(1);
        noneLabel.setShadowRadius(0);
        noneLabel.setBackgroundColor(0x80FFCC00);
        noneLabel.setY(beginLabel.getBottom());
        noneLabel.setX(label.getX());

        ScrollPanelWidget dateTestPanel = w.createScrollPanel(false);
        root.addChild(dateTestPanel);
        dateTestPanel.setBackgroundColor(0xFF007800);
        dateTestPanel.anchorBelow(secondButton, CellStyles.margin(), true);
        // The panel reaches from its anchored x to one margin before the labels' column, and is
        // the full page height.
        dateTestPanel.setSize(label.getX() - CellStyles.margin() - dateTestPanel.getX(), height);

        Date date = new Date();
        int textColor = CellStyles.resolveRole(CellStyles.TextRole.TEXT);

        // y is threaded through every call. Each helper returns the bottom of the label it added,
        // which becomes the next label's y, so the calls stack in order.
        double y = 0;
        y = addStyledDateLabel(dateTestPanel, y, date, DateFormatting.DateStyle.SHORT, DateFormatting.DateStyle.SHORT, textColor);
        y = addStyledDateLabel(dateTestPanel, y, date, DateFormatting.DateStyle.MEDIUM, DateFormatting.DateStyle.MEDIUM, textColor);
        y = addStyledDateLabel(dateTestPanel, y, date, DateFormatting.DateStyle.LONG, DateFormatting.DateStyle.LONG, textColor);
        y = addStyledDateLabel(dateTestPanel, y, date, DateFormatting.DateStyle.FULL, DateFormatting.DateStyle.FULL, textColor);
        y = addDateLabel(dateTestPanel, y, date, "yyyy-MM-dd", textColor);

        String stringDate = "2020-08-23T22:03:00Z";
        String sdf = "yyyy-MM-dd'T'HH:mm:ss'Z'";
        // Each fixed string is shown twice, once through parseDate and once through tryParseDate.
        // The tryParse line is drawn in the LINK color so the two can be told apart.
        y = formatZonedDateText(dateTestPanel, y, stringDate, sdf, DateFormatting.DateStyle.MEDIUM, DateFormatting.DateStyle.SHORT, false);
        y = formatZonedDateText(dateTestPanel, y, stringDate, sdf, DateFormatting.DateStyle.MEDIUM, DateFormatting.DateStyle.SHORT, true);

        stringDate = "2020-09-30T08:05:05Z";
        sdf = "yyyy-MM-dd'T'HH:mm:ss'Z'";
        y = formatZonedDateText(dateTestPanel, y, stringDate, sdf, DateFormatting.DateStyle.LONG, DateFormatting.DateStyle.MEDIUM, false);
        y = formatZonedDateText(dateTestPanel, y, stringDate, sdf, DateFormatting.DateStyle.LONG, DateFormatting.DateStyle.MEDIUM, true);

        stringDate = "2018-02-09T14:59:18.18Z";
        sdf = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";
        y = addParsedDateLabel(dateTestPanel, y, stringDate, sdf, false);
        y = addParsedDateLabel(dateTestPanel, y, stringDate, sdf, true);
    }

    /**
     * Parses the string with the given pattern, using tryParseDate when tryParse is set and
     * parseDate otherwise. It then adds a label with the date and time styles and returns that
     * label's bottom.
     */
    private double formatZonedDateText(ScrollPanelWidget dateTestPanel, double y, String stringDate, String sdf, DateFormatting.DateStyle dateStyle, DateFormatting.DateStyle timeStyle, boolean tryParse) {
        Date parsed = tryParse ? DateUtils.tryParseDate(stringDate, sdf) : DateUtils.parseDate(stringDate, sdf);
        int textColor = CellStyles.resolveRole(tryParse ? CellStyles.TextRole.LINK : CellStyles.TextRole.TEXT);
        return addStyledDateLabel(dateTestPanel, y, parsed, dateStyle, timeStyle, textColor);
    }

    /**
     * Like formatZonedDateText, but shows the parsed date in the fixed pattern "dd.MM.yyyy
     * HH:mm:ss" instead of in date and time styles.
     */
    private double addParsedDateLabel(ScrollPanelWidget dateTestPanel, double y, String stringDate, String sdf, boolean tryParse) {
        Date parsed = tryParse ? DateUtils.tryParseDate(stringDate, sdf) : DateUtils.parseDate(stringDate, sdf);
        int textColor = CellStyles.resolveRole(tryParse ? CellStyles.TextRole.LINK : CellStyles.TextRole.TEXT);
        y = addDateLabel(dateTestPanel, y, parsed, "dd.MM.yyyy HH:mm:ss", textColor);
        return y;
    }

    private double addDateLabel(ScrollPanelWidget dateTestPanel, double y, Date date, String sdf, int textColor) {
        // Formats with the given pattern and stacks the result at y.
        return addTextLabel(dateTestPanel, y, DateUtils.formatDate(date, sdf), textColor);
    }

    private double addStyledDateLabel(ScrollPanelWidget dateTestPanel, double y, Date date, DateFormatting.DateStyle dateStyle, DateFormatting.DateStyle timeStyle, int textColor) {
        // Formats the date through formatDateRange with separate date and time styles, then stacks
        // the result at y.
        return addTextLabel(dateTestPanel, y, DateUtils.formatDateRange(date, dateStyle, timeStyle), textColor);
    }

    /**
     * Adds a one-line label spanning the panel's width at y, and returns its bottom edge as the
     * next free y.
     */
    private double addTextLabel(ScrollPanelWidget dateTestPanel, double y, String text, int textColor) {
        TextWidget label;
        label = getFactory().createText();
        dateTestPanel.addChild(label);
        CellStyles.applyStyle(label, CellStyles.FontSize.NORMAL);
        // Only the width is set here. The height is read back from what applyStyle gave the label.
        label.setSize(dateTestPanel.getWidth(), label.getHeight());
        label.setLines(1);
        label.setY(y);
        label.setTextColor(textColor);
        label.setText(text);
        return label.getBottom();
    }

    /**
     * Reacts to four property keys, each also requiring a value of the matching type. Other keys,
     * or mismatched types, are ignored. Widget changes are posted to the host scheduler instead of
     * run inline, and the widgets are looked up by key inside the posted work.
     */
    @Override
    public void onPropertyUpdated(String key, final Object value) {
        final Widget root = getRootWidget();
        // Before the view has a root there is nothing to look up, so updates arriving then are
        // dropped. The url handler is dropped too in that case.
        if (root == null) {
            return;
        }
        if ("progressStyleSwitch".equals(key) && value instanceof Boolean) {
            getHost().getScheduler().post(new Runnable() {

                @Override
                public void run() {
                    // getChild is looked up by key when the posted work runs, and null results are
                    // skipped. A widget of another type stored under this key would make the cast
                    // throw ClassCastException.
                    ButtonStyleWidget bar = (ButtonStyleWidget) root.getChild(StateWidgetTest.PROGRESSBAR_MASKED_OVERLAYED_DECORATED_ORANGE);
                    if (bar != null) {
                        // True selects ORANGE and false selects GREEN, keeping the sparkle shape
                        // in both cases.
                        ButtonStyleWidget.ButtonColor color = ((Boolean) value) ? ButtonStyleWidget.ButtonColor.ORANGE : ButtonStyleWidget.ButtonColor.GREEN;
                        bar.setStyle(ButtonStyleWidget.ButtonShape.ROUNDED_GLASS_SPARKLES, color);
                    }
                    ProgressWidget progress = (ProgressWidget) root.getChild(StateWidgetTest.VALUESELECTOR_VALUE3);
                    if (progress != null) {
                        if ((Boolean) value) {
                            // True gives the progress widget a new color pair, and false restores
                            // the pair set in addMisc.
                            progress.setColors(0xFFFF0000, 0xFFFFFF00);
                        } else {
                            progress.setColors(0xFF0000FF, 0xFF00FF00);
                        }
                    }
                }
            });
        } else if ("url_link_handler".equals(key) && value instanceof ValueConsumer) {
            // Stored without posting, and as an unchecked cast. Any ValueConsumer is accepted, and
            // the link callbacks pass it link strings.
            urlLinkHandler = (ValueConsumer<String>) value;
        } else if ("property_start_end_spacing".equals(key) && value instanceof ControllerFacade) {
            getHost().getScheduler().post(new Runnable() {
                @Override
                public void run() {
                    // The value must also be an ItemHolder, checked inside the posted work. Its
                    // item is cast to ParticipatingGamesPanel, which throws if it is another kind
                    // of component.
                    if (value instanceof ItemHolder) {
                        ScreenComponent screenComponent = ((ItemHolder) value).getItem();
                        if (screenComponent != null) {
                            AnchoredWidget widget = (AnchoredWidget) WidgetUtils.getChild(screenComponent.getRootWidget(), ParticipatingGamesPanel.PARTICIPATING_GAMES_LIST_LAYOUT);
                            ParticipatingGamesPanel panel = (ParticipatingGamesPanel) screenComponent;
                            if (widget != null) {
                                if (panel != null) {
                                    // Padding is set before auto layout, so the layout runs with
                                    // the new margins. The panel's shading image is set
                                    // afterwards.
                                    widget.setPadding(CellStyles.margin(), CellStyles.margin());
                                    widget.setAutoLayout(true);
                                    panel.setShadingImageName("game_thumb_list_light_gradient");
                                }
                            }
                        }
                    }
                }
            });
        } else if ("property_thumb_gradient".equals(key) && value instanceof ControllerFacade) {
            // Does only the shading image change from the case above, with the same ItemHolder
            // check and cast.
            getHost().getScheduler().post(new Runnable() {
                @Override
                public void run() {
                    if (value instanceof ItemHolder) {
                        ScreenComponent screenComponent = ((ItemHolder) value).getItem();
                        if (screenComponent != null) {
                            ParticipatingGamesPanel panel = (ParticipatingGamesPanel) screenComponent;
                            if (panel != null) {
                                panel.setShadingImageName("game_thumb_list_light_gradient");
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * List cell with two layouts. Index 0 gets a bare large label; any other index gets a row with
     * a badge image, a label and a red counter. The fields keep the widgets from the last
     * createView call, and onDetach clears them.
     */
    public static class BadgeListItem extends ItemBase {

        private TextWidget label;
        private TextWidget counter;

        @Override
        public Widget createView(DSize item, int index) {
            TextWidget label;
            WidgetFactory w = getFactory();
            // Cells are 8% of the row height. A row height of 500 gives cells 40 high, with a
            // 40x40 badge and a 40x40 counter.
            double itemHeight = CellStyles.rowHeight() * 0.08;
            if (index == 0) {
                label = w.createText();
                this.label = label;
                label.setKey(StateWidgetTest.TextListItem.LABEL_TEXT);
                CellStyles.applyStyle(label, CellStyles.FontSize.LARGE);
                label.setMaxLines(1);
                label.setPadding(32);
                label.setSize(item.width, itemHeight);
                return label;
            }
            ContainerWidget result = w.createContainer(item.width, itemHeight);
            result.setPosition(0, 0);

            IImageViewWidget image = w.createImage("shop_badge");
            result.addChild(image);
            // The image is a square at the cell's left, with sides equal to the cell height.
            image.setBounds(new WidgetRect(0, 0, result.getHeight(), result.getHeight()));
            image.setContentMode(1);

            label = w.createText();
            this.label = label;
            result.addChild(label);
            label.setKey(StateWidgetTest.TextListItem.LABEL_TEXT);
            CellStyles.applyStyle(label, CellStyles.FontSize.LARGE);
            label.setMaxLines(1);
            label.setPadding(32);
            label.setSize(item.width, itemHeight);
            // The label is anchored below the image, and later also anchored to the counter.
            label.anchorBelow(image, 0, false);

            TextWidget counter = w.createText();
            this.counter = counter;
            result.addChild(counter);
            counter.setBackgroundColor(0xFFFF0000);
            counter.setBounds(new WidgetRect(0, 0, result.getHeight(), result.getHeight()));
            counter.setShadowRadius(0);
            counter.setKey(StateWidgetTest.TextListItem.LABEL_COUNTER);
            counter.setMaxLines(3);
            counter.setPadding(32);

            counter.setFont(CellStyles.resolveWeight(CellStyles.FontWeight.NORMAL), CellStyles.resolveSize(CellStyles.FontSize.LARGE));
            counter.setTextColor(CellStyles.resolveRole(CellStyles.TextRole.TEXT));
            label.anchorLeft(counter, 0, false);
            return result;
        }

        @Override
        public void bindView(Object view, Object item, int fillColor, int borderColor) {
            // Writes to the label from the most recent createView, through String.valueOf, so a
            // null item shows "null".
            label.setText(String.valueOf(item));
        }

        @Override
        public void onDetach() {
            // Both references are cleared before the base class detaches. bindView after this
            // point would throw NullPointerException.
            label = null;
            counter = null;
            super.onDetach();
        }


    }

    /**
     * Grid cell made of one keyed label that fills the cell's given size, shows up to three lines
     * and keeps the label for bindView.
     */
    public static class LabelListItem extends ItemBase {

        private TextWidget label;

        @Override
        public Widget createView(DSize item, int index) {
            TextWidget testLabel;
            WidgetFactory w = getFactory();
            label = w.createText();
            testLabel = label;
            testLabel.setKey(StateWidgetTest.GridItem.LABEL_TEST);
            CellStyles.applyStyle(testLabel, CellStyles.FontSize.NORMAL);
            testLabel.setMaxLines(3);
            testLabel.setPadding(32);
            testLabel.setSize(item.width, item.height);
            return testLabel;
        }

        @Override
        public void bindView(Object view, Object item, int fillColor, int borderColor) {
            // Uses toString, so a null item throws NullPointerException.
            label.setText(item.toString());
        }

    }

    /**
     * Grid cell one row height tall, with a keyed label on the top 30% and a keyed button on the
     * remaining 70%. For example, a row height of 100 gives a 30-high label and a button at y 30
     * that is 70 high.
     */
    public static class LabelButtonListItem extends ItemBase {

        private TextWidget label;
        private ButtonApi button;

        @Override
        public Widget createView(DSize item, int index) {
            WidgetFactory w = getFactory();
            double itemHeight = CellStyles.rowHeight();
            ContainerWidget root = w.createContainer(item.width, itemHeight);

            label = w.createText();
            root.addChild(label);
            label.setKey(StateWidgetTest.GridItem.LABEL_TEST);
            CellStyles.applyStyle(label, CellStyles.FontSize.NORMAL);
            label.setSize(item.width, itemHeight*0.3);

            button = w.createButton();
            root.addChild(button);
            button.setKey(StateWidgetTest.GridItem.BUTTON_TEST);
            // The button's y is read from the label's bottom, so the label must be sized first.
            button.setY(label.getBottom());
            button.setFont(CellStyles.resolveWeight(CellStyles.FontWeight.NORMAL), CellStyles.resolveSize(CellStyles.FontSize.SMALL));
            button.setIcon(9);
            button.setSize(item.width, itemHeight * 0.7);

            return root;
        }

        @Override
        public void bindView(Object view, Object item, int fillColor, int borderColor) {
            // Only the label is bound. The button keeps the font and icon set in createView.
            label.setText(item.toString());
        }

    }

}
