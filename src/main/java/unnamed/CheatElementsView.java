/*
 * Presents a layout's cheat-elements container, making it visible first, and picks the tag to
 * search for by the owner state's type. A refresh calls stopAnimations before the base refresh.
 */
package unnamed;

import android.view.View;
import android.view.ViewGroup;

import com.ixledor.gta.app.states.game.StateGameBase;
import com.ixledor.gta.app.views.GtaViewBase;

public class CheatElementsView extends GtaViewBase {

    public CheatElementsView(ActivityProvider host, StateBase item) {
        super(host, item);
    }

    @Override
    public boolean canLayout(View view) {
        super.canLayout(view);

        // Game states use the game screen's tag; any other state uses the secondary screens' tag.
        ViewGroup cheatElementsView =  (ViewGroup) view.findViewWithTag(getOwnerState() instanceof
                StateGameBase ? GameScreenLayout
                .CONTAINER_CHEAT_ELEMENTS : SecondaryViewTags.CONTAINER_CHEAT_ELEMENTS);

        if (cheatElementsView != null){
            cheatElementsView.setVisibility(View.VISIBLE);
            present(cheatElementsView);
            playInitAnimations();
        }

        return cheatElementsView != null;
    }

    @Override
    public void refresh() {
        stopAnimations();
        super.refresh();
    }

    private void playInitAnimations() {

    }

    private void stopAnimations() {

    }
}
