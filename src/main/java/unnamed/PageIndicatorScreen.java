package unnamed;

import com.rennonex.app.widgets.IImageViewWidget;

/**
 * Builds a row of numbered step circles from the "pages" option, plus a back row whose text
 * arrives through onStringProperty.
 */
public class PageIndicatorScreen extends ViewBuilderHelper {

    private static final int IMAGE_CIRCLE_FILLED = IdGenerator.nextId();

    private static final int TEXT_CIRCLE_LABEL = IdGenerator.nextId();

    private static final int LABEL_BACK = IdGenerator.nextId();

    private static final int CONTAINER_BACK_BUTTON = IdGenerator.nextId();

    /**
     * Both arrays are created only when the "pages" option is an Integer[]. Otherwise they stay
     * null, and onPropertyUpdated then skips the step updates.
     */
    private int[] stepIds;

    private boolean[] stepActive;

    @Override
    public Widget createView(Object context, ControllerFacade controllerFacade, StateBase data, AnimationSink animator, WidgetRect metrics) {

        // Create a widget factory and root container for the view.
        WidgetFactory factory = getWidgetFactory();
        ContainerWidget rootWidget = factory.createRootContainer(context);
        rootWidget.getWidth();
        double fullHeight = rootWidget.getHeight();

        // Extract the pages array option from the controller and make sure the type is as expected.
        Object _pageIds = controllerFacade.getOption("pages");
        // Any other type, including int[] or a List, skips the whole step row; the back row below
        // is still built.
        if (_pageIds instanceof Integer[]) {
            Integer[] pageIds = (Integer[]) _pageIds;

            // Create a horizontal row container anchored in the center (for layout).
            AnchoredWidget pageListContainer = factory.createRow(Orientation.HORIZONTAL);
            rootWidget.addChild(pageListContainer);
            pageListContainer.setHeight(fullHeight);
            pageListContainer.setAnchor(AnchoredWidget.AnchorPoint.CENTER);
            pageListContainer.setSpacing(CellStyles.getPadding() * 0.3);

            // Generate step IDs and track them for later animation/interaction
            stepIds = new int[pageIds.length];
            stepActive = new boolean[pageIds.length];

            // For each page, build its widget
            for (int i = 0; i < pageIds.length; i++) {
                // Generate a unique ID for the step container
                stepIds[i] = IdGenerator.nextId();

                // Create container for this step (square shape)
                ContainerWidget stepContainer = factory.createContainer(fullHeight, fullHeight);
                pageListContainer.addChild(stepContainer);
                stepContainer.setId(stepIds[i]);

                // Add an "empty" circle background
                IImageViewWidget emptyImage = factory.createImage("step_empty");
                stepContainer.addChild(emptyImage);
                emptyImage.setSize(fullHeight, fullHeight);
                emptyImage.setContentMode(2);

                // Add a "filled" circle background
                IImageViewWidget filledImage = factory.createImage("step_filled");
                stepContainer.addChild(filledImage);
                filledImage.setSize(fullHeight, fullHeight);
                // IMAGE_CIRCLE_FILLED is shared by every step, so it is only looked up inside one
                // step container, never from the root.
                filledImage.setId(IMAGE_CIRCLE_FILLED);
                filledImage.setContentMode(2);

                // Start inactive: filled image is set to scale 0.001
                // When a step becomes active, this scale is animated.
                setStepActive(i, false);
                // This matches stepActive being false, so the first current_page update that
                // reaches this step scales it up.
                filledImage.setScale(0.001, 0.001);

                // Add the step number text label (1, 2, 3, ...)
                TextWidget label = factory.createLabel();
                stepContainer.addChild(label);
                label.setSize(fullHeight, fullHeight);
                label.setText("" + (i + 1)); // Display step number (1-based index)
                label.setId(TEXT_CIRCLE_LABEL);
                label.setAlignment(Alignment.ALIGN_CENTER_HORIZONTAL);
                label.setFlags(32);

                label.setFont(CellStyles.getFont(CellStyles.FontWeight.NORMAL), CellStyles.getFontSize(CellStyles.FontSize.NORMAL));
                label.setColor(CellStyles.getColor(CellStyles.TextRole.TEXT));

                // Add a button on top of the step container (for interactivity)
                ButtonApi button = factory.createButton();
                stepContainer.addChild(button);
                // The button carries the page id from the option, not the step index.
                button.setId(pageIds[i]);
                button.setSize(fullHeight, fullHeight);

                // Add a divider between steps, except after the last step.
                if (i < pageIds.length - 1) {
                    IImageViewWidget pageDivider = factory.createImage("steps_divider");
                    pageListContainer.addChild(pageDivider);
                    double pageDividerSize = fullHeight * 0.4;
                    pageDivider.setSize(pageDividerSize, pageDividerSize);
                    pageDivider.setContentMode(1);
                }
            }

            // Finalize layout after adding all steps.
            pageListContainer.setAutoSize(true);
            pageListContainer.layoutChildren();
            pageListContainer.invalidate();
        }

        // Get contentBounds (padding data)
        LayoutMetrics contentBounds = RegisterFormScreen.getContentBounds();

        // Add back button
        AnchoredWidget backContainer = factory.createRow(Orientation.HORIZONTAL);
        rootWidget.addChild(backContainer);
        backContainer.setId(CONTAINER_BACK_BUTTON);
        backContainer.setHeight(fullHeight);
        // This reads contentBounds.left without a null check, so RegisterFormScreen.layoutContent
        // must have run first.
        backContainer.setPadding2((double) contentBounds.left, 0.0, 0.0, 0.0);
        backContainer.setAnchor(AnchoredWidget.AnchorPoint.CENTER); // for content vertical alignment
        backContainer.setSpacing(CellStyles.getPadding() * 0.5);

        IImageViewWidget backIcon = factory.createImage("back_icon");
        backContainer.addChild(backIcon);
        WidgetRect fitRect = WidgetRect.fitHeight(backIcon.getPlaceholderImage(), fullHeight);
        backIcon.setBounds(fitRect);
        backIcon.setContentMode(2);

        // This label holds the back text set in onStringProperty.
        TextWidget bonusLabel = factory.createLabel();
        backContainer.addChild(bonusLabel);
        bonusLabel.setId(LABEL_BACK);
        bonusLabel.setFlags(32);
        bonusLabel.setFont(CellStyles.getFont(CellStyles.FontWeight.NORMAL), CellStyles.getFontSize(CellStyles.FontSize.XLARGE));
        bonusLabel.setColor(CellStyles.getColor(CellStyles.TextRole.LINK));
        bonusLabel.setLineHeight(fullHeight);

        ButtonApi backButton = factory.createButton();
        rootWidget.addChild(backButton);
        backButton.setId(RegisterPageIndicator.BUTTON_BACK);
        // The button has zero bounds until back text arrives; onStringProperty then sizes it to
        // the back row.
        backButton.setBounds(new WidgetRect(0, 0, 0, 0));
        return rootWidget;
    }

