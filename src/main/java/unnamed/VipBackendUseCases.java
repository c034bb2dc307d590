/*
 * Builds asynchronous tasks that fetch VIP levels, VIP points and the player's VIP status from the
 * backend clients, and turns VIP notifications into lobby messages or state changes. Each private
 * fetch method calls a client with a listener and converts the typed response into model data. It
 * normalizes the status code and passes code, data, raw response and message to a
 * ResponseCallback, or reports -1 with a generic error when the response has another type. The
 * task classes store successful results on the navigator's timeline or models and then complete or
 * fail. updateVipNotifications uses a shared static flag so that one notification load runs at a
 * time, and processVipUpdates collapses upgrade, downgrade and warning notifications before they
 * are shown.
 */
package unnamed;

import com.ixledor.gta.app.states.StateLobby;
import com.rennonex.app.mvc.components.states.BusyComponentState;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import unnamed.ErrorCodes.ResponseCallback;

public class VipBackendUseCases {

	/**
	 * Shared by every caller of updateVipNotifications: it is set by compareAndSet there and
	 * cleared only in the loader's finalizer.
	 */
	private static AtomicBoolean notificationsUpdating = new AtomicBoolean(false);

	/**
	 * Marks the busy state for this task before starting it and clears it from the task's
	 * finalizer; with a null busy state the task is simply started.
	 */
	public static <I, O> void runBusy(final ChainableTask<I, O> task, final BusyComponentState busy) {
		if (busy != null) {
			busy.setBusyFor(task, true);
			task.setFinalizer(new Runnable() {
				@Override
				public void run() {
					busy.setBusyFor(task, false);
				}
			});
		}
		task.start();
	}

	public static VoidTask createLoadVipLevels(final LobbyNavigator app) {
		return new LoadVipLevels(app);
	}

	public static VoidTask createLoadVipPoints(final LobbyNavigator app) {
		return new LoadVipPoints(app);
	}

	/**
	 * Takes the cheaper getVipStatus path when the timeline already holds a status, and otherwise
	 * goes through vipLogin.
	 */
	public static ResultTask<VipStatus> createFetchVipStatus(final LobbyNavigator app) {
		return new FetchVipStatus(app, false);
	}

	/**
	 * forceRefresh makes process always use the vipLogin path, even when a status is cached.
	 */
	public static ResultTask<VipStatus> createFetchVipStatusFresh(final LobbyNavigator app) {
		return new FetchVipStatus(app, true);
	}

	/**
	 * Builds a tier-to-level map from bonusSettings, which is keyed by tier name; if two names
	 * resolve to the same tier, the entry visited last in HashMap order wins. A missing
	 * bonusSettings yields an empty map that is still passed on with the normalized code.
	 */
	private static void fetchVipLevels(AppMvcController mvc, final ResponseCallback<Map<RankTier, VipLevel>> callback, Lifecycle lifecycle) {
		MobileCoreService cms = mvc.getCmsClient();
		cms.getVipBenefits(new ResponseStatusListener() {
			@Override
			public void onResult(ResponseStatus response) {
				if (response instanceof BonusResponse) {
					BonusResponse bonus = (BonusResponse) response;
					Map<RankTier, VipLevel> levels = new HashMap<>();
					if (bonus.bonusSettings != null) {
						for (Map.Entry<String, BonusResponse.BonusSettings> entry : bonus.bonusSettings.entrySet()) {
							RankTier rank = RankTier.fromName(entry.getKey());
							BonusResponse.BonusSettings settings = entry.getValue();
							VipLevel level = new VipLevel((int) settings.minPoints, settings.timeBonusPercentage, settings.bonusIntervalMinutes, settings.videoBonusMaximumViews, settings.videoBonusInterval,
									settings.dailyBonusPercentage, settings.promotionExtra);
							levels.put(rank, level);
						}
					}
					// Rewrites each level's points in place as a running total over lower tiers,
					// so callers never see the raw per-tier minimums.
					VipBadges.recalculateVipTotals(levels);
					callback.onResult(ErrorCodes.normalizeStatusCode(response.getStatusCode()), levels, bonus, bonus.message);
				} else {
					callback.onResult(-1, null, response, ErrorCodes.getUnknownErrorMessage(mvc));
				}
			}
		}, lifecycle);
	}

