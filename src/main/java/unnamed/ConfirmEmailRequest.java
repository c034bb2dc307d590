/*
 * Builds a POST request on confirmEmail (v1) that sends the given key.
 */
package unnamed;

public class ConfirmEmailRequest extends NrgsPostRequest {

    public ConfirmEmailRequest(String key) {
        super("confirmEmail", "v1", new Object[]{
            "key", key
        });
    }

}
