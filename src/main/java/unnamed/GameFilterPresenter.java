/*
 * Keeps the game list's filter buttons in step with the GameListModel's current filter and with
 * the freespin game list. There is one view flag per FilterRegistry entry. Between onEnter and
 * onLeave, it observes current_filter and freeSpinGameIds and is registered with the owning
 * GameListComponent for refresh. collectDependencies reacts to those model changes, while refresh
 * and onResume redraw the buttons from the current filter. Both flag toggles and selectFilter go
 * through applyFilter. That method resets the last played game and the room, redraws the buttons
 * and, inside a StateLobby, re-sorts the games list.
 */
package unnamed;

import com.ixledor.gta.app.states.StateLobby;

import java.util.List;
import java.util.Map;
import java.util.Set;

public class GameFilterPresenter extends ViewStateContainer<GameContext> implements DependencyCollector, FlagListener, Refreshable {
	/**
	 * Option key under which selectFilter puts the selected entry's id on the view.
	 */
	public static final String PROPERTY_SCROLL = "property_filter_scroll";

	private final GameListModel filterState;
	private final UserProfile scrollController;
	private final FreespinsModel freeSpinGames;

	private GameListComponent parent;

	public GameFilterPresenter(StateBase parent, int parentKey, GameListComponent component, LobbyNavigator navigator) {
		super(parent, parentKey);
		this.parent = component;
		this.filterState = component.getFilterState();
		this.scrollController = component.getScrollController();

		// The freespins model is taken from the navigator's isMuted() result once, at
		// construction.
		this.freeSpinGames = navigator.isMuted().getFreespinsModel();
	}

	@Override
	public void onAttach() {
		super.onAttach();
		// Every registry entry gets a flag on the view before this presenter starts listening for
		// flag changes.
		for (FilterRegistry.FilterEntry entry: FilterRegistry.entries.values()) {
			view.logMessageWithFlag(entry.getId(), null, null, false);
		}
		getFlags().addFlagListener(this);
	}

	@Override
	public void onEnter(int previousStateId, Object data) {
		super.onEnter(previousStateId, data);

		FilterRegistry.FilterEntry entry = FilterRegistry.entries.get(FilterRegistry.FilterType.FreeSpins);
		List<Integer> ids = freeSpinGames.getFreeSpinGameIds();
		boolean isVisible = ids != null && !ids.isEmpty();
		// The FreeSpins button shows only when at least one freespin game id exists. Both a null
		// list and an empty list hide it.
		getFlags().setVisible(entry.getId(), isVisible);

		// These registrations are undone in onLeave. Keep the two paired, or updates keep arriving
		// after the state is left.
		filterState.addObserver(this, "current_filter");
		freeSpinGames.addObserver(this, "freeSpinGameIds");
		parent.addRefreshable(this);
	}

	@Override
	public void onResume(int previousStateId, Object data) {
		super.onResume(previousStateId, data);

		FilterRegistry.FilterEntry entry = FilterRegistry.entries.get(filterState.getCurrentFilter());
		// A current filter with no registry entry passes -1, so no button is marked unless an
		// entry uses that id.
		updateFilterButtons(entry != null ? entry.getId() : -1, true);
	}

	@Override
	public void onLeave(int nextStateId) {
		super.onLeave(nextStateId);
		filterState.removeObserver(this, "current_filter");
		freeSpinGames.removeObserver(this, "freeSpinGameIds");
		parent.removeRefreshable(this);
	}

	@Override
	public void onFlagChanged(int id, boolean isOn) {
		// Turning a flag on sorts by that filter and disables all buttons. Turning it off
		// re-enables them and sorts by Default.
		applyFilter(id, isOn);
	}

