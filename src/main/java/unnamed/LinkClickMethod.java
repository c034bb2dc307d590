/*
 * On finger lift, finds the URLSpan under the touch point and passes its URL to onUrlClick instead
 * of opening it; every other action goes to LinkMovementMethod.
 */
package unnamed;

import android.text.Layout;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.MotionEvent;
import android.widget.TextView;

public abstract class LinkClickMethod extends LinkMovementMethod {

    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
        int action = event.getAction();

        if (action == MotionEvent.ACTION_UP) {
            int x = (int) event.getX();
            int y = (int) event.getY();

            // Converts view coordinates to layout coordinates: padding is subtracted and scroll
            // added.
            x -= widget.getTotalPaddingLeft();
            y -= widget.getTotalPaddingTop();

            x += widget.getScrollX();
            y += widget.getScrollY();

            Layout layout = widget.getLayout();
            int line = layout.getLineForVertical(y);
            int off = layout.getOffsetForHorizontal(line, x);

            // An empty range at the offset returns spans covering that character; only the first
            // is used.
            URLSpan[] link = buffer.getSpans(off, off, URLSpan.class);
            if (link.length != 0)
                onUrlClick(link[0].getURL());

            // ACTION_UP is consumed even when no link was hit, so the superclass never handles it.
            return true;
        }
        else
            return super.onTouchEvent(widget, buffer, event);
    }

    public abstract void onUrlClick(String url);
}
