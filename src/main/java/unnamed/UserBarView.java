/*
 * Places the user bar into a container found by tag in the laid-out view. It picks the game
 * screen's container when the owner state is a game state and the secondary screen's container
 * otherwise.
 */
package unnamed;

import android.view.View;
import android.view.ViewGroup;

import com.ixledor.gta.app.states.game.StateGameBase;
import com.ixledor.gta.app.views.GtaViewBase;

public class UserBarView extends GtaViewBase {

    public UserBarView(ActivityProvider activityProvider, StateBase stateBase) {
        super(activityProvider, stateBase);
    }

    @Override
    public boolean canLayout(View view) {
        super.canLayout(view);
        ViewGroup container = null;
        if(getOwnerState() instanceof StateGameBase) {
            container = (ViewGroup)view.findViewWithTag(GameScreenLayout.CONTAINER_USER_BAR);
        } else {
            container = (ViewGroup)view.findViewWithTag(SecondaryViewTags.CONTAINER_USER_BAR);
        }
        if(container != null) {
            present((Object) container);
        }
        // False when no container with that tag exists, and in that case nothing is presented.
        return container != null;
    }
}
