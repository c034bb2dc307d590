/*
 * Attaches a newly created view builder to an item-holder controller, and declares the createView
 * that subclasses implement.
 */
package unnamed;

public abstract class ViewBuilderHelper extends ScreenComponent {
    public static void attachViewBuilder(ControllerFacade controller, StateBase state, int objectId) {
        ComponentProvider notifier = state.getNotifier();
        // Does nothing unless the state's notifier is an AppMvcController and the controller is an
        // ItemHolder.
        if(notifier instanceof AppMvcController && controller instanceof ItemHolder) {
            AppMvcController appFacade = (AppMvcController)notifier;
            ((ItemHolder) controller).setItem(appFacade.close().createViewBuilder(state, objectId));
        }
    }

    public abstract Widget createView(Object initialState, ControllerFacade parentController, StateBase notifier, AnimationSink animationController, WidgetRect bounds);
}
