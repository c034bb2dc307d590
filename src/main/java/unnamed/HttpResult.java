/*
 * Pairs an ErrorStatus with an optional Cancelable. The no-argument form starts with a new
 * ErrorStatus and no Cancelable.
 */
package unnamed;

public class HttpResult {
    public ErrorStatus request;
    public Cancelable response = null;

    public  HttpResult() {
        this(new ErrorStatus());
    }

    public HttpResult(final ErrorStatus request) {
        this(request, null);
    }

    public HttpResult(final ErrorStatus request, final Cancelable response) {
        this.request = request;
        this.response = response;
    }
}
