/*
 * Calls dismiss on the controller only when it implements Dismissible; null or other controllers
 * are ignored.
 */
package unnamed;

public class DismissHelper {

    public static void dismissIfPossible(ControllerFacade childMvc) {
        if (childMvc instanceof Dismissible) {
            Dismissible dismissible = (Dismissible) childMvc;
            dismissible.dismiss();
        }

    }
}
