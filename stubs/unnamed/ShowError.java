// Stand-in for the Fyber Marketplace SDK (not served), which the in-tree VampAdapter drives: why a show failed.
package unnamed;

public class ShowError {
    public final String message;

    public ShowError(String message) {
        this.message = message;
    }
}
