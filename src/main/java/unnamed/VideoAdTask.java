/*
 * Task that fetches video bonuses; VideoAdCallback turns the lobby entry into this task's VideoAd
 * result.
 */
package unnamed;

final class VideoAdTask extends ResultTask<VideoAd> {
    final NrgsClient client;

    VideoAdTask(NrgsClient nrgsClient) {
        client = nrgsClient;
    }

    @Override
    public void process(Object data) {
        VideoAdCallback stepCallback = new VideoAdCallback(this);
        client.getVideoBonuses(stepCallback, null);
    }
}
