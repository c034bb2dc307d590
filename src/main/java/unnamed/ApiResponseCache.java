/*
 * Keeps successful responses in memory under caller-chosen keys, each with an absolute expiry
 * time, and guards the map by synchronizing on it. A request goes through fetchWithCache: a live
 * entry is handed straight to the listener and an empty HttpResult is returned without running the
 * Callable, otherwise the Callable runs. Results reach the cache only through a listener from
 * wrapWithCache, which stores a 200 response before forwarding it to the original listener; that
 * listener waits in a second, id-keyed map until it fires. A null cache disables both steps.
 */
package unnamed;

import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

/**
 * Caches successful responses in memory until their expiry time
 */
public class ApiResponseCache {

  /**
   * value holds the stored ResponseStatus as a plain Object, and expiryTime is wall-clock
   * milliseconds compared against System.currentTimeMillis().
   */
  static class CacheEntry {
    Object value;
    long expiryTime;
  }

  private static final String LOG_TAG = "API CACHE: ";

  /**
   * Listeners waiting for a result, keyed by ids from IdGenerator; this map has its own lock,
   * separate from cacheEntries.
   */
  private final Map<Integer, ResponseStatusListener> pendingCallbacks = new HashMap<>();

  private final Map<Object, CacheEntry> cacheEntries = new HashMap<>();

  private int hitCount = 0;
  private int missCount = 0;

  /** Clears a specific cache entry when called with its associated cache key */
  public void invalidate(final Object cacheKey) {

    synchronized (cacheEntries) {

      cacheEntries.remove(cacheKey);

    }
  }

  /**
   * Each call bumps exactly one counter. Expired entries are not removed here, and the strict
   * comparison keeps an entry live at its expiry instant: with expiry 1000, now 1000 is a hit and
   * now 1001 a miss.
   */
  private CacheEntry getValidEntry(final Object cacheKey) {
    synchronized (cacheEntries) {

      if (!cacheEntries.containsKey(cacheKey)) {
        ++missCount;
        return null;
      }

      final CacheEntry existing = cacheEntries.get(cacheKey);

      if (existing == null) {
        ++missCount;
        return null;
      }

      if (System.currentTimeMillis() > existing.expiryTime) {
        ++missCount;
        return null;
      }

      ++hitCount;

      return existing;
    }
  }

  private void putEntry(final Object cacheKey, final Object value, final int cacheDuration, final TimeUnit timeUnit) {
    synchronized (cacheEntries) {

      final CacheEntry entry = new CacheEntry();
      entry.value = value;
      // For 5 SECONDS this gives now + 5000; putting the same key again replaces the entry and
      // restarts its window.
      entry.expiryTime = System.currentTimeMillis() + timeUnit.toMillis(cacheDuration);

      cacheEntries.put(cacheKey, entry);

      LogFacade.info(LOG_TAG + "object added" + " - total size: " + cacheEntries.size());
    }
  }


  /**
   * Internal helper method to wrap a ResponseStatusListener with one that will cache a successful response for future re-use
   *
   * @param cacheKey      key to store the response under
   * @param callback      listener to forward the response to
   * @param cacheDuration how long the response stays valid
   * @param timeUnit      unit of cacheDuration
   * @return the wrapping listener
   */
  final ResponseStatusListener wrapCallback(final Object cacheKey, final ResponseStatusListener callback, final int cacheDuration, final TimeUnit timeUnit) {

    final int callbackId = IdGenerator.nextId();

    synchronized (pendingCallbacks) {
      pendingCallbacks.put(callbackId, callback);
    }

    return new ResponseStatusListener() {

      @Override
      public void onResult(final ResponseStatus status) {

        // Only 200 is stored; any other status is still forwarded below but never cached.
        if (status.getStatusCode() == HttpURLConnection.HTTP_OK) {
          putEntry(cacheKey, status, cacheDuration, timeUnit);
        }

        ResponseStatusListener pendingCallback;

        synchronized (pendingCallbacks) {
          pendingCallback = pendingCallbacks.get(callbackId);
        }

        // The listener runs outside the lock, and its id is removed only after onResult returns.
        if (pendingCallback != null) {

          pendingCallback.onResult(status);

          synchronized (pendingCallbacks) {
            pendingCallbacks.remove(callbackId);
          }
        }
      }

    };
  }

  private static HttpResult callSafely(final Callable<HttpResult> callable) {
    try {
      return callable.call();
    } catch (Exception ex) {
      // Any exception from the Callable becomes a result carrying ErrorStatus(1) instead of
      // propagating to the caller.
      return new HttpResult(new ErrorStatus(1));
    }
  }

  HttpResult fetchCached(final Object cacheKey, final ResponseStatusListener callback, final Callable<HttpResult> callable) {

    final CacheEntry cacheEntry = getValidEntry(cacheKey);

    if (cacheEntry != null) {

      if (callback != null) {
        // The cast relies on entries being ResponseStatus objects, as wrapCallback stores them.
        callback.onResult((ResponseStatus) cacheEntry.value);
      }

      return new HttpResult();
    } else {
      return callSafely(callable);
    }
  }

  static HttpResult fetchWithCache(final ApiResponseCache cache, final Object cacheKey, final ResponseStatusListener callback,
                                 final Callable<HttpResult> callable) {
    if (cache != null) {
      return cache.fetchCached(cacheKey, callback, callable);
    } else {
      return callSafely(callable);
    }
  }

  static ResponseStatusListener wrapWithCache(final ApiResponseCache cache, final Object cacheKey, final ResponseStatusListener callback, final int cacheDuration,
                                     final TimeUnit timeUnit) {
    if (cache != null) {
      return cache.wrapCallback(cacheKey, callback, cacheDuration, timeUnit);
    } else {
      return callback;
    }
  }
}
