/*
 * Chooses the view builder for a game list state: type -1 gives the unfinished-session view, and
 * the games-list type gives the list builder.
 */
package unnamed;

import com.rennonex.app.mvc.components.game_list.views.ViewBuilderGameList;

public class GameListViewBuilderFactory<T>
  extends BaseComponentViewFactory<T>
  implements ViewBuilderFactory
{
  public GameListViewBuilderFactory(ScreenContext screenContext, T component) {
    super(screenContext, component);
  }
  
  @Override
  public ViewBuilderHelper createViewBuilder(StateBase stateBase, int type) {
    // With type -1, a view exists only for the UNFINISHED_SESSION style; every other case returns
    // null.
    if (type == -1) {
      if (stateBase.getStyles() == GameListComponent.ViewStates.UNFINISHED_SESSION)
        return new UnfinishedSessionView(); 
    } else if (type == GameListComponent.ListTypes.GAMES_LIST) {
      return new ViewBuilderGameList();
    } 
    return null;
  }
}
