/*
 * Turns the security-question reply into question texts for the model and question keys for the
 * task's result. A non-200 reply fails with the server's error message; any other response type
 * fails without a message.
 */
package unnamed;

import java.net.HttpURLConnection;
import java.util.Vector;

class SecurityQuestionsCallback implements ResponseStatusListener {
    final SecurityQuestionsTask task;

    SecurityQuestionsCallback(SecurityQuestionsTask parentTask) {
        task = parentTask;
    }

    @Override
    public void onResult(ResponseStatus resource) {
        String errorMessage = null;
        int status = resource.getStatusCode();

        if (resource instanceof SecurityQuestionsResponse) {
            SecurityQuestionsResponse response = (SecurityQuestionsResponse) resource;

            if (status == HttpURLConnection.HTTP_OK) {
                // Values and keys are filled in one pass over the same key set, so index i in the
                // array and in the keys vector refer to the same question.
                String[] values = new String[response.securityQuestions.size()];
                Vector<String> keys = new Vector<String>();
                int position = 0;
                for (String key : response.securityQuestions.keySet()) {
                    values[position] = response.securityQuestions.get(key);
                    keys.add(key);
                    position++;
                }

                // The model is updated before onSuccess, so success handlers already see the new
                // texts.
                task.model.setSecurityQuestions(values);
                task.onSuccess(keys);
                return;
            } else {
                errorMessage = response.getErrorMessage();
            }
        }

        task.onFailure(resource, errorMessage);
    }
}
