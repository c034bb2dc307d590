/*
 * Builds a VideoAd from the reply's "videoBonusLobby" entry using its placement, reward and
 * interval.
 */
package unnamed;

class VideoAdCallback implements ResponseStatusListener {
    final VideoAdTask task;

    VideoAdCallback(VideoAdTask parentTask) {
        task = parentTask;
    }

    @Override
    public void onResult(ResponseStatus resource) {
        if (resource instanceof VideoBonusesResponse) {
            VideoBonusesResponse response = (VideoBonusesResponse) resource;
            // A wrong response type, a null bonus map or a missing entry all end in the same
            // failure with "Unexpected response".
            if (response.bonuses != null) {
                VideoBonus videoBonus = response.bonuses.get("videoBonusLobby");
                if (videoBonus != null) {
                    task.onSuccess(new VideoAd(videoBonus.placement, videoBonus.reward, videoBonus.interval));
                    return;
                }
            }
        }

        task.onFailure(resource, "Unexpected response");
    }
}
