/*
 * Runs the game list screen. initialize builds the models provider; the component then creates the
 * list view state and the filter presenter, fetches games through MobileCoreService and attaches
 * featured-game bonus ranges to them. Setup order matters. initDependencies sets the download
 * handler, setScrollController builds the DownloadEventDispatcher from that handler, and setGames
 * needs the dispatcher. The component also fans refresh out to registered Refreshables. It posts
 * bottom hint, item state and unfinished session messages to its state machine.
 */
package unnamed;

import com.rennonex.app.mvc.components.game_list.models.GameListModelsProvider;
import com.rennonex.app.mvc.components.game_list.states.StateUnfinishedSession;
import java.net.HttpURLConnection;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;
import unnamed.GameBonusResponse.GameBonus;

public class GameListComponent extends ScreenController<GameContext> implements Refreshable, ValueProvider {
	/**
	 * 14 days × 86,400,000 ms = 1,209,600,000 ms. This is the length of the featured games request
	 * window.
	 */
	private static final long TWO_WEEKS_IN_MILLI_SECONDS = 1209600000L;

	/**
	 * Also returned by getEvents, and used by other screens to look this component up.
	 */
	public static final int COMPONENT_KEY = IdGenerator.nextId();
	private GameListModelsProvider modelsProvider;
	List<GameInfo> games;
	MobileCoreService featuredGamesService;
	private StringResolver stateListener;

	private GameFilterPresenter filterPresenter;
	private GameListState gameListView;
	private DownloadEventDispatcher downloadDispatcher;

	private DownloadService downloadHandler;
	private UserProfile scrollController;
	private ConfigProvider filterStore;
	private UserAttributeTracker analytics;

	private List<Refreshable> refreshables = new ArrayList<Refreshable>();

	@Override
	public Object provide() {
		return getModels();
	}

	public GameListComponent(GameContext parentObj) {
		super(parentObj);
	}

	/**
	 * The task requests games only when the list model has none or forceRefresh is set, and
	 * otherwise completes at once. On HTTP 200, games is replaced by the app-type-filtered list
	 * and GameListLoader loads the response. Any other status fails with a message resolved from
	 * that status code.
	 */
	public VoidTask createRequestCallback(final Lifecycle lifecycle,
			final boolean forceRefresh) {
		VoidTask task = new VoidTask() {
			@Override
			public void process(Object result) {
				final VoidTask self = this;

				if (featuredGamesService != null) {
					GameInfo[] currentGames = getModels().getListModel()
							.getGames();

					// Example: with 30 games already loaded and forceRefresh false, the task
					// completes without a request.
					if ((currentGames != null && currentGames.length > 0)
							&& !forceRefresh) {
						self.complete();
						return;
					}

					LobbyNavigator navigator = ((LobbyNavigator) getModel()
							.getScreenProvider().getComponent(
									LobbyNavigator.COMPONENT_KEY));
					// The navigator timeline's country code is what is sent as the session
					// argument.
					String session = navigator.getTimeline()
							.getCountryCode();

					featuredGamesService.getGames(session,
							new ResponseStatusListener() {
								public void onResult(ResponseStatus response) {
									int statusCode = response.getStatusCode();
									if (response instanceof GamesResponse) {
										GamesResponse gamesResponse = (GamesResponse) response;

										if (statusCode == HttpURLConnection.HTTP_OK) {
											games = getFilterFactory()
													.getFilteredGames(
															createGameFilter(getModel()
																	.getUserSettings()));
											GameListLoader
													.loadGames(
															gamesResponse,
															games,
															getModel(),
															GameListComponent.this,
															getModel()
																	.getUserSettings());

											self.complete();
										} else {
											// On a non-200 status, GameListLoader.applyGameTitle
											// runs before the failure is reported.
											GameListLoader.applyGameTitle(
													gamesResponse,
													GameListComponent.this,
													getStateListener(), getClass());

											self.onFailure(
													gamesResponse.statusCode,
													getStateListener().getString(gamesResponse.statusCode,
															GameListComponent.class));
										}
									} else {
										// A response that is not a GamesResponse fails with code
										// 0.
										self.onFailure(0, "unexpected response");
									}
								}
							}, lifecycle);
				} else {
					// Without a service, the task fails at once and makes no request.
					onFailure(null, "no mobile core");
				}
			}
		};

		return task;
	}