	/**
	 * Copies pointsByTier into a new map, so a successful callback receives a non-null map even
	 * when the response carries none.
	 */
	private static void fetchVipPoints(AppMvcController mvc, final ResponseCallback<Map<String, Integer>> callback, Lifecycle lifecycle) {
		MobileCoreService cms = mvc.getCmsClient();
		cms.getVipCoinPacks(new ResponseStatusListener() {
			@Override
			public void onResult(ResponseStatus response) {
				if (response instanceof VipPointsResponse) {
					VipPointsResponse pointsResponse = (VipPointsResponse) response;
					Map<String, Integer> points = new HashMap<>();
					if (pointsResponse.pointsByTier != null) {
						points.putAll(pointsResponse.pointsByTier);
					}
					callback.onResult(ErrorCodes.normalizeStatusCode(response.getStatusCode()), points, pointsResponse, pointsResponse.message);
				} else {
					callback.onResult(-1, null, response, ErrorCodes.getUnknownErrorMessage(mvc));
				}
			}
		}, lifecycle);
	}

	/**
	 * Converts a status response into a VipStatus; the rank stays null when the response has no
	 * vipLevel, and the callback's message comes from checkValues.
	 */
	private static void fetchVipStatusMain(AppMvcController mvc, final ResponseCallback<VipStatus> callback, Lifecycle lifecycle) {
		NrgsClient nrgs = mvc.getNrgsClient();
		nrgs.getVipStatus(new ResponseStatusListener() {
			@Override
			public void onResult(ResponseStatus response) {
				if (response instanceof VipStatusResponse) {
					VipStatusResponse vipResponse = (VipStatusResponse) response;
					RankTier rank = null;
					if (vipResponse.vipLevel != null)
						rank = RankTier.fromName(vipResponse.vipLevel.toString());
					VipStatus status = new VipStatus(rank, vipResponse.pointsActive, vipResponse.expireDate, vipResponse.pointsNeeded, vipResponse.pointsCurrentLevel);
					callback.onResult(ErrorCodes.normalizeStatusCode(response.getStatusCode()), status, vipResponse, vipResponse.checkValues());
				} else {
					callback.onResult(-1, null, response, ErrorCodes.getUnknownErrorMessage(mvc));
				}
			}
		}, lifecycle);
	}

	/**
	 * Performs the same conversion as fetchVipStatusMain, but the request goes through vipLogin
	 * and expects a VipLoginResponse.
	 */
	private static void fetchVipStatusOther(AppMvcController mvc, final ResponseCallback<VipStatus> callback, Lifecycle lifecycle) {
		NrgsClient nrgs = mvc.getNrgsClient();
		nrgs.vipLogin(new ResponseStatusListener() {
			@Override
			public void onResult(ResponseStatus response) {
				if (response instanceof VipLoginResponse) {
					VipLoginResponse vipResponse = (VipLoginResponse) response;
					RankTier rank = null;
					if (vipResponse.vipLevel != null)
						rank = RankTier.fromName(vipResponse.vipLevel.toString());
					VipStatus status = new VipStatus(rank, vipResponse.pointsActive, vipResponse.expireDate, vipResponse.pointsNeeded, vipResponse.pointsCurrentLevel);
					callback.onResult(ErrorCodes.normalizeStatusCode(response.getStatusCode()), status, vipResponse, vipResponse.checkValues());
				} else {
					callback.onResult(-1, null, response, ErrorCodes.getUnknownErrorMessage(mvc));
				}
			}
		}, lifecycle);
	}

	static class FetchVipStatus extends ResultTask<VipStatus> {
		private LobbyNavigator app;
		private boolean forceRefresh;

		FetchVipStatus(final LobbyNavigator app, boolean forceRefresh) {
			this.app = app;
			this.forceRefresh = forceRefresh;
		}

		@Override
		public void process(final Object input) {
			// Example: on the first call no status is cached, so vipLogin runs; later non-forced
			// fetches find the stored status and use getVipStatus. No lifecycle is passed to
			// either request.
			boolean useTotal = !forceRefresh && app.getTimeline().getVipStatus() != null;

			if (useTotal)
				fetchVipStatusMain(app.getController(), createCallback(), null);
			else
				fetchVipStatusOther(app.getController(), createCallback(), null);
		}

		private ResponseCallback<VipStatus> createCallback() {
			return new ResponseCallback<VipStatus>() {
				@Override
				public void onResult(int responseCode, VipStatus data, Object response, String errorMessage) {
					// The code is recorded before branching, so the timeline keeps the latest
					// failure code too; only an HTTP 200 replaces the stored status.
					app.getTimeline().setLastVipStatusResponseCode(responseCode);
					if (responseCode == HttpURLConnection.HTTP_OK) {
						app.getTimeline().setVipStatus(data);
						FetchVipStatus.this.onSuccess(data);
					} else {
						FetchVipStatus.this.onFailure(response, errorMessage);
					}
				}
			};
		}
	}

