/*
 * Builds views immediately through an ImmediateRunner, creating each widget from the data alone
 * and ignoring the other arguments.
 */
package unnamed;

public class DefaultViewLayout extends ViewBuilderHelper {

    public DefaultViewLayout() {
        setBuilder(new ImmediateRunner());
    }

    @Override
    public Widget createView(Object data, ControllerFacade dispatcher, StateBase state, AnimationSink container, WidgetRect bounds) {
        return getFactory().createWidget(data);
    }
}
