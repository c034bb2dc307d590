package unnamed;

/**
 * Both callbacks take a field id; ValidationStore also calls onFieldInvalid with -1 once no field
 * has a message left.
 */
public interface ValidationListener extends ValidityListener {

    /** Called whenever the field in question got invalid
    *
    * @param view id of the view that got invalid
    * @return {@code true} if this listener successfully consumed the result;
    *         {@code false} otherwise
    */
    public boolean onFieldInvalid(int view);

    /** Called whenever the field in question got valid
    *
    * @param view id of the view that got valid
    * @return {@code true} if this listener successfully consumed the result;
    *         {@code false} otherwise
    */
    public boolean onFieldValid(int view, String msg);
}
