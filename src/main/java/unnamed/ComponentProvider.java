/*
 * Supplies seven collaborators, one getter each; go by each getter's return type, not its name,
 * for what it yields.
 */
package unnamed;

public interface ComponentProvider
{
        BackPressHandler getEvents();

        StringLookup getTimeline();

        TaskScheduler getInput();

        ListViewFactory getLayout();

        SessionEvents getViewFactory();

        StorageProvider getDocument();

        StateViewCreator getStyles();

}
