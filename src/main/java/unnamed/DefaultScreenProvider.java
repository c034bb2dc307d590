/*
 * Exposes the screen controllers a ShopItemsSource supplies, keyed by event id, together with a
 * StateMachine. getScreen casts unchecked to the caller's requested type, so a mismatch surfaces
 * at the caller. An unknown id yields null.
 */
package unnamed;

import com.rennonex.app.mvc.states.StateMachine;

import java.util.HashMap;

public class DefaultScreenProvider implements ScreenProvider {
    protected HashMap<Integer, ScreenController> screens = new HashMap<>();
    private StateMachine stateMachine;

    public DefaultScreenProvider(ShopItemsSource controller, StateMachine stateMachine) {
        this.screens = controller.getScreens();
        this.stateMachine = stateMachine;
    }

    @Override
    public <T extends ScreenController> T getScreen(int eventId) {
        return (T) screens.get(eventId);
    }

    @Override
    public HashMap<Integer, ScreenController> getScreens() {
        return screens;
    }

    @Override
    public StateMachine getStateMachine() {
        return stateMachine;
    }
}
