/*
 * Loads a batch of image URLs in parallel: one subclass-defined load task is made per URL, and the
 * combined result is reported once to a LoadCallback.
 */
package unnamed;

import java.util.List;
import java.util.Vector;

public abstract class ImageCache implements ArgumentListener {

    protected abstract VoidTask createLoadTask(String urlString);

    @Override
    public void handleArgs(final LoadCallback callback, final String... request) {
        // Bad arguments are rejected with ExceptionInInitializerError before any task is created.
        if (callback == null) {
            throw new ExceptionInInitializerError("[ImageCache] IImageLoadingCallback must not be null");
        }
        if (request == null || request.length == 0) {
            throw new ExceptionInInitializerError("[ImageCache] URLs must not be null or empty");
        }

        List<ChainableTask<?, ?>> tasks = new Vector<>();
        // Null or empty URLs are skipped, so {"a", "", null} produces a single task.
        for (String url : request) {
            if (url == null || url.isEmpty()) {
                continue;
            }
            tasks.add(createLoadTask(url));
        }

        if (!tasks.isEmpty()) {
            // All tasks run on the shared thread pool; success fires only after every task
            // succeeds, and an error that is not a LoadCallback.ErrorType is reported as a
            // cancellation.
            VoidTask.allOfOn(ExecutorHolder.threadPool, tasks.toArray(new VoidTask[0]))
                    .setSuccessHandler(new ValueConsumer<Object[]>() {
                        @Override
                        public void accept(Object[] value) {
                            callback.onSuccess();
                        }
                    })
                    .setErrorHandler(new ValueCallback() {
                        @Override
                        public void onValue(Object error, String message) {
                            if (error instanceof LoadCallback.ErrorType) {
                                callback.onError((LoadCallback.ErrorType) error);
                            } else {
                                callback.onCancelled();
                            }
                        }
                    })
                    .start();
        } else {
            // Every URL was skipped, so success is reported at once on the calling thread.
            callback.onSuccess();
        }
    }

}
