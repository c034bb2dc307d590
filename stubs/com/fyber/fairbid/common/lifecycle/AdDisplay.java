// Stand-in for the FairBid ad mediation SDK (not served): only the members the app and the in-tree SDK parts call.
package com.fyber.fairbid.common.lifecycle;

import android.view.WindowManagerGlobal;

import com.fyber.fairbid.common.concurrency.SettableFuture;

/** What a shown ad reports: display results, clicks, the reward, the close. */
public class AdDisplay {
    public static class Builder {
        public AdDisplay build() {
            return new AdDisplay(this);
        }
    }

    public final EventStream<DisplayResult> displayEventStream = EventStream.create();
    public final EventStream<Boolean> clickEventStream = EventStream.create();
    public final SettableFuture<Boolean> closeListener = SettableFuture.create();
    public final SettableFuture<Boolean> rewardListener = SettableFuture.create();
    public final SettableFuture<Boolean> adDisplayedListener = SettableFuture.create();
    private boolean opened;

    /**
     * Networks report either through the display events (SHOWN, FINISHED, NOT_FINISHED, ...) or
     * through the report methods; the events settle the same futures.
     */
    public AdDisplay(Builder builder) {
        displayEventStream.addListener(this::onDisplayEvent, Runnable::run);
        closeListener.addListener((closed, t) -> {
            if (hasAdBeenOpened()) focus(true);
        }, Runnable::run);
    }

    /** The ad's window opens over the app's top window, which loses the focus to it and gets it back when the ad closes. */
    private static void focus(boolean back) {
        WindowManagerGlobal windows = WindowManagerGlobal.getInstance();
        String[] names = windows.getViewRootNames();
        if (names.length > 0) windows.getRootView(names[names.length - 1]).getViewRootImpl().windowFocusChanged(back);
    }

    private void onDisplayEvent(DisplayResult result) {
        if (result == DisplayResult.CLICK_RECORDED) {
            clickEventStream.sendEvent(true);
        } else if (result == DisplayResult.FINISHED || result == DisplayResult.NOT_FINISHED) {
            rewardListener.set(result == DisplayResult.FINISHED);
            closeListener.set(true);
        } else if (result.isSuccess() && result != DisplayResult.IMPRESSION_RECORDED) {
            synchronized (this) {
                if (!opened) focus(false);
                opened = true;
            }
            adDisplayedListener.set(true);
        } else if (!result.isSuccess()) {
            adDisplayedListener.set(false);
        }
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public synchronized boolean hasAdBeenOpened() {
        return opened;
    }

    public void reportImpression() {
        displayEventStream.sendEvent(DisplayResult.SUCCESS);
    }

    public void reportVideoResume() {
    }

    public void reportClick() {
        clickEventStream.sendEvent(true);
    }

    public void reportCompletion() {
        rewardListener.set(true);
    }

    /** A close without a completion reports no reward. */
    public void reportClose() {
        rewardListener.set(false);
        closeListener.set(true);
    }
}
