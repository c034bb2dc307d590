/*
 * Loads an InMobi interstitial for one placement. It reuses the instance cached in the adapter's
 * interstitials map under the placement id, or creates one with the app context and caches it. The
 * adapter's extras and this task's listener are applied on every run, so a cached ad always
 * reports to the listener of the most recent task.
 */
package unnamed;

import android.content.Context;

import com.fyber.fairbid.internal.ContextReference;
import com.fyber.fairbid.internal.Logger;
import com.inmobi.ads.InMobiInterstitial;

import java.util.Map;

public final class InMobiLoadTask implements Runnable {
        public final InMobiAdapter adProvider;
        public final long placementId;
        public final InMobiAdapter.Listener listener;

        @Override
        public final void run() {
            Map interstitials = adProvider.interstitials;
            // Boxed as Long so that it matches the keys put into the map by this task.
            Long key = placementId;
            Object ad = interstitials.get(key);
            if (ad == null) {
                ContextReference contextReference = adProvider.getContextReference();
                // The context reference is needed only when a new ad has to be created.
                Checks.checkNotNull(contextReference, "contextReference");
                Context app = contextReference.getApp();
                long id = placementId;
                InMobiAdapter.Listener adListener = listener;
                ad = new InMobiInterstitial(app, id, adListener);
                // Cached, so later tasks for the same placement reuse this ad instead of creating
                // another one.
                interstitials.put(key, ad);
            }
            
            InMobiInterstitial inMobiInterstitial = (InMobiInterstitial) ad;

            inMobiInterstitial.setExtras(adProvider.extras);
            inMobiInterstitial.setListener(listener);
            Logger.debug("InMobi: loading ad");
            inMobiInterstitial.load();
        }

        public InMobiLoadTask(InMobiAdapter inMobiAdapter, long placementId, InMobiAdapter.Listener listener) {
            super();
            adProvider = inMobiAdapter;
            this.placementId = placementId;
            this.listener = listener;
        }
    }
