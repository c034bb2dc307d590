// Stand-in for the FairBid ad mediation SDK (not served): only the members the app and the in-tree SDK parts call.
package com.fyber.fairbid.common.lifecycle;

import com.fyber.fairbid.ads.RequestFailure;
import com.fyber.fairbid.common.banner.BannerWrapper;

public class DisplayResult {
    public enum ErrorType { INTERNAL_ERROR, REQUEST_ERROR }

    public static class Error {
        public final ErrorType type;
        public final String message;
        public final RequestFailure requestFailure;

        public Error(ErrorType type, String message, RequestFailure requestFailure) {
            this.type = type;
            this.message = message;
            this.requestFailure = requestFailure;
        }
    }

    public static final DisplayResult SUCCESS = new DisplayResult("success");
    public static final DisplayResult NOT_READY = new DisplayResult(new Error(ErrorType.INTERNAL_ERROR, "not ready", RequestFailure.UNAVAILABLE));
    public static final DisplayResult SHOWN = new DisplayResult("shown");
    public static final DisplayResult FINISHED = new DisplayResult("finished");
    public static final DisplayResult NOT_FINISHED = new DisplayResult("not finished");
    public static final DisplayResult CLICK_RECORDED = new DisplayResult("click recorded");
    public static final DisplayResult IMPRESSION_RECORDED = new DisplayResult("impression recorded");

    public final String name;
    public final Error error;
    public final BannerWrapper bannerWrapper;

    private DisplayResult(String name) {
        this.name = name;
        this.error = null;
        this.bannerWrapper = null;
    }

    public DisplayResult(Error error) {
        this.name = "error";
        this.error = error;
        this.bannerWrapper = null;
    }

    public DisplayResult(BannerWrapper bannerWrapper) {
        this.name = "success";
        this.error = null;
        this.bannerWrapper = bannerWrapper;
    }

    public boolean isSuccess() {
        return error == null;
    }

    public BannerWrapper getBannerWrapper() {
        return bannerWrapper;
    }

    public FetchFailure getFetchFailure() {
        return error == null ? null : new FetchFailure(error.requestFailure, error.message);
    }

    @Override
    public String toString() {
        return error == null ? name : name + ": " + error.message;
    }
}
