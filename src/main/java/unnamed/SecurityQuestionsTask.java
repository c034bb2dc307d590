/*
 * Task that loads the security questions and stores their texts in model; its result is the
 * question keys.
 */
package unnamed;

import java.util.List;

final class SecurityQuestionsTask extends ResultTask<List<String>> {
    final NrgsClient client;
    final SecurityQuestionsModel model;

    SecurityQuestionsTask(NrgsClient nrgsClient, SecurityQuestionsModel securityQuestionsModel) {
        client = nrgsClient;
        model = securityQuestionsModel;
    }

    @Override
    public void process(Object data) {
        // The callback writes into model and ends this task.
        client.getSecurityQuestions(new SecurityQuestionsCallback(this), null);
    }
}
