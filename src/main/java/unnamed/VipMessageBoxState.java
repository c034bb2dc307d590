package unnamed;

import com.rennonex.app.mvc.components.message_box.states.StateMessageBox;

/**
 * This class defines the VIP message box state controller.
 */
public class VipMessageBoxState extends ScreenController<ScreenContext> {
    /**
     * The key of the component.
     */
    public static final int COMPONENT_KEY = IdGenerator.nextId();

    /**
     * The state category.
     */
    private static final int STATE_CATEGORY_MESSAGE = IdGenerator.nextId();

    /**
     * Instantiates the message box state.
     *
     * @param input this is passed to the parent
     */
    public VipMessageBoxState(ScreenContext input) {

        super(input);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int getEvents() {

        // The event key is the component key itself.
        return COMPONENT_KEY;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public StateBase createView(int stateID, ScreenContext input) {

        // Only MESSAGE_BOX is handled; any other state id yields null.
        if (stateID == StateIds.MESSAGE_BOX) {
            // The view is created under STATE_CATEGORY_MESSAGE and receives this controller.
            return new StateMessageBox(stateID, STATE_CATEGORY_MESSAGE, input, true, this);
        }
        return null;
    }

    /**
     * Creates a builder for a message box.
     *
     * @return the builder
     */
    public MessageBoxBuilder createBuilder() {

        // Each call returns a new builder bound to this controller's state machine.
        // MessageBoxService.builder() delegates here.
        return new MessageBoxBuilderImpl(getStateMachine());
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void initialize() {

    }

    /**
     * State IDs contained in this class.
     */
    public static class StateIds {
        /**
         * MessageBox view id that can be used to activate a message box
         */
        public static final int MESSAGE_BOX = IdGenerator.nextId();
    }

}
