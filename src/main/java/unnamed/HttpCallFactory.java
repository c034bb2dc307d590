/*
 * Factory contract that turns a named HttpRequest, a call context and a listener into an
 * HttpResult.
 */
package unnamed;

import com.rennonex.app.core.network.NetworkCallContext;

public interface HttpCallFactory {
    HttpResult create(String name, HttpRequest request, NetworkCallContext context, ResponseListener listener);
}
