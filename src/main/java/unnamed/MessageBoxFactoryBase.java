package unnamed;

public class MessageBoxFactoryBase<T> extends BaseComponentViewFactory<T> implements ViewBuilderFactory {
    /**
     * Instantiates the base of the component view factory.
     *
     * @param context the context of the factory.
     * @param owner   the owner of the factory.
     */
    public MessageBoxFactoryBase(ScreenContext context, T owner) {
        super(context, owner);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public ViewBuilderHelper createViewBuilder(StateBase state, int id) {
        // Builds MessageBoxLayout only for id -1 of the MESSAGE_BOX state. Every other combination
        // returns null.
        if (id == -1 && state.getStyles() == VipMessageBoxState.StateIds.MESSAGE_BOX) {
            return new MessageBoxLayout();
        }

        return null;
    }
}
