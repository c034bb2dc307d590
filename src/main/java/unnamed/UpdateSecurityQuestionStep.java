/*
 * Task that sends the new security question key, answer and password in one request.
 */
package unnamed;

final class UpdateSecurityQuestionStep extends VoidTask {
    final NrgsClient client;
    final String securityQuestion;
    final String securityAnswer;
    final String password;

    UpdateSecurityQuestionStep(NrgsClient nrgsClient, String question, String answer, String pass) {
        client = nrgsClient;
        securityQuestion = question;
        securityAnswer = answer;
        password = pass;
    }

    @Override
    public void process(Object data) {
        client.updateSecurityQuestion(securityQuestion, securityAnswer, password, new UpdateSecurityQuestionCallback(this), null);
    }
}
