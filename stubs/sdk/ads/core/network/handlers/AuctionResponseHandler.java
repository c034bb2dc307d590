// Stand-in for the FairBid ad mediation SDK (not served): only the members the app and the in-tree SDK parts call.
package sdk.ads.core.network.handlers;

import com.fyber.fairbid.common.concurrency.SettableFuture;

import org.json.JSONObject;

import java.util.Map;

import unnamed.AuctionHttpResponse;

/** Completes the auction future with the exchange's answer, or fails it. */
public class AuctionResponseHandler {
    private final SettableFuture<AuctionHttpResponse> future;
    public int statusCode;
    public Exception error;

    public AuctionResponseHandler(SettableFuture<AuctionHttpResponse> future) {
        this.future = future;
    }

    public void onResponse(int code, Map<String, String> headers, String body) {
        statusCode = code;
        if (code < 200 || code >= 300 || code == 204) {
            future.setException(new Exception("Auction answered " + code));
            return;
        }
        try {
            future.set(new AuctionHttpResponse(new JSONObject(body), headers));
        } catch (Exception e) {
            onError(e);
        }
    }

    public void onError(Exception e) {
        error = e;
        future.setException(e);
    }
}
