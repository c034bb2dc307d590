/*
 * Popup view that makes every id-pair list passed to addPairs include the close button, and
 * dismisses itself as soon as its view is attached.
 */
package unnamed;

import android.view.View;

import com.ixledor.gta.app.views.GtaViewBase;
import com.rennonex.app.mvc.components.states.StatePopupBase;
import com.rennonex.app.mvc.views.ViewBase;

import resources.R;

public class ClosablePopupView extends GtaViewBase {

    public ClosablePopupView(ActivityProvider host, StateBase state) {
        super(host, state);
    }

    @Override
    public ViewBase addPairs(int[] ids) {
        boolean exists = false;
        int len = 0;
        if (ids != null){
            len = ids.length;
            // entries come in pairs of view id and mapped id
            for (int i = 0; i < len; i += 2){
                // Only even positions, the view ids, are checked, so a close id in a mapped-id
                // slot does not count.
                if (ids[i] == R.id.buttonPopupClose){
                    exists = true;
                    break;
                }
            }
        }

        if (!exists) {
            // Example: [a, 1, b, 2] becomes [a, 1, b, 2, buttonPopupClose, BUTTON_CLOSE]; null
            // input yields just the close pair.
            int[] newIds = new int[len + 2];
            if (ids != null) {
                System.arraycopy(ids, 0, newIds, 0, len);
            }

            newIds[len] = R.id.buttonPopupClose;
            newIds[len + 1] = StatePopupBase.BUTTON_CLOSE;

            ids = newIds;
        }

        return super.addPairs(ids);
    }

    @Override
    public void onViewAttached(View view) {
        super.onViewAttached(view);

        dismiss();
    }
}
