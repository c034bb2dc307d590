/*
 * Abstract base implementing the cached-ad interface, adding no members of its own.
 */
package unnamed;

import com.fyber.fairbid.mediation.abstr.CachedAd;

public abstract class CachedAdBase implements CachedAd {
}
