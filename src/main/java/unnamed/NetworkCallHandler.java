/*
 * Contract that executes a network call from its context and a response listener, returning an
 * HttpResult.
 */
package unnamed;

import com.rennonex.app.core.network.NetworkCallContext;

public interface NetworkCallHandler {
  HttpResult execute(final NetworkCallContext networkContext, final ResponseListener callback);
}
