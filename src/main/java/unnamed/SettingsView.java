/*
 * Presents this settings view into the tab container tagged with the app settings tab's id. It
 * also mirrors three checkboxes into flags on newer platform levels.
 */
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
    public boolean canLayout(View root) {
        super.canLayout(root);
        ViewGroup container = (ViewGroup)root.findViewWithTag(SettingsTabsState.tabsById.get(LobbyNavigator.ComponentKeys.APP_SETTINGS).getId());
        if(container != null) {
            present((Object) container);
        }
        // Layout succeeds only when the tab container was found; otherwise nothing is presented.
        return container != null;
    }

    @Override
    public void onCheckedChanged(Object initialState, int checkboxId, boolean enabled) {
        super.onCheckedChanged(initialState, checkboxId, enabled);
        // At API level O (26) and later, the promotions, timed and shop checkboxes also set a flag
        // to the opposite of their checked state.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if((checkboxId == SettingsScreen.CHECKBOX_PROMOTIONS_AND_NEWS || checkboxId == SettingsScreen.CHECKBOX_TIMED || checkboxId == SettingsScreen.CHECKBOX_SHOP)) {
            setFlag2(checkboxId, !enabled);
            }
        }
    }

}
