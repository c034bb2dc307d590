// Stand-in for a class of the FairBid ad mediation SDK (not served) that the in-tree SDK parts name by simple name: only the members they call.
package unnamed;

import com.fyber.fairbid.mediation.config.MediateEndpointRequester;

/** Refreshes the mediation configuration after an impression; here the configuration does not change. */
public class MediateEndpointTask implements Runnable {
    public final MediateEndpointRequester requester;

    public MediateEndpointTask(MediateEndpointRequester requester) {
        this.requester = requester;
    }

    @Override
    public void run() {
    }
}
