package unnamed;

/**
 * The overload with parent resolves an id within the class it belongs to.
 */
public interface StringResolver
{
    /**
     * Get the string for a specified id
     *
     * @param id the id of the string to resolve
     * @return the string
     */
    public String getString(final int id);

    /**
     * Get the string for a specified id
     *
     * @param id the id of the string to resolve
     * @param parent the class the id belongs to
     * @return the string
     */
    public String getString(final int id, final Class parent);
}
