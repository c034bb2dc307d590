/*
 * Widget that also runs scripts and loads a slot game, taking a callback.
 */
package unnamed;

public interface TransitionWidget extends Widget, ScriptExecutor {
    void load(SlotGameBase slotGameBase, Runnable callback);
}
