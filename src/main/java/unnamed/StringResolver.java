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

    /** Callers' names: the title or message for a status code, plain or within a class. */
    default String getErrorTitle(final int id) { return getString(id); }
    default String getErrorMessage(final int id, final Class parent) { return getString(id, parent); }
    default String resolve(final int id) { return getString(id); }
    default String resolve(final int id, final Class parent) { return getString(id, parent); }
    default String resolveCode(final int id, final Class parent) { return getString(id, parent); }
    default String translate(final int id, final Class parent) { return getString(id, parent); }
    default String describeStatus(final int id, final Class parent) { return getString(id, parent); }
    default String resolveErrorCode(final int id) { return getString(id); }
    default String resolveErrorText(final int id, final Class parent) { return getString(id, parent); }
    default String getMessage(final int id) { return getString(id); }
    default String getMessage(final int id, final Class parent) { return getString(id, parent); }
    default String resolveError(final int id) { return getString(id); }
    default String resolveError(final int id, final Class parent) { return getString(id, parent); }
}
