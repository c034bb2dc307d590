/*
 * Builds a races sidebar that expands and collapses. It has a background bar, a race-type
 * background that can be swapped, a toggle button at the bar's right edge, and two content
 * containers, only one of them visible at a time. createView computes the expanded and collapsed
 * widths, which onPropertyUpdated and queueAction both read, so it must run first. A property
 * update snaps widths, button position, icon rotation and visibility to one state. queueAction
 * animates between the same two widths over 0.2 seconds.
 */
package unnamed;

import com.rennonex.app.widgets.IImageViewWidget;

public class RacesSidebarLayout extends ViewBuilderHelper {

    private static final int BACKGROUND_BAR = IdGenerator.nextId();
    private static final int CONTAINER_BUTTON = IdGenerator.nextId();
    private static final int IMAGE_BUTTON_ICON = IdGenerator.nextId();
    private static final int BACKGROUND_RACE_TYPE = IdGenerator.nextId();
    /**
     * Content widths for each state, 2 less than the bar width. Adding the 2 back elsewhere gives
     * the bar width, and the containers placed at x 1 leave one unit on each side.
     */
    private double expandedWidth;
    private double collapsedWidth;

    @Override
    public Widget createView(Object toolView, ControllerFacade controller, StateBase state,
                             AnimationSink animationSink, WidgetRect boundRect) {
        WidgetFactory f = getWidgetFactory();

        ContainerWidget root = f.createRoot(toolView);
        double realWidth = root.getWidth();
        double realHeight = root.getHeight();

        //Create static part of the bg bar.
        double barWidth = Math.ceil(realWidth * 0.85);
        IImageViewWidget bar = f.createImage("races_sidebar_bg");
        root.addChild(bar);
        // On a root 100 wide the bar is 85 wide, which gives an expanded width of 83 and a
        // collapsed width of ceil(25.5) − 2 = 24.
        bar.setSize(barWidth, Math.ceil(realHeight));
        bar.setScaleMode(2);
        bar.setId(BACKGROUND_BAR);
        bar.setTintColor(-14868662);

        //Create loose part that handles the image swap.
        IImageViewWidget bgImage = f.createImage("races_sidebar_bg_flash");
        root.addChild(bgImage);
        // This image starts as the flash version and covers the top half of the bar;
        // onPropertyUpdated swaps it by race type.
        bgImage.setSize(barWidth, realHeight * 0.5);
        bgImage.setScaleMode(2);
        bgImage.setId(BACKGROUND_RACE_TYPE);

        // Account the actual widths that need to be taken into account to switch them.
        expandedWidth = barWidth - 2;
        collapsedWidth = Math.ceil(barWidth * 0.3) - 2;

        //Create button container.
        IImageViewWidget buttonBg = f.createImage("races_sidebar_expand_button_bg");
        // The button is 15% of the root width, with its height taken from the background image's
        // proportions. It is placed at the bar's right edge.
        WidgetRect buttonFit = WidgetRect.fitWidth(buttonBg.getImageSize(), realWidth * 0.15);
        ContainerWidget button = f.createContainer(buttonFit.width, buttonFit.height);
        root.addChild(button);
        button.placeRightOf(bar, 0, true);
        button.setId(CONTAINER_BUTTON);

        //Button background.
        button.addChild(buttonBg);
        buttonBg.setBounds(button.getLocalBounds());

        //Button icon.
        IImageViewWidget icon = f.createImage("races_sidebar_expand_button_icon");
        button.addChild(icon);
        icon.setBounds(buttonFit.atOrigin());
        // Shifts the icon left inside the button by 30% of the button's width.
        icon.getFrame().offset(-buttonFit.width * 0.3, 0);
        icon.setScaleMode(0);
        icon.setId(IMAGE_BUTTON_ICON);

        //The actual touch receptor.
        ButtonApi buttonClick = f.createButton();
        // Added last, so it lies over the background and the icon and receives the touches.
        button.addChild(buttonClick);
        buttonClick.setBounds(buttonFit.atOrigin());
        buttonClick.setId(RacesSidebarController.BUTTON_TOGGLE);

        //Container shown while the bar is expanded.
        double barPadding = CellStyles.getReferenceSize() * 0.01;
        // Both containers sit below the top by 1% of the reference size and are as tall as the
        // root minus that padding.
        ContainerWidget expandedContainer = f.createContainer(expandedWidth, realHeight - barPadding);
        root.addChild(expandedContainer);
        expandedContainer.setPosition(1.0, barPadding);
        expandedContainer.setId(LobbyNavigator.ComponentKeys.RACES_SIDEBAR_EXPANDED);

        //Container shown while the bar is collapsed, hidden at first.
        ContainerWidget collapsedContainer = f.createContainer(collapsedWidth, realHeight - barPadding);
        root.addChild(collapsedContainer);
        collapsedContainer.setPosition(1.0, barPadding);
        collapsedContainer.setId(LobbyNavigator.ComponentKeys.RACES_SIDEBAR_COLLAPSED);
        collapsedContainer.setVisible(false);

        return root;
    }

