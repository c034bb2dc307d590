/*
 * Lays out the profile update screen. It looks inside the given view for the group tagged with the
 * update-profile settings tab's id and presents that group.
 */
package unnamed;

import android.view.View;
import android.view.ViewGroup;

import com.ixledor.gta.app.views.GtaViewBase;

public class UpdateProfileView extends GtaViewBase {

	public UpdateProfileView(ActivityProvider owner, StateBase state) {
		super(owner, state);
	}

	@Override
	public boolean canLayout(View v) {
		super.canLayout(v);
		ViewGroup nameView = (ViewGroup) v.findViewWithTag(SettingsTabsState.tabsById.get(UserFunController.RegisterViewIds.UPDATE_PROFILE).getId());
		if(nameView != null){
			present((Object) nameView);
		}
		// The answer rests only on whether the tagged group was found.
		return nameView != null;
	}
}
