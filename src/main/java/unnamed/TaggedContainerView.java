/*
 * Presents the container found under a fixed tag, applying the id pairs to it before presenting;
 * layout fails when no view has that tag.
 */
package unnamed;

import android.view.View;
import android.view.ViewGroup;

import com.ixledor.gta.app.views.GtaViewBase;

public class TaggedContainerView extends GtaViewBase {

    /**
     * View tag searched for in canLayout; subclasses read it too.
     */
    protected final int tag;

    public TaggedContainerView(ActivityProvider host, StateBase item, int tag) {
        super(host, item);
        this.tag = tag;
    }

    @Override
    public boolean canLayout(View view) {
        super.canLayout(view);

        ViewGroup container = (ViewGroup) view.findViewWithTag(tag);

        if (container != null){
            applyPairs(container);
            present(container);
        }

        return container != null;
    }
}