    /**
     * Marks the step at the given index as active/inactive in a thread-safe way.
     * The {@code stepActive} array tracks which steps are currently filled.
     *
     * @param index The index of the step to update.
     * @param active Whether the step should be marked as active (true) or inactive (false).
     */
    private void setStepActive(int index, boolean active) {
        // Both accessors lock on the same array object, so a read and a write of one flag do not
        // interleave.
        synchronized (stepActive) {
            stepActive[index] = active;
        }
    }

    /**
     * Checks if the step at the given index is currently active/filled.
     *
     * @param index The index of the step to check.
     * @return true if the step is active, false if it is not.
     */
    private boolean isStepActive(int index) {
        synchronized (stepActive) {
            return stepActive[index];
        }
    }

    /**
     * Handles Boolean property updates. Updates the back container flag when BUTTON_BACK changes.
     */
    @Override
    public void onBooleanChanged(ControllerFacade controllerFacade, int id, boolean value) {

        // Apply the back button state to the back container.
        if (id == RegisterPageIndicator.BUTTON_BACK) {
            WidgetUtils.setChildFlag(getRootWidget(), CONTAINER_BACK_BUTTON, value);
        }

        // Pass the event to the superclass for any additional handling.
        super.onBooleanChanged(controllerFacade, id, value);
    }

