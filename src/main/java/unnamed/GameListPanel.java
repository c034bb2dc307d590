/*
 * A panel whose setDefault first has FilterRegistry apply its states to this panel, then lets the
 * superclass handle the default.
 */
package unnamed;

public class GameListPanel extends TaggedContainerView {
    public GameListPanel(ActivityProvider window, StateBase state, int panelId) {
        super(window, state, panelId);
    }

    @Override
    public void setDefault(int name, boolean defaultValue) {
        FilterRegistry.applyStates(this);
        super.setDefault(name, defaultValue);
    }
}
