/*
 * Lays out into a tagged container inside another controller's view, which is held only weakly.
 * Once a model is bound, it binds that controller to the presenter's child view.
 */
package unnamed;

import android.view.View;
import android.view.ViewGroup;

import com.ixledor.gta.app.views.GtaViewBase;
import com.rennonex.app.mvc.views.ViewBase;

import java.lang.ref.WeakReference;

public class WeakTaggedContainerView extends GtaViewBase {
    protected final int tag;
    protected final WeakReference<ControllerFacade> viewRef;

    public WeakTaggedContainerView(ActivityProvider host, StateBase item, int tag, ControllerFacade view) {
        super(host, item);
        this.tag = tag;
        viewRef = new WeakReference<ControllerFacade>(view);
    }

    @Override
    public boolean canLayout(View view) {
        super.canLayout(view);

        ControllerFacade controller = viewRef == null ? null : viewRef.get();
        // The argument view is replaced by the referenced controller's own view; a collected or
        // non-ViewBase controller, or one without a view, makes layout fail.
        if (!(controller instanceof ViewBase)) { return false; }

        view = ((ViewBase)controller).getView();
        if (view == null) { return false; }

        ViewGroup container = (ViewGroup) view.findViewWithTag(tag);

        if (container != null){
            applyPairs(container);
            present(container);
        }

        return container != null;
    }

    @Override
    public void bindModel(Object data, WidgetRect bounds) {
        super.bindModel(data, bounds);

        if (presenter != null) {
            // The referent is read again here, so it may be null if it was collected after layout.
            ChildViewBinder.bindChildView(presenter.getRootWidget(),
                                          getOwnerState(),
                                          tag,
                                          viewRef.get());
        }
    }
}