	public void loadFeaturedGames(final Lifecycle lifecycle,
			final ValueConsumer<Boolean> callback) {
		final GameInfo[] games = getModels().getListModel().getGames();

		// The callback gets false without a request when there is no service or no loaded games.
		if (featuredGamesService == null || games == null || games.length == 0) {
			callback.accept(false);
			return;
		}

		// The window runs from now to now plus two weeks. Both ends use the same pattern that is
		// used later to parse the bonus dates.
		String start = DateUtils.formatWithZone(new Date(),
				"yyyy-MM-dd'T'HH:mm:ss.SSS");
		String end = DateUtils.formatWithZone(new Date(System.currentTimeMillis() + TWO_WEEKS_IN_MILLI_SECONDS),
				"yyyy-MM-dd'T'HH:mm:ss.SSS");

		featuredGamesService.getFeaturedGames(start, end, new ResponseStatusListener() {
			@Override
			public void onResult(ResponseStatus response) {
				if (!(response instanceof GameBonusResponse && response.getStatusCode() == HttpURLConnection.HTTP_OK)) {
					callback.accept(false);
					return;
				}

				Vector<GameBonus> bonuses = ((GameBonusResponse) response).bonuses;

				// Groups the bonuses by game id. Example: bonuses for ids 7, 7 and 9 give {7: [b1,
				// b2], 9: [b3]}.
				Hashtable<Integer, Vector<GameBonus>> bonusHash = new Hashtable<Integer, Vector<GameBonus>>();
				for (GameBonus bonus : bonuses) {
					if (!bonusHash.containsKey(bonus.getGameId())) {
						bonusHash.put(bonus.getGameId(), new Vector<GameBonus>());
					}

					bonusHash.get(bonus.getGameId()).add(bonus);
				}

				for (GameInfo game : games) {
					// Games are matched on getDefaultValue, which is the value used as the game id
					// throughout these files.
					if (bonusHash.containsKey(game.getDefaultValue())) {
						Vector<GameBonus> bonusVector = bonusHash.get(game.getDefaultValue());
						Vector<GameInfo.Range> bonusRanges = new Vector<GameInfo.Range>();
						for (GameBonus bonus : bonusVector) {
							Date startDate = DateUtils.tryParseDate(bonus.getStartAt(), "yyyy-MM-dd'T'HH:mm:ss.SSS");
							Date endDate = DateUtils.tryParseDate(bonus.getEndAt(), "yyyy-MM-dd'T'HH:mm:ss.SSS");

							// A bonus with an unparsable start or end is logged and skipped. The
							// game can therefore end up with an empty range list.
							if (startDate == null || endDate == null) {
								LogFacade.error("Error parsing date for featured game (id " + bonus.getGameId() + ", start "
										+ bonus.getStartAt() + ", end " + bonus.getEndAt());
								continue;
							}

							bonusRanges.add(new GameInfo.Range(startDate.getTime(), endDate.getTime(),
									bonus.getMaxBetPercentage(), bonus.getXpPercentage()));
						}

						// Only games with bonuses get their ranges replaced. Games without bonuses
						// keep what they had.
						game.setRanges(bonusRanges);
					}
				}

				callback.accept(true);
			}
		}, lifecycle);
	}

	public BalanceFormatter getSessionStore() {
		return this.sessionStore;
	}

	private BalanceFormatter sessionStore;

	// ******************************************************************************************************************
	// Views creation and references management
	// ******************************************************************************************************************
	public ViewStateNode createGameListView(StateBase parent,
			int componentTag) {
		// Kept for getGameListState, which returns null until this has run.
		gameListView = new GameListState(parent, componentTag, this,
				this.getModel().getDownloadObserver());
		return gameListView;
	}

	public ViewStateNode createFilterPresenter(StateBase parent,
			int componentTag) {
		LobbyNavigator navigator = ((LobbyNavigator) getModel()
				.getScreenProvider().getComponent(LobbyNavigator.COMPONENT_KEY));
		// Kept for setSearchText, which does nothing until this has run.
		filterPresenter = new GameFilterPresenter(parent, componentTag, this,
				navigator);
		return filterPresenter;
	}

	@Override
	public void initialize() {
		// Until initialize runs, getModels and every model getter that uses modelsProvider see
		// null.
		modelsProvider = new GameListModelsProvider(model.getDocument());
	}

	public GameListModelsProvider getModels() {
		return this.modelsProvider;
	}

	@Override
	public int getEvents() {
		return COMPONENT_KEY;
	}

	public void setService(MobileCoreService featuredGamesService,
			StringResolver stateListener) {
		this.featuredGamesService = featuredGamesService;
		this.stateListener = stateListener;
	}

	public void setScrollController(UserProfile scrollControllerGameList) {
		this.scrollController = scrollControllerGameList;
		// Built from the current downloadHandler, so initDependencies must run first. Calling this
		// again replaces the dispatcher along with all of its listeners.
		this.downloadDispatcher = new DownloadEventDispatcher(downloadHandler,
				this.getModel().getDownloadObserver());
	}

	public void initDependencies(DownloadService downloadHandler,
			ConfigProvider filterStore, UserAttributeTracker aTracker,
			BalanceFormatter sessionStore) {
		this.downloadHandler = downloadHandler;
		this.filterStore = filterStore;
		this.analytics = aTracker;
		this.sessionStore = sessionStore;
	}

	public void setGames(List<GameInfo> p) {
		games = p;
		// Needs setScrollController to have created the dispatcher. The handler is initialised
		// with the new list.
		downloadDispatcher.loadGames(games);
	}

