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
        ViewGroup parent = (ViewGroup)getContentView();

        // Binds each registered id whose tagged view exists under the content view, using the
        // tab id for both ids.
        if (property.equals("propertyCreateTabDisplay") && parent != null) {
            for (Integer tabId : getRegistry().getInsertionOrder()) {
                View view = parent.findViewWithTag(tabId);
                if (view != null) {
                    bindView(tabId, tabId, view);
                }
            }
        }
    }
}
