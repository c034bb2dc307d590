package unnamed;

import android.os.Build;
import android.view.View;
import android.view.ViewGroup;

import com.ixledor.gta.app.views.GtaViewBase;

public class SettingsView extends GtaViewBase {

    public SettingsView(ActivityProvider activityProvider, StateBase stateProvider) {
        super(activityProvider, stateProvider);
    }

    @Override
    public boolean onViewInflated(View root) {
        super.onViewInflated(root);
        // Looks up the container tagged with the app-settings tab id.
        ViewGroup container = (ViewGroup)root.findViewWithTag(SettingsTabsState.tabsById.get(AppScreens.Screen.APP_SETTINGS).getId());
        if(container != null) {
            present((Object) container);
        }
        // Presents only when the container was found, and returns whether it was.
        return container != null;
    }

    @Override
    public void onCheckboxChanged(Object initialState, int checkboxId, boolean enabled) {
        super.onCheckboxChanged(initialState, checkboxId, enabled);
        // On Android 8.0 and later, these three checkboxes are set back to the opposite of the new
        // value after super handles the change.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if((checkboxId == SettingsScreen.CHECKBOX_PROMOTIONS_AND_NEWS || checkboxId == SettingsScreen.CHECKBOX_TIMED || checkboxId == SettingsScreen.CHECKBOX_SHOP)) {
            setCheckboxChecked(checkboxId, !enabled);
            }
        }
    }

}
