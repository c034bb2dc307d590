/*
 * Succeeds only when the reply is a ValidatedResponse with HTTP 200. Anything else, including a
 * 200 reply of another type, fails with the status code.
 */
package unnamed;

import java.net.HttpURLConnection;

class ValidatedResponseCallback implements ResponseStatusListener {
    final ValidatedResponseTask task;

    ValidatedResponseCallback(ValidatedResponseTask parentTask) {
        task = parentTask;
    }

    @Override
    public void onResult(ResponseStatus resource) {
        int status = resource.getStatusCode();
        if (resource instanceof ValidatedResponse && status == HttpURLConnection.HTTP_OK) {
            task.onSuccess((ValidatedResponse) resource);
        } else {
            task.onFailure(status, null);
        }
    }
}
