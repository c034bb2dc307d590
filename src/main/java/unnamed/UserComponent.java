/*
 * Screen controller that creates a user models provider over the context document in initialize
 * and hands it out through provide() and its getter, both null before that. Its event id is its
 * own component key, and it makes no view.
 */
package unnamed;

import com.rennonex.app.mvc.components.user.models.UserModelsProvider;

public class UserComponent extends ScreenController<ScreenContext> implements ValueProvider {

    private UserModelsProvider modelsProvider;

    @Override
    public Object provide() {
        return getModelsProvider();
    }

    public static final int COMPONENT_KEY = IdGenerator.nextId();

    @Override
    public int getEvents() {
        return COMPONENT_KEY;
    }

    public UserComponent(ScreenContext model){
        super(model);
    }

    @Override
    public void initialize() {
        modelsProvider = new UserModelsProvider(model.getDocument());
    }

    public UserModelsProvider getModelsProvider() {
        return modelsProvider;
    }

    @Override
    public StateBase createView(int profileId, ScreenContext model) {
        return null;
    }
}
