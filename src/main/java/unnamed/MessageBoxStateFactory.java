/*
 * Creates the views for the message box state. For a state whose styles value equals the message
 * box id, it returns a deferred transition view over the empty frame layout and an empty frame
 * content view. For any other state, both methods return null.
 */
package unnamed;

import resources.R;

/**
 * Message box factory.
 */
public class MessageBoxStateFactory extends MessageBoxFactoryBase<ActivityProvider> {
    /**
     * Instantiates the msg box state factory.
     *
     * @param context view context
     * @param owner   view owner
     */
    public MessageBoxStateFactory(ScreenContext context, ActivityProvider owner) {

        super(context, owner);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public StateView createStateView(StateBase state) {
        if (state.getStyles() == VipMessageBoxState.StateIds.MESSAGE_BOX) {
            return new DeferredTransitionView(_viewOwner, state, R.layout.empty_frame_layout, -1, true);
        }
        return null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public ControllerFacade createView(final StateBase state, int sectionIndex, ControllerFacade parentController) {
        if (state.getStyles() == VipMessageBoxState.StateIds.MESSAGE_BOX) {
            return new EmptyFrameContentView(_viewOwner, state);
        }
        return null;
    }
}