	public void setSearchText(String p) {
		// The trimmed text is parsed as a filter name. Text that names no filter selects nothing.
		if (filterPresenter != null)
			filterPresenter.selectFilter(p.trim());
	}

	/**
	 * GTA and SGA keep mobile games. MARKENAPP keeps mobile games whose id is on the configured
	 * whitelist. Any other app type makes filter return null.
	 */
	private static GameSlotManager.GameFilter createGameFilter(final AppConfig config) {
		final AppConfig.AppType type = config.getAppType();

		return new GameSlotManager.GameFilter() {

			@Override
			public Collection<GameInfo> filter(Collection<GameInfo> games) {
				List<GameInfo> filteredGames = null;

				if (type == AppConfig.AppType.GTA || type == AppConfig.AppType.SGA) {
					filteredGames = CollectionUtils.filter(games,
							new Function<Boolean, GameInfo>() {
								@Override
								public Boolean apply(GameInfo game) {
									return game.isMobile();
								}
							});
				} else if (type == AppConfig.AppType.MARKENAPP) {
					final List<Integer> whiteList = config.getMarkenAppGames();

					filteredGames = CollectionUtils.filter(games,
							new Function<Boolean, GameInfo>() {
								@Override
								public Boolean apply(GameInfo game) {
									// indexOf >= 0 is the whitelist membership test.
									return game.isMobile()
											&& whiteList.indexOf(game
													.getDefaultValue()) >= 0;
								}
							});
				}

				return filteredGames;
			}

		};
	}

	public GameSlotManager getFilterFactory() {
		return getModel().getAssetState();
	}

	public DownloadEventDispatcher getDownloadDispatcher() {
		return this.downloadDispatcher;
	}

	public static class BottomHintTypes {
		public static final int SHOW_BOTTOM_HINT = IdGenerator.nextId();
		public static final int HIDE_BOTTOM_HINT = IdGenerator.nextId();
		public static final int UPDATE_GAME_ITEM_STATES = IdGenerator.nextId();
	}

	public static class ViewStates {
		public static final int UNFINISHED_SESSION = IdGenerator.nextId();
	}

	public static class ListTypes {
		public static final int GAMES_LIST = IdGenerator.nextId();
	}

	public StateBase createView(int stateId, GameContext parent) {
		StateBase state = null;
		// Only UNFINISHED_SESSION builds a state. Every other id returns null.
		if (stateId == ViewStates.UNFINISHED_SESSION) {
			LobbyNavigator navigator = ((LobbyNavigator) getModel()
					.getScreenProvider().getComponent(LobbyNavigator.COMPONENT_KEY));
			state = new StateUnfinishedSession(stateId,
					-1002, parent, true, this, navigator
							.isMuted().getGameModel());
		}
		return state;
	}

	// Helper functions
	public GameListModel getFilterState() {
		// getFilterState and getGameList return the same model, and getFilterOptions and
		// getGameStartModel return the same details model.
		return this.modelsProvider.getListModel();
	}

	public GameStartModel getFilterOptions() {
		return this.modelsProvider.getDetailsModel();
	}

	/** The names other screens use for the list model, the start model and the list state. */
	public GameListModel getGameList() {
		return getFilterState();
	}

	public GameStartModel getGameStartModel() {
		return getFilterOptions();
	}

	public GameListState getGameListState() {
		return this.gameListView;
	}

	public UserProfile getScrollController() {
		return this.scrollController;
	}

	public ConfigProvider getFilterStore() {
		return this.filterStore;
	}

	public void postBottomHintEvent(int bottomHintEventType) {
		this.getStateMachine().dispatchEvent(
				BottomHintEvent.create(bottomHintEventType));
	}

	public void postUnfinishedSessionState(
			GameListUseCases.SessionInfo sessionInfo) {
		this.getStateMachine().pushState(ViewStates.UNFINISHED_SESSION,
				sessionInfo);
	}

	public void postItemStatesUpdate(int gameId) {
		this.getStateMachine().dispatchEvent(
				GameItemStatesEvent.create(gameId));
	}

	public UserAttributeTracker getAnalytics() {
		return this.analytics;
	}

	public void addRefreshable(Refreshable refreshable) {
		// null and duplicates are ignored, so each refreshable is refreshed at most once per
		// refresh call.
		if (refreshable != null && !refreshables.contains(refreshable)) {
			refreshables.add(refreshable);
		}
	}

	public void removeRefreshable(Refreshable refreshable) {
		refreshables.remove(refreshable);
	}

	@Override
	public void refresh() {
		// Iterates over a copy, so a refreshable may register or unregister during its own
		// refresh.
		for (Refreshable refreshable : new ArrayList<Refreshable>(refreshables)) {
			refreshable.refresh();
		}
	}

	public StringResolver getStateListener() {
		return stateListener;
	}

	public void trackEvent(String event) {
		getModel().getTracker().deleteGameFolder(event);
	}
}
