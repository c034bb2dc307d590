/*
 * Adds access to the ScreenProvider, through which controllers reach the StateMachine.
 */
package unnamed;

public interface ScreenContext extends ComponentProvider{
    public abstract ScreenProvider getScreenProvider();
}
