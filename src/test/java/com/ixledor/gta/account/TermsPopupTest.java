package com.ixledor.gta.account;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.text.Layout;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.webkit.WebView;
import android.widget.TextView;

import com.ixledor.gta.AppTestBase;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import unnamed.LobbyNavigator;
import unnamed.LoginComponent;

/** The welcome screen's terms link opens the terms, as the server serves them, in a web-view popup; back returns. */
// The text's Layout places real glyphs (under the legacy graphics no place on the line maps to the link), so a finger finds it.
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TermsPopupTest extends AppTestBase {

    @Test
    public void termsLinkOpensTheTermsPopup() {
        start();
        waitForInput();
        TextView terms = (TextView) find(v -> v instanceof TextView && ((TextView) v).getText().toString().contains("terms and conditions"));
        Spanned text = (Spanned) terms.getText();
        int at = text.toString().indexOf("terms and conditions");
        assertTrue("the terms are a link", text.getSpans(at, at + 1, ClickableSpan.class).length > 0);
        // A finger on the link's first word, at its place in the window.
        Layout layout = terms.getLayout();
        int line = layout.getLineForOffset(at + 2);
        int[] xy = new int[2];
        terms.getLocationInWindow(xy);
        float x = xy[0] + terms.getTotalPaddingLeft() + (layout.getPrimaryHorizontal(at + 2) + layout.getPrimaryHorizontal(at + 3)) / 2;
        float y = xy[1] + terms.getTotalPaddingTop() + (layout.getLineTop(line) + layout.getLineBottom(line)) / 2f;
        tapAt(terms.getRootView(), x, y);

        waitForState(LobbyNavigator.StateKeys.GENERIC_WEBVIEW_POPUP);
        waitForInput();
        assertTrue(server.nrgs.received.contains("gtc"));
        WebView page = (WebView) find(v -> v instanceof WebView);
        assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("<h1>gtc</h1>"));

        activity.onBackPressed();
        waitForState(LoginComponent.StateIds.WELCOME);
    }

    private static View find(java.util.function.Predicate<View> what) {
        WindowManagerGlobal wm = WindowManagerGlobal.getInstance();
        for (String name : wm.getViewRootNames()) {
            View v = find(wm.getRootView(name), what);
            if (v != null) return v;
        }
        assertNotNull("on screen", null);
        return null;
    }

    private static View find(View v, java.util.function.Predicate<View> what) {
        if (!v.isShown()) return null;
        if (what.test(v)) return v;
        if (v instanceof ViewGroup) for (int i = ((ViewGroup) v).getChildCount() - 1; i >= 0; i--) {
            View f = find(((ViewGroup) v).getChildAt(i), what);
            if (f != null) return f;
        }
        return null;
    }
}
