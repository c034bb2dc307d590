/*
 * Builds the screen for a state id by asking each registered controller in turn. It returns the
 * first non-null view, or logs and returns null when no controller has one.
 */
package unnamed;

public class StateFinder implements StateFactory
{
    private final ScreenContext gameContext;

    public StateFinder(ScreenContext gameContext)
    {
        this.gameContext = gameContext;
    }

    @Override
    public StateBase createScreen(int state)
    {
        for (ScreenController controller : gameContext.getScreenProvider().getControllers().values())
        {
            StateBase result = controller.createView(state, gameContext);
            if (result != null)
                return result;
        }
        LogFacade.info("State with id " + state + " not found.");

        return null;
    }
}
