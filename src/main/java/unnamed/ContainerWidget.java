package unnamed;

/**
 * A container that can also report its content size.
 */
public interface ContainerWidget extends BaseWidget {

    Size2 getContentSize();
}
