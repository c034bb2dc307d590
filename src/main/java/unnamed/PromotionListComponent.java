/*
 * Shows the available promotions as a banner list. It reloads on transition-in and whenever the
 * observed PromotionsModel reports a promotions change, and it auto-scrolls back and forth while
 * it holds more than one entry. listLock guards the list, its count and the scroll direction,
 * which the timer callback, reload and selection all touch. Leaving cancels the timer and any
 * scheduled requests started on enter. A tap is tracked and then passed to
 * PromotionComponent.runPromotionAction.
 */
package unnamed;

import java.util.List;
import java.util.Set;

public class PromotionListComponent extends ComponentWidget<PromotionComponent, AppMvcController> implements SelectionCallback, DependencyCollector {

	public static final String PROPERTY_RESET_SLIDE_STATE = "propertyResetSlideState",
	PROPERTY_CONNECT_TO_GAME_LIST = "propertyConnectToGameList";
	
	public static final int LIST_PROMOTIONS = IdGenerator.nextId();

	private List<PromotionModel> promotions;
	private final Object listLock = new Object();
	private int promotionCount;
	private List<Cancelable> loadRequests;
	private Cancelable pollingTimer;
	private int scrollStep = 1;

	public PromotionListComponent(StateBase<AppMvcController> state, int classCtrl, PromotionComponent component) {
		super(state, classCtrl, component);
	}

	@Override
	public void initialize() {
		super.initialize();
		view.setFlagWithLabel(LIST_PROMOTIONS, false, "Promotions list");
		getListController().setSelectionListener(LIST_PROMOTIONS, this);
		DispatcherFactory.createLifecycleDispatcher(this, DispatcherFactory.LifecycleEvent.EnterLeave)
				.addListener(new ObserverAttachment(getComponent().getPromotionModels().getPromotionModel(), this, "promotions"));
	}
	
	@Override
	public void onEnter(int id, Object property) {
		super.onEnter(id, property);

		AdvantageHelper.createScheduledTasks(this, getContext().getInput(), getComponent()).setSuccessHandler(new ValueConsumer<List<Cancelable>>() {
			@Override
			public void accept(List<Cancelable> requests) {
				if (requests != null)
					loadRequests = requests;
			}
		}).start();
	}

	@Override
	public void onInTransitionComplete(int id, Object property) {
		super.onInTransitionComplete(id, property);
		reloadPromotions();
		
	}

	// Scrolls the banner list back and forth every five seconds.
	private void startPolling(final int count) {
		// Does nothing while a timer already runs. A later reload with more promotions keeps the
		// first timer, which reads promotionCount afresh on each tick.
		if (pollingTimer != null || count <= 1)
			return;

		pollingTimer = Scheduler.schedulePeriodic(getContext().getInput(), new Scheduler.RepeatCallback() {
			@Override
			public boolean call() {
				synchronized (listLock) {
					if(promotionCount<=1) return true;
					try {
						// Worked example with three promotions and step 1: from index 0 the target
						// is 1. From 1 it is 2, and since 2 % 2 is 0 the step flips to -1. Then
						// come 1 and 0, and 0 % 2 flips the step back. The target is always
						// clamped to 0..count-1.
						int firstIndex = getListController().getFirstIndex(LIST_PROMOTIONS) + scrollStep;

						int to = Math.min(promotionCount - 1, Math.max(firstIndex, 0));
						if (to % (promotionCount - 1) == 0)
							scrollStep = scrollStep * -1;
						getListController().setRange(
								PromotionListComponent.LIST_PROMOTIONS, to);
					} catch (IllegalAccessError | IllegalArgumentException e) {
						e.printStackTrace();
					}
					return true;
				}
			}
		}, new long[] { 5000 });
	}
	
	@Override
	public void onLeave(int id) {
		super.onLeave(id);

		if(pollingTimer!=null){
			pollingTimer.cancel();
			pollingTimer = null;
		}

		if(loadRequests!=null){
			for (Cancelable c : loadRequests) {
				c.cancel();
			}
			loadRequests.clear();
			loadRequests = null;
		}
	}

	private void reloadPromotions() {
		synchronized (listLock) {
			promotions = getComponent().getPromotionModels().getPromotionModel().getAvailablePromotions();
			promotionCount = promotions.size();
			ArrayDataSource dataSource = ArrayDataSource.fromCollection(promotions);
			getListController().setDataSource(LIST_PROMOTIONS, dataSource);
			startPolling(dataSource.size());
		}
	}

	@Override
	public void onSelectionChanged(int id, int[] data) {
		if (id != LIST_PROMOTIONS || data.length != 1)
			return;

		final PromotionModel promotionModel;
		synchronized (listLock) {
			// A negative index is clamped to 0, and an index past the list end is ignored. The
			// action itself runs outside the lock.
			int index = Math.max(0, data[0]);
			if (promotions!=null && index < promotions.size()) {
				promotionModel = promotions.get(index);
			} else {
				promotionModel = null;
			}
		}
		if (promotionModel != null) {
			getComponent().getServices().sendEvent(TrackingEvent.Events.bannerPromotion(promotionModel.getPromotionId()));
			getComponent()
					.runPromotionAction(promotionModel);
		}
	}

	@Override
	public void collectDependencies(DataModel target, Set<String> changes) {
		// A new last played game asks the view to reset its slide state.
		if (target instanceof UserModel && changes.contains("lastPlayedGameId"))
			getView().putOption(PROPERTY_RESET_SLIDE_STATE, Boolean.valueOf(true));

		if (target instanceof PromotionsModel && changes.contains("promotions"))
			reloadPromotions();

	}
	
	@Override
	public void onPostCreateView(int id, Object data) {
		super.onPostCreateView(id, data);
		StateBase state = getState();
		// When the games list node and its item exist, the item's root widget is passed to this
		// view as an option.
		ViewStateContainer container = state != null ? state.getScreen().findStateNode(GameListComponent.ListTypes.GAMES_LIST) : null;
		ControllerFacade view = container != null ? container.getView() : null;
		if (view instanceof ItemHolder) {
			ScreenComponent gameList = ((ItemHolder)view).getItem();
			if (gameList != null) {
				Widget w = gameList.getRootWidget();
				getView().putOption(PROPERTY_CONNECT_TO_GAME_LIST, w);
			}
		}
	}
}
