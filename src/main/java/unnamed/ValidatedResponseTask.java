/*
 * Task that loads unfinished game sessions; the result is the ValidatedResponse itself.
 */
package unnamed;

final class ValidatedResponseTask extends ResultTask<ValidatedResponse> {
    final NrgsClient client;

    ValidatedResponseTask(NrgsClient nrgsClient) {
        client = nrgsClient;
    }

    @Override
    public void process(Object data) {
        client.getUnfinishedGameSessions(new ValidatedResponseCallback(this), null);
    }
}
