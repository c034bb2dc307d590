/*
 * Ends UpdateSecurityQuestionStep: success with no value on HTTP 200, otherwise failure with the
 * server's error message when the reply has the expected type.
 */
package unnamed;

import java.net.HttpURLConnection;

class UpdateSecurityQuestionCallback implements ResponseStatusListener {
    final UpdateSecurityQuestionStep task;

    UpdateSecurityQuestionCallback(UpdateSecurityQuestionStep parentTask) {
        task = parentTask;
    }

    @Override
    public void onResult(ResponseStatus resource) {
        String errorMessage = null;
        
        if (resource instanceof ChangeSecurityQuestionResponse) {
            ChangeSecurityQuestionResponse response = (ChangeSecurityQuestionResponse) resource;

            // Success carries null because this task has no result value.
            if (resource.getStatusCode() == HttpURLConnection.HTTP_OK) {
                task.onSuccess(null);
                return;
            } else {
                errorMessage = response.getErrorMessage();
            }
        }

        task.onFailure(resource, errorMessage);
    }
}
