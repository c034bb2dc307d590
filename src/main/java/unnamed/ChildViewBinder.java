package unnamed;

public class ChildViewBinder {

    public static void bindChildView(Widget targetWidget, StateBase state, int childIndex, ControllerFacade viewBuilder) {
        // Null target or state, or a non-ItemHolder builder, does nothing. A missing item, root or
        // child passes null to setParent.
        if(targetWidget == null || state == null) return;
        if(viewBuilder instanceof ItemHolder) {
            ScreenComponent builder = ((ItemHolder) viewBuilder).getItem();
            Widget hostWidget = builder != null ? builder.getRootWidget() : null;
            Widget childWidget = hostWidget != null ? hostWidget.getChild(childIndex) : null;
            targetWidget.setParent(childWidget);
        }
    }

}
