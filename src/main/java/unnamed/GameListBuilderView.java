/*
 * Routes a game-list action to a ViewBuilderGameList presenter when one is attached, passing this
 * view and the button record registered under the action key. Without such a presenter, the
 * offline fallback runs immediately. isEnabled is true only while that presenter reports that its
 * list is loading.
 */
package unnamed;

import com.rennonex.app.mvc.components.game_list.views.ViewBuilderGameList;

public class GameListBuilderView extends TaggedContainerView implements GameActionListener {
    public GameListBuilderView(ActivityProvider window, StateBase state, int panelId) {
        super(window, state, panelId);
    }

    @Override
    public void dispatch(int name, ListController currentListController, int position, Runnable offline) {
        if (presenter instanceof ViewBuilderGameList) {
            ((ViewBuilderGameList)presenter).loadContentForScreen(
                    name,
                    this,
                    getRegistry().getButtonRecord(name),
                    offline);
        } else {
            offline.run();
        }
    }

    @Override
    public boolean isEnabled() {
        return presenter instanceof ViewBuilderGameList &&
                ((ViewBuilderGameList)presenter).isListLoading();
    }
}