    /**
     * Handles property updates. When "current_page" changes, update which step is active.
     */
    @Override
    public void onPropertyUpdated(String key, Object value) {
        // Serializes property updates on this instance, including the superclass handling.
        synchronized (this) {
            super.onPropertyUpdated(key, value);

            if ("current_page".equals(key) && value instanceof Integer && stepIds != null) {
                int currentPage = (Integer) value;
                TaskScheduler scheduler = getScreen().getScheduler();

                // Only steps before the current page can be clicked
                for (int i = 0; i < stepIds.length; i++) {
                    int step = stepIds[i];
                    Widget stepContainer = WidgetUtils.getChild(getRootWidget(), step);
                    // Steps with an index below currentPage are enabled and the rest disabled,
                    // e.g. currentPage 2 enables steps 0 and 1 only.
                    ButtonApi button = ListUtils.first(WidgetUtils.getChildrenOfType(stepContainer, ButtonApi.class));
                    if (button != null) {
                        button.setEnabled(i < currentPage);
                    }
                }

                // Animate any newly-activated steps
                for (int i = 0; i < Math.min(currentPage + 1, stepIds.length); i++) {
                    int step = stepIds[i];
                    Widget stepContainer = WidgetUtils.getChild(getRootWidget(), step);
                    TextWidget label = ListUtils.first(WidgetUtils.getChildrenOfType(stepContainer, TextWidget.class));
                    Widget filledImage = WidgetUtils.getChild(stepContainer, IMAGE_CIRCLE_FILLED);
                    // The flag check means a repeated update for the same page animates nothing;
                    // only steps whose state changes animate.
                    if (filledImage != null && !isStepActive(i)) {
                        // The flag flips before the scheduled animation runs, so an update
                        // arriving in between already sees the step as active.
                        setStepActive(i, true);

                        if (label != null) {
                            label.setColor(CellStyles.getColor(CellStyles.TextRole.INPUTFIELD));
                        }
                        // The delay grows by 30 per index, so steps animate one after another,
                        // e.g. index 2 gets 60.
                        scheduler.schedule(this, new Runnable() {
                            @Override
                            public void run() {
                                // Scales from 0.001 up to 1.
                                filledImage.animateScale(0.2f, 0.001f, 1f, null);
                            }
                        }, i * 30);
                    }
                }

                // De-activate steps after current page
                for (int i = Math.min(currentPage + 1, stepIds.length); i < stepIds.length; i++) {
                    int step = stepIds[i];
                    Widget stepContainer = WidgetUtils.getChild(getRootWidget(), step);
                    Widget filledImage = WidgetUtils.getChild(stepContainer, IMAGE_CIRCLE_FILLED);
                    TextWidget label = ListUtils.first(WidgetUtils.getChildrenOfType(stepContainer, TextWidget.class));
                    if (filledImage != null && isStepActive(i)) {
                        setStepActive(i, false);

                        if (label != null) {
                            label.setColor(CellStyles.getColor(CellStyles.TextRole.TEXT));
                        }
                        scheduler.schedule(this, new Runnable() {
                            @Override
                            public void run() {
                                // Scales from 1 back down to 0.001.
                                filledImage.animateScale(0.2f, 1f, 0.001f, null);
                            }
                        }, (i * 30));
                    }
                }
            }
        }
    }

    @Override
    public void onStringProperty(ControllerFacade controllerFacade, int id, String value) {
        if (id == RegisterPageIndicator.BUTTON_BACK) {
            // The text and bounds change inside a scheduled task that captures value.
            getScreen().getScheduler().execute(new Runnable() {
                @Override
                public void run() {
                    Widget label = WidgetUtils.getChild(getRootWidget(), LABEL_BACK);
                    Widget pageListContainer = WidgetUtils.getChild(getRootWidget(), CONTAINER_BACK_BUTTON);
                    // The variable named pageListContainer holds the back row here. If either
                    // lookup misses or has another type, nothing changes.
                    if (label instanceof TextWidget && pageListContainer instanceof AnchoredWidget) {
                        TextWidget textWidget = (TextWidget) label;
                        textWidget.setText(value);
                        textWidget.refresh();
                        AnchoredWidget anchoredWidget = (AnchoredWidget) pageListContainer;
                        // Auto size runs after the text changes, so the row bounds include the new
                        // text before they are copied.
                        anchoredWidget.setAutoSize(true);

                        Widget backButton = WidgetUtils.getChild(getRootWidget(), RegisterPageIndicator.BUTTON_BACK);
                        if(backButton instanceof ButtonApi) {
                            // The tap area takes the back row bounds, and the button's own text is
                            // emptied.
                            backButton.setBounds(pageListContainer.getBounds());
                            ((ButtonApi) backButton).setText("");
                        }
                    }
                }
            });
        } else {
            // BUTTON_BACK is handled only above and never reaches the superclass.
            super.onStringProperty(controllerFacade, id, value);
        }
    }
}
