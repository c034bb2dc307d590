/*
 * Builds screen controllers and attaches view factories to them, serving as a ShopItemsSource.
 * setUp must run before getScreens has content: createScreens fills the map, then bindData hands
 * each controller its factory. tearDown runs onExit, clearScreens and releaseModel in that order.
 */
package unnamed;

import java.util.HashMap;

public abstract class ScreenHost<C extends ScreenContext> implements ShopItemsSource {
    private final HashMap<Integer, ComponentViewFactory> dataMap;
    protected HashMap<Integer, ScreenController> screens = new HashMap<>();
    private C context;

    public ScreenHost(C context, HashMap<Integer, ComponentViewFactory> dataMap) {
        this.context = context;
        this.dataMap = dataMap;
    }

    public final void setUp() {
        createScreens();

        //update with new data!
        bindData(dataMap);
    }

    public final void tearDown() {
        onExit();

        clearScreens();

        releaseModel();
    }

    /**
     * Matches each map key against every controller's getEvents value. Controllers sharing an
     * event id all get the same factory, and controllers with no matching key keep their previous
     * data.
     */
    protected void bindData(HashMap<Integer, ComponentViewFactory> map) {
        for (Integer key : map.keySet()) {
            for (ScreenController controller : screens.values()) {
                if (controller.getEvents() == key) {
                    controller.setData(map.get(key));
                }
            }
        }
    }

    protected abstract void onExit();

    protected abstract void releaseModel();

    protected abstract void clearScreens();

    public C getContext() {
        return context;
    }

    @Override
    public HashMap<Integer, ScreenController> getScreens() {
        return screens;
    }

    protected abstract void createScreens();


}
