/*
 * Looks up screen controllers by event id and exposes the full map and the StateMachine. Every
 * lookup alias forwards to getScreen, and getControllers forwards to getScreens, so
 * implementations supply only three methods. Results are cast unchecked to the caller's type.
 */
package unnamed;

import com.rennonex.app.mvc.states.StateMachine;

import java.util.HashMap;

public interface ScreenProvider {
    <T extends ScreenController> T getScreen(int eventId);
    /** Callers' names for {@link #getScreen(int)} and {@link #getScreens()}. */
    default <T extends ScreenController> T getComponent(int id) { return getScreen(id); }
    default <T extends ScreenController> T findComponent(int id) { return getScreen(id); }
    default <T extends ScreenController> T getController(int id) { return getScreen(id); }
    default <T extends ScreenController> T get(int id) { return getScreen(id); }
    default <T extends ScreenController> T lookup(int id) { return getScreen(id); }
    default HashMap<Integer, ScreenController> getControllers() { return getScreens(); }
    HashMap<Integer, ScreenController> getScreens();
    StateMachine getStateMachine();
}