	static class LoadVipLevels extends VoidTask {
		private LobbyNavigator app;

		LoadVipLevels(final LobbyNavigator app) {
			this.app = app;
		}

		@Override
		public void process(Object input) {
			fetchVipLevels(app.getController(), new ResponseCallback<Map<RankTier, VipLevel>>() {
				@Override
				public void onResult(int responseCode, Map<RankTier, VipLevel> data, Object response, String errorMessage) {
					// Compared after normalizeStatusCode, so any code that it maps to 200 counts
					// as success.
					if (responseCode == HttpURLConnection.HTTP_OK) {
						app.getModels().getVipLevelInfo().putLevels(data);
						LoadVipLevels.this.complete();
					} else {
						LoadVipLevels.this.onFailure(response, errorMessage);
					}
				}
			}, null);
		}
	}

	static class LoadVipPoints extends VoidTask {
		private LobbyNavigator app;

		LoadVipPoints(final LobbyNavigator app) {
			this.app = app;
		}

		@Override
		public void process(Object input) {
			fetchVipPoints(app.getController(), new ResponseCallback<Map<String, Integer>>() {
				@Override
				public void onResult(int responseCode, Map<String, Integer> data, Object response, String errorMessage) {
					if (responseCode == HttpURLConnection.HTTP_OK) {
						// Applies the per-tier point map to the shop's model before the task
						// completes.
						ModelMapper.applyMultipliers(data, app.getShopManager().getModel3().getModel());
						LoadVipPoints.this.complete();
					} else {
						LoadVipPoints.this.onFailure(response, errorMessage);
					}
				}
			}, null);
		}
	}

	/**
	 * Walks the notifications from last to first and registers each unregistered VIP change so
	 * that a later run skips it. An upgrade flushes the held downgrade and warning into
	 * graphics-request tasks and becomes the held upgrade. A downgrade flushes the held upgrade
	 * and warning, and later downgrades copy their new level onto the first one held. Example: for
	 * [upgrade, downgrade] the downgrade is visited first and held, then the upgrade flushes it
	 * and is the one queued.
	 */
	private static void processVipUpdates(final LobbyNavigator app, final VipNotification[] notifications) {
		AppMvcController mvc = app.getController();
        ArrayList<VoidTask> tasks = new ArrayList<VoidTask>();
        NrgsClient nrgs = mvc.getNrgsClient();

        // find and handle updates
        // iterate in reverse direction
        VipNotification vipUpgrade = null;
        VipNotification vipDowngrade = null;
        VipNotification vipWarning = null;
        for (int i = notifications.length - 1; i >= 0; i--) {
        	if (notifications[i].isVipChange() && !notifications[i].isRegistered()) {
	        	VipNotification vn = notifications[i];
	        	vn.register();
	        	if (vn.isVipUpgrade()) {
	        		addVipNotification(nrgs, tasks, vipDowngrade);
	        		addVipNotification(nrgs, tasks, vipWarning);
	        		vipDowngrade = null;
	        		vipWarning = null;
	        		vipUpgrade = vn;
	        	} else if (vn.isVipDowngrade()) {
	        		if (vipDowngrade == null)
	        			vipDowngrade = vn;
	        		else
	        			vipDowngrade.setNewVipLevel(vn.getNewVipLevel());
	        		addVipNotification(nrgs, tasks, vipUpgrade);
	        		addVipNotification(nrgs, tasks, vipWarning);
	        		vipUpgrade = null;
	        		vipWarning = null;
	        	} else if (vn.isVipWarning()) {
	        		vipWarning = vn;
	        	}

            } else if (notifications[i].isBoosterOrStamp() && !notifications[i].isRegistered()) {
        		// Booster and stamp notifications are not registered here; each starts its own
        		// graphics request right away instead of joining the batch.
        		ResultTask.unwrap(AdvantageHelper.createGraphicsRequestTask(nrgs, notifications[i].getId())).start();
        	}
        }
    	// Each branch clears the opposite one, so at most one of the upgrade and the downgrade
    	// survives the loop.
    	if (vipUpgrade != null) {
    		queueVipNotification(app, tasks, vipUpgrade);
    	} else if (vipDowngrade != null) {
    		queueVipNotification(app, tasks, vipDowngrade);
    	}
    	if (vipWarning != null) {
    		// A warning that comes with a level change goes straight into the lobby message queue;
    		// a warning on its own waits for a status reload like a level change.
    		if (vipUpgrade != null || vipDowngrade != null)
    			showVipNotification(nrgs, app.getModels().getAppState(), tasks, vipWarning);
    		else
    			queueVipNotification(app, tasks, vipWarning);
    	}

        // The flushed notifications' graphics requests run together as a single combined task.
        if (tasks.size() > 0) {
            ResultTask.allOf(tasks.toArray(new VoidTask[0])).start();
        }
	}

