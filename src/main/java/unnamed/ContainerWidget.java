package unnamed;

/**
 * A container that can also report its content size.
 */
public interface ContainerWidget extends BaseWidget {

    PixelSize getContentSize();

    /** The child whose native view holds the input focus, or null. */
    default Widget getFocused() {
        for (Widget child : getChildren()) {
            Object view = child.getView();
            if (view instanceof android.view.View && ((android.view.View) view).hasFocus()) {
                return child;
            }
        }
        return null;
    }
}
