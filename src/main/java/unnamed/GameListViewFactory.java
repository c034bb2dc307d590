/*
 * Maps the game list screen's view states and view ids to view objects. An UNFINISHED_SESSION
 * state gets a UI-less state view on an empty frame layout and, for view id -1, an empty content
 * view. The games list, the filter panel and each game list item get their own view types. Every
 * other combination yields null.
 */
package unnamed;

import com.rennonex.app.mvc.views.ViewBase;

import resources.R;

public class GameListViewFactory extends GameListViewBuilderFactory<ActivityProvider> {

	public GameListViewFactory(ScreenContext componentContext, ActivityProvider viewOwner) {
		super(componentContext, viewOwner);
	}

	@Override
	public StateView createStateView(StateBase viewState) {
		int styles = viewState.getStyles();
		// Here the state's styles value is compared against the UNFINISHED_SESSION state id.
		if(styles == GameListComponent.ViewStates.UNFINISHED_SESSION) {
			// Construct ui-less view state handler
			return new DeferredTransitionView(_viewOwner, viewState, R.layout.empty_frame_layout, -1, true);
		} 

		return null;
	}

	@Override
	public ControllerFacade createView(StateBase viewState, int viewId, ControllerFacade parentView) {
		if(viewId == -1) {
			int styles = viewState.getStyles();
			if(styles == GameListComponent.ViewStates.UNFINISHED_SESSION) {
				// Content view
				return new EmptyFrameContentView(_viewOwner, viewState);
			} 
		} else if(viewId == GameListComponent.ListTypes.GAMES_LIST) {
			return new GameListBuilderView(_viewOwner, viewState, viewId);
		} else if(viewId == LobbyNavigator.ComponentKeys.GAME_FILTER) {
			return new GameListPanel(_viewOwner, viewState, viewId);
		} 
		// Other views
		return null;
	}

	@Override	
	public ControllerFacade createListView(StateBase viewState, int viewId, int itemIndex) {
		if(viewId == GameListState.LIST_GAMES) {
			// The ordered games are looked up from the component on every call. itemIndex must lie
			// within that array.
			LobbyListItem[] games = ((GameListComponent)getComponentContext().getScreenProvider().getComponent(GameListComponent.COMPONENT_KEY)).getFilterState().getOrderedGames();

			if(games != null) {
				// GameInfo items get a download-aware icon view. Any other list item gets a plain
				// ViewBase.
				if(games[itemIndex] instanceof GameInfo) {
					return new GameIconDownloadView(_viewOwner, viewState);
				} else {
					return new ViewBase(_viewOwner, viewState);
				}
			} else {
				// View requested before state has any data.
				return null;
			}
		} 

		// Other lists
		return null;
	}

}
