/*
 * Hands out Executors per AppMvcController request, creates requests from config strings, and can
 * reset.
 */
package unnamed;

import java.util.Vector;
import java.util.concurrent.Executor;

public interface ExecutorProvider {
    public Executor getExecutor(AppMvcController request);

    public AppMvcController createRequest(Vector<String> configs);

    public void reset();
}
