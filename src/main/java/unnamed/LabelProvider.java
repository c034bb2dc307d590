package unnamed;

/**
 * Provides a text label for a given index.
 *
 */
public interface LabelProvider {

    public String getLabel(int tabIndex);

}
