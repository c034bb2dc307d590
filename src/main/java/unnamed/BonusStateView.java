package unnamed;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import resources.R;

/**
 * The state view of the bonus popups (welcome, daily and level-up bonus, VIP level changes): a modal view group.
 */
public class BonusStateView extends ModalViewStateView {

    public BonusStateView(ActivityProvider activity, StateBase state, boolean visible) {
        super(activity, state, visible);
    }

    /** The popups' content views (EmptyStateView, DarkPopupView) present into its emptyFrameLayout over the dark background. */
    @Override
    protected ViewGroup createLayout(Activity context) {
        ViewGroup layout = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.empty_frame_layout, null);
        layout.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return layout;
    }
}
