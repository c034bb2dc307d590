package unnamed;

import android.view.View;
import android.view.ViewGroup;

public class TabDisplayView extends TaggedContainerView {

    public TabDisplayView(ActivityProvider host, StateBase item, int tag) {
        super(host, item, tag);
    }

    @Override
    public void onPropertyChanged(String property, Object value) {
        super.onPropertyChanged(property, value);
        // The tabs' views share their ids, so each tab's are looked for under its own container.
        ViewGroup parent = getContentView() == null ? null : (ViewGroup) getContentView().findViewWithTag(tag);

        // Binds each registered id whose tagged view exists under the tab's container.
        if (property.equals("propertyCreateTabDisplay") && parent != null) {
            for (Integer tabId : getRegistry().getInsertionOrder()) {
                View view = parent.findViewWithTag(tabId);
                if (view != null) {
                    // An id of its own: the panel's later updates then reach this tab's view, not another tab's of the same tag.
                    if (view.getId() == View.NO_ID) view.setId(View.generateViewId());
                    bindView(view.getId(), tabId, view);
                }
            }
        }
    }
}
