/*
 * View that dismisses itself right after its view is attached, once the base class has handled the
 * attachment.
 */
package unnamed;

import android.view.View;

import com.ixledor.gta.app.views.GtaViewBase;

public class DismissOnAttachView extends GtaViewBase {

    public DismissOnAttachView(ActivityProvider host, StateBase item) {
        super(host, item);
    }

    @Override
    public void onViewAttached(View view) {
        super.onViewAttached(view);

        dismiss();
    }
}