	public void selectFilter(String filterName) {
		FilterRegistry.FilterType type = FilterRegistry.FilterType.parse(filterName);
		int selected = -1;
		FilterRegistry.FilterEntry entry = FilterRegistry.entries.get(type);

		if (entry != null)
			selected = entry.getId();

		// A filter disabled for this context is ignored. FreeSpins is also ignored while there are
		// no freespin games, so nothing changes and no scroll option is set.
		if (FilterRegistry.isEnabled(type, getContext())) {
			List<Integer> ids = freeSpinGames.getFreeSpinGameIds();
			if (FilterRegistry.FilterType.FreeSpins.equals(type) && (ids == null || ids.isEmpty())) {
				return;
			}

			// Always passes isOn true, so the chosen button is marked and every button is
			// disabled.
			applyFilter(selected, true);
			getView().putOption(PROPERTY_SCROLL, selected);
		}
	}

	private void applyFilter(int selection, boolean isOn) {
		filterState.setGamelistFadeIn(true);
		// -1 clears the last played game before the list is re-sorted.
		scrollController.setLastPlayedGameId(-1);

		filterState.setCurrentRoom((SlotGroup) null);

		updateFilterButtons(selection, !isOn);
		// An id no entry has, such as -1 when the name matched nothing, maps to Default through
		// findFilterById.
		updateLobbyFilter(isOn, findFilterById(selection));
	}

	private FilterRegistry.FilterType findFilterById(int id) {
		for (Map.Entry<FilterRegistry.FilterType, FilterRegistry.FilterEntry> entry: FilterRegistry.entries.entrySet()) {
			if (id == entry.getValue().getId()) {
				return entry.getKey();
			}
		}

		return FilterRegistry.FilterType.Default;
	}

	private void updateLobbyFilter(boolean isOn, FilterRegistry.FilterType filterType) {
		StateBase parentState = getState();
		// Outside a StateLobby, only the model and the buttons change. No sort happens and no
		// analytics event is sent.
		if (parentState instanceof StateLobby) {
			if (isOn) {
				if(filterType != null) {
					parent.getAnalytics().sendEvent(TrackingEvent.Events.filterActivated(filterType.toString()));
				}
				((StateLobby) parentState).getGamesList().sortGames(filterType, false);
			} else {
				((StateLobby) parentState).getGamesList().sortGames(FilterRegistry.FilterType.Default, false);
			}
		}
	}

	private void updateFilterButtons(int selection, boolean current) {
		FlagSource flags = getFlags();
		for (FilterRegistry.FilterEntry entry: FilterRegistry.entries.values()) {
			// Exactly the entry whose id equals selection gets flag2 set. The enabled state is the
			// same for all buttons.
			flags.setFlag2(entry.getId(), selection == entry.getId());
			flags.setEnabled(entry.getId(), current);
		}
	}

	/**
	 * Takes a changed model and the names of its changed properties. A switch back to Default
	 * clears the selection and re-enables all buttons.
	 */
	public void collectDependencies(DataModel model, Set<String> properties) {
		if (model instanceof GameListModel && properties.contains("current_filter")) {
			if (((GameListModel) model).getCurrentFilter() == FilterRegistry.FilterType.Default) {
				updateFilterButtons(-1, true);
			}
		}

		if (model instanceof FreespinsModel && properties.contains("freeSpinGameIds")) {
			FilterRegistry.FilterType type = FilterRegistry.FilterType.FreeSpins;
			FilterRegistry.FilterEntry entry = FilterRegistry.entries.get(type);
			boolean isVisible = FilterRegistry.isVisible(type, getContext());
			getFlags().setVisible(entry.getId(), isVisible);
			// When FreeSpins is the active filter, an event is dispatched carrying FreeSpins if
			// the button is still visible, or Default if it is now hidden.
			if (type.equals(filterState.getCurrentFilter())) {
				if (!isVisible) {
					type = FilterRegistry.FilterType.Default;
				}

				getContext().getStateMachine2().dispatchEvent(AgeGroupValue.of(type));
			}
		}
	}

	@Override
	public void refresh() {
		// Same redraw as onResume. Unmatched filters pass -1.
		FilterRegistry.FilterEntry entry = FilterRegistry.entries.get(filterState.getCurrentFilter());
		updateFilterButtons(entry != null ? entry.getId() : -1, true);
	}
}
