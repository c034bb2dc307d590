package unnamed;

/**
 * A view that can be told to ignore input, e.g. while its state is busy.
 */
public interface Ignorable {
    void setIgnored(boolean ignored);
}
