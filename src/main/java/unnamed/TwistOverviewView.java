/*
 * Presents the container tagged with the id of the twist-overview tab entry.
 */
package unnamed;

import android.view.View;
import android.view.ViewGroup;

import com.ixledor.gta.app.views.GtaViewBase;

public class TwistOverviewView extends GtaViewBase {

    public TwistOverviewView(ActivityProvider host, StateBase item) {
        super(host, item);
    }

    @Override
    public boolean canLayout(View view) {
        super.canLayout(view);

        // The tab entry must be registered, since getId is called on the lookup result directly.
        ViewGroup twistOverviewView = (ViewGroup) view.findViewWithTag(SettingsTabsState.tabsById.get(LobbyNavigator.ComponentKeys.TWIST_OVERVIEW).getId());

        if (twistOverviewView != null){
            present(twistOverviewView);
        }

        return twistOverviewView != null;
    }
}
