package unnamed;

import com.rennonex.app.mvc.states.StateMachine;

import java.util.HashMap;

/**
 * getScreen's return type is inferred at the call site without a check.
 */
public interface ScreenProvider {
    <T extends ScreenController> T getScreen(int eventId);
    HashMap<Integer, ScreenController> getScreens();
    StateMachine getStateMachine();
}
