/*
 * A debug overlay on a transparent, unclipped root: a socket message list with two A/B test labels
 * chained below it. The showDebugOverlay property toggles its visibility through the host's
 * poster.
 */
package unnamed;

class DebugOverlayScreen extends ViewBuilderHelper {
    @Override
    public Widget createView(Object id, ControllerFacade controller, StateBase stateBase, AnimationSink sink, WidgetRect rect) {
        WidgetFactory factory = getFactory();
        ContainerWidget root = factory.createContainer(id);
        // ARGB 0 is fully transparent, so only the list and labels are visible.
        root.setBackgroundColor(0);
        root.setClipping(false);

        double width = root.getWidth();
        double height = root.getHeight();

        ListWidget socketList = factory.createList(DebugInfoController.LIST_SOCKET_MESSAGES, Orientation.VERTICAL, ItemView.class);
        root.addChild(socketList);
        // The list takes 30% of the root's width and 20% of its height on a dark backing.
        socketList.setSize(width * .3D, height * .2D);
        socketList.setCornerRadius(0);
        socketList.setBackgroundColor(0xCC000000);
        socketList.setClipping(false);

        TextTags startGameText = factory.createTextTags();
        root.addChild(startGameText);
        startGameText.setId(DebugInfoController.LABEL_AB_TEST_START_GAME_IN_MAIN_ACTIVITY);
        startGameText.setSize(width * 0.2D, height * 0.04D);
        double anchorOffset = 0D;
        boolean update = true;
        // The labels form a chain: the first anchors to the list and the second to the first. Each
        // anchor target must already exist when alignBelow is called.
        startGameText.alignBelow(socketList, anchorOffset, update);
        CellStyles.applyStyle(startGameText, CellStyles.FontSize.SMALL, CellStyles.FontWeight.BOLD);
        startGameText.setTextColor(-1);
        startGameText.setBackgroundColor(0x70000000);

        TextTags showRegisterText = factory.createTextTags();
        root.addChild(showRegisterText);
        showRegisterText.setId(DebugInfoController.LABEL_AB_TEST_SHOW_REGISTER_BUTTON);
        showRegisterText.setSize(width * 0.2D, height * 0.04D);
        anchorOffset = 0D;
        update = true;
        showRegisterText.alignBelow(startGameText, anchorOffset, update);
        CellStyles.applyStyle(showRegisterText, CellStyles.FontSize.SMALL, CellStyles.FontWeight.BOLD);
        showRegisterText.setTextColor(-1);
        showRegisterText.setBackgroundColor(0x70000000);

        return root;
    }

    @Override
    public void onPropertyUpdated(String property, final Object value) {
        super.onPropertyUpdated(property, value);
        if("showDebugOverlay".equals(property)) {
            getHost().getPoster().post(new Runnable() {
                public void run() {
                    // The overlay is shown only for Boolean.TRUE; null and any other value hide
                    // it.
                    DebugOverlayScreen.this.getRootWidget().setVisible(Boolean.TRUE.equals(value));
                }
            });
        }

    }
}
