package unnamed;

/**
 * ValidationStore calls this after every result collection, whether validity changed or not.
 */
public interface ValidityListener {

    /** Called whenever a result of the state is valid/invalid
     *
     * @param state is it all valid?
     * @return {@code true} if this listener successfully consumed the result;
     *         {@code false} otherwise
     */
    public boolean onValidityChanged(boolean state);
}