    @Override
    public void onPropertyUpdated(String propertyName, Object value) {
        super.onPropertyUpdated(propertyName, value);
        if ("current_race_type".equalsIgnoreCase(propertyName) && value instanceof Race.RaceType) {
            ExecutorHelper.executeOnPrimary(new Runnable() {
                @Override
                public void run() {
                    // Builds the image name from the lowercased race type, so Flash gives
                    // races_sidebar_bg_flash, the image set in createView.
                    String imageName = "races_sidebar_bg_" + value.toString().toLowerCase();
                    WidgetUtils.setImageChild(getView(), BACKGROUND_RACE_TYPE, imageName, null, true);
                }
            });
        } else if ("sidebar_expanded".equalsIgnoreCase(propertyName) && value instanceof Boolean) {
            final boolean expanded = (boolean) value;
            ExecutorHelper.executeOnPrimary(new Runnable() {
                @Override
                public void run() {
                    Widget view = getView();
                    if (view == null) {
                        return;
                    }
                    //Toggle the visibility of the expanded and collapsed containers.
                    WidgetUtils.getChild(view, LobbyNavigator.ComponentKeys.RACES_SIDEBAR_EXPANDED).setVisible(expanded);
                    WidgetUtils.getChild(view, LobbyNavigator.ComponentKeys.RACES_SIDEBAR_COLLAPSED).setVisible(!expanded);

                    // Adds back the 2 taken off in createView. In the 100-wide example the bars
                    // become 85 wide when expanded and 26 when collapsed, and the button moves to
                    // that x. The icon is then turned to 0 or 180 degrees, the end angles that
                    // queueAction animates to.
                    double nextWidth = (expanded ? expandedWidth : collapsedWidth) + 2;

                    //Sync the bars to re-shape accordingly.
                    WidgetUtils.getChild(view, BACKGROUND_BAR).setWidth(nextWidth);
                    WidgetUtils.getChild(view, BACKGROUND_RACE_TYPE).setWidth(nextWidth);

                    //Press button to the side.
                    WidgetUtils.getChild(view, CONTAINER_BUTTON).setX(nextWidth);

                    //Rotate icon to match expansion.
                    WidgetUtils.getChild(view, IMAGE_BUTTON_ICON).setRotation(expanded ? 0.0F : 180.0F);
                }
            });
        }
    }

    @Override
    public boolean queueAction(int taskId, Runnable completion) {
        Widget view = getView();

        if (taskId == RacesSidebarController.ANIM_COLLAPSE || taskId == RacesSidebarController.ANIM_EXPAND) {
            // Both directions animate between the same two bar widths, swapped when collapsing.
            // All parts take 0.2 seconds.
            float start = (float) (collapsedWidth + 2);
            float end = (float) (expandedWidth + 2);

            boolean expanding = taskId == RacesSidebarController.ANIM_EXPAND;

            float from = expanding ? start : end;
            float to = expanding ? end : start;
            int fromRot = expanding ? 180 : 0;
            int toRot = expanding ? 0 : 180;

            //Resize both background images together.
            WidgetUtils.animateChildScale(view, BACKGROUND_BAR, 0.2f, from, to, completion);
            WidgetUtils.animateChildScale(view, BACKGROUND_RACE_TYPE, 0.2f, from, to, null);

            //Move button with the background.
            WidgetUtils.animateChildMove(view, CONTAINER_BUTTON, 0.2f, from, to, null);

            //Rotate the icon.
            WidgetUtils.animateChildTimed(view, IMAGE_BUTTON_ICON, 0.2f, fromRot, toRot, Widget.Easing.EASE_IN_OUT);

            //Switch between the expanded and collapsed containers.
            WidgetUtils.setPairOpacity(0.2f, WidgetUtils.getChild(view, LobbyNavigator.ComponentKeys.RACES_SIDEBAR_EXPANDED), WidgetUtils.getChild(view, LobbyNavigator.ComponentKeys.RACES_SIDEBAR_COLLAPSED), expanding);
            return true;
        }
        // Other task ids go to the base class.
        return super.queueAction(taskId, completion);
    }
}
