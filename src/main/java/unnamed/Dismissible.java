/*
 * Contract for anything DismissHelper.dismissIfPossible can close through dismiss.
 */
package unnamed;

public interface Dismissible {

    void dismiss();

}
