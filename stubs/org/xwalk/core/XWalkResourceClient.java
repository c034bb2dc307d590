package org.xwalk.core;

/** Stand-in for Crosswalk's resource client: overridable load callbacks of one XWalkView. */
public class XWalkResourceClient {
    public XWalkResourceClient(XWalkView view) {
    }

    public void onLoadStarted(XWalkView view, String url) {
    }

    public boolean shouldOverrideUrlLoading(XWalkView view, String url) {
        return false;
    }
}