    /** Loads the notifications and queues the VIP ones; a call made while an update is running completes with false. */
    public static ResultTask<Boolean> updateVipNotifications(final LobbyNavigator app) {
        return new ResultTask<Boolean>() {
            @Override
            public void process(final Object input) {

            	// Only the caller that flips the flag from false to true loads notifications; any
            	// concurrent caller completes with false at once.
            	boolean fulfillNow = notificationsUpdating.compareAndSet(false, true);
            	if (fulfillNow) {

            		AdvantageHelper.createGameListLoader(app.getController().getNrgsClient(), app.getTimeline(), null)
                    .setSuccessHandler(new ValueConsumer<VipNotification[]>() {
                        @Override
                        public void accept(final VipNotification[] notifications) {
    			        	// An empty or null result skips processing, and the flag is reset only
    			        	// in the finalizer below.
    			        	if (notifications == null || notifications.length == 0)
                                return;

                            processVipUpdates(app, notifications);
                        }
                    })
                    .setFinalizer(new Runnable() {
                    	@Override
                    	public void run() {
                        	// The flag is cleared before success is reported, so code reacting to
                        	// onSuccess can start the next update.
                        	notificationsUpdating.set(false);
                            LogFacade.info("[VIPBackendUseCases] - fulfilled vip notifications update");
                            onSuccess(true);
                    	}
                    })
                    .start();

            	} else {
            		onSuccess(false);
            	}
            }
        };
	}

	/**
	 * Keeps at most one VIP notification in the lobby queue: an existing one has its graphics
	 * request fired and is removed before the new one is added. A present message with a null
	 * payload is removed without a request.
	 */
	private static void showVipNotification(final NrgsClient nrgs, final AppStateModel appState, ArrayList<VoidTask> tasks, VipNotification newNotification) {
    	final AppStateModel.MessageType messageType = AppStateModel.MessageType.VIP_NOTIFICATION;
 		final AppStateModel.MessageQueueType queueType = AppStateModel.MessageQueueType.LOBBY;
		if (appState.hasMessage(messageType, queueType)) {
			VipNotification existingNotification = (VipNotification) appState.findPayload(messageType, queueType);
			if (existingNotification != null) {
				ArrayList<VoidTask> existingTasks = new ArrayList<VoidTask>();
				addVipNotification(nrgs, existingTasks, existingNotification);
		        if (existingTasks.size() > 0) {
		            ResultTask.allOf(existingTasks.toArray(new VoidTask[0])).start();
		        }
			}
        	appState.removeMessages(messageType, queueType);
		}

		appState.addMessage(AppStateModel.MessageType.VIP_NOTIFICATION, newNotification, AppStateModel.MessageQueueType.LOBBY);
	}

	/**
	 * The status is reloaded first, and the finalizer then runs on the thread pool. In the lobby
	 * state the level-change screen opens directly; in any other state the notification is stored
	 * as a lobby message.
	 */
	private static void queueVipNotification(final LobbyNavigator app, final ArrayList<VoidTask> tasks, final VipNotification newNotification) {
		// reload vip status before notifying vip level change
		createFetchVipStatus(app).setFinalizerOn(ExecutorHolder.threadPool, new Runnable() {
			@Override
			public void run() {
				if (app.getStateMachine().getCurrentState() instanceof StateLobby)
					notifyVipLevelChange(app, newNotification);
				else
					showVipNotification(app.getController().getNrgsClient(), app.getModels().getAppState(), tasks, newNotification);
			}
		}).start();
	}

	/**
	 * Null notifications and those without an id add no task.
	 */
	private static void addVipNotification(final NrgsClient nrgs, ArrayList<VoidTask> tasks, VipNotification newNotification) {
		if (newNotification != null && newNotification.getId() != null)
			tasks.add(AdvantageHelper.createGraphicsRequestTask(nrgs, newNotification.getId()));
	}

    public static void notifyVipLevelChange(LobbyNavigator app, VipNotification pendingNotification) {
    	// Anything that is not an upgrade, warnings included, maps to the level-down state;
    	// nothing opens while the timeline holds no status.
    	int id = pendingNotification.isVipUpgrade() ? LobbyNavigator.StateKeys.VIP_LEVEL_UP : LobbyNavigator.StateKeys.VIP_LEVEL_DOWN;
    	if (app.getTimeline().getVipStatus() != null)
    		app.getController().getStateMachine2().openState(id, pendingNotification);
    }
}
