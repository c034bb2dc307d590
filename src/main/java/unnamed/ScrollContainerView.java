/*
 * Presents the consent sections' parent container. When that container is a custom horizontal or
 * vertical scroll view, it presents the scroll view's content instead.
 */
package unnamed;

import android.view.View;
import android.view.ViewGroup;

import com.ixledor.gta.app.views.GtaViewBase;
import com.rennonex.app.widgets.CustomHorizontalScrollView;
import com.rennonex.app.widgets.CustomVerticalScrollView;

public class ScrollContainerView extends GtaViewBase {

    public ScrollContainerView(ActivityProvider host, StateBase item) {
        super(host, item);
    }

    @Override
    public boolean canLayout(View view) {
        super.canLayout(view);

        ViewGroup scrollContainerView = (ViewGroup) view.findViewWithTag(ConsentSectionsWidget.CONTAINER_PARENT);

        // unwrapping HorizontalScrollView or VerticalScrollView
        if (scrollContainerView instanceof CustomHorizontalScrollView || scrollContainerView instanceof CustomVerticalScrollView) {
            // The scroll view's first child holds the content. It must be a ViewGroup or the cast
            // throws, and with no children this yields null and layout fails.
            scrollContainerView = (ViewGroup) scrollContainerView.getChildAt(0);
        }

        if (scrollContainerView != null){
            present(scrollContainerView);
        }

        return scrollContainerView != null;
    }

}
