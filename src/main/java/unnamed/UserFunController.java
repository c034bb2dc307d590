/*
 * Runs the fun-user screens: it maps state ids to state objects, starts the register and update
 * flows, and wraps server calls in tasks. The three setters inject data models, server API, error
 * messages and tracker, and initialize builds the models provider. Each task sends its request
 * only when processed and then reads serverApi, errorMessages and the models. Setters and
 * initialize must therefore run before any task is processed. Every task resolves through its
 * response listener by calling onSuccess, onFailure or complete, depending on response type and
 * HTTP status.
 */
package unnamed;

import com.rennonex.app.mvc.components.nrgs_user_fun.models.NrgsUserFunModelsProvider;
import com.rennonex.app.mvc.components.nrgs_user_fun.states.StateRegisterFun;
import com.rennonex.app.mvc.components.nrgs_user_fun.states.StateUpdateEmail;
import com.rennonex.app.mvc.components.nrgs_user_fun.states.StateUpdatePassword;
import com.rennonex.app.mvc.components.nrgs_user_fun.states.StateUpdateSecurityQuestion;
import java.net.HttpURLConnection;

import java.util.List;

public class UserFunController extends ScreenController<AppMvcController>
implements LoginCallback, ValueProvider {

	public static final String AMOUNT = "amount";
	public static final String LEVEL = "level";
	public static final String GAME_ID = "gameId";
	public static final String GAME_CLIENTNAME = "gameClientName";
	public static final String FUN_MONEY_BONUS = "funMoneyBonus";

	/**
	 * Fixed page size for fetchUserFunData; fetchTransactions takes its count from the caller
	 * instead.
	 */
	private static final int MAX_TRANSACTION_ITEMS = 20;

	// component identifier
	public static final int COMPONENT_KEY = IdGenerator.nextId();

	/**
	 * Ids are taken from IdGenerator when the class loads; compare only against these constants,
	 * as createView and the view factory do.
	 */
	public static class StateIds {
		public static final int REGISTER = IdGenerator.nextId();
		public static final int UPDATEEMAIL = IdGenerator.nextId();
		public static final int UPDATEPASSWORD = IdGenerator.nextId();
		public static final int UPDATESECURITYQUESTION = IdGenerator.nextId();
	}

	/**
	 * Sub-view ids that UserFunViewFactory.createView matches to pick register page views.
	 */
	public static class RegisterViewIds {
		
		public static final int UPDATE_PROFILE = IdGenerator.nextId();
		public static final int REGISTER_PAGE_INDICATOR = IdGenerator.nextId();
		public static final int REGISTER_EMAIL = IdGenerator.nextId();
		public static final int REGISTER_USERNAME = IdGenerator.nextId();
		public static final int REGISTER_PASSWORD = IdGenerator.nextId();
		public static final int REGISTER_SECURITY_QUESTION = IdGenerator.nextId();
		public static final int REGISTER_MARKETING_CONSENT = IdGenerator.nextId();
		
	}

	public static class EventIds {
		
		public static final int REGISTER_COMPLETE = IdGenerator.nextId();
		public static final int PICK_SECURITY_QUESTION = IdGenerator.nextId();
		
	}

	/**
	 * Popup id passed to all three update states in createView.
	 */
	public static class PopupIds {
		
		public static final int CHANGE_DATA_POPUP = IdGenerator.nextId();
		
	}

	public UserFunController(AppMvcController model) {
		super(model);
	}

	@Override
	public void onLogin(final AbortableEventListener nextStateListener) {
		// The login listener is wrapped for the register state; replaceRegister uses the same
		// wrapper but replaceState instead of pushState.
		getStateMachine().pushState(StateIds.REGISTER, new StateRegisterFun.ListenerHolder(nextStateListener));
	}
	
	public void replaceRegister(AbortableEventListener l) {
		getStateMachine().replaceState(StateIds.REGISTER, new StateRegisterFun.ListenerHolder(l));
	}

	public void startUpdateEmail() {
		// Update states get null data, unlike the register state, which receives a ListenerHolder.
		getStateMachine().pushState(StateIds.UPDATEEMAIL, null);
	}

	public void startUpdatePassword() {
		getStateMachine().pushState(StateIds.UPDATEPASSWORD, null);
	}

	public void startUpdateSecurityQuestion() {
		getStateMachine().pushState(StateIds.UPDATESECURITYQUESTION, null);
	}
	

	/**
	 * Shows a picker titled with the localized string over the model's security questions; the
	 * task's result is the picker's ValuePair.
	 */
	public ResultTask<ValuePair<Integer, Object>> loadSecurityQuestionTitle() {
		// The picker is shown through this controller's state machine. getUserModel reads
		// modelsProvider, so initialize must have run.
		return ValuePicker.newBuilder()
				.setTitle(model.getStrings().getString("loc_update_security_question_title"))
				.setItems(getUserModel().getSecurityQuestions())
				.pickValue(getStateMachine());
	}

	public ResultTask<ExtendedRecord[]> fetchUserFunData(final String uid,
			final TransactionSource[] transTypes) {
		return new ResultTask<ExtendedRecord[]>() {

			@Override
			public void process(Object param) {
				serverApi.getTransactionsFun(uid, MAX_TRANSACTION_ITEMS, transTypes,
						new ResponseStatusListener() {

							@Override
							public void onResult(ResponseStatus r) {
								String errMessage = null;
								if (r instanceof FunTransactionsResponse) {
									int status = r.getStatusCode();
									FunTransactionsResponse tr = (FunTransactionsResponse) r;
									// Success needs a FunTransactionsResponse with HTTP 200 and a
									// true result from convertAndDeliver, which is skipped for
									// other statuses. The delivered value is read back from
									// registerData, not from the response.
									if (status == HttpURLConnection.HTTP_OK && PurchaseConverter.convertAndDeliver(tr, getRegisterData())) {
										onSuccess(getRegisterData().getTransactions());
										return;
									} else {
										errMessage = tr.checkValues();
									}
								}
								// The status-code lookup keyed by UserFunController.class covers
								// other response types and a null checkValues. For example, a 500
								// FunTransactionsResponse with no checkValues message fails with
								// errorMessages.getString(500, UserFunController.class).
								if (errMessage == null) {
									errMessage = errorMessages.getString(r.getStatusCode(), UserFunController.class);
								}
								onFailure(r, errMessage);
							}
						}, null);
			}
		};
	}

	public ResultTask<PurchaseHistory> fetchTransactions(final String uid, final int count, final ProductType[] prodTypes) {
		return new ResultTask<PurchaseHistory>() {

			@Override
			public void process(Object param) {
				serverApi.getTransactionsPurchases(uid, count, prodTypes, new ResponseStatusListener() {

					@Override
					public void onResult(ResponseStatus r) {
						// Three failure paths: a non-ShopResponse fails with a null message, a
						// non-200 status with checkValues, and a 200 whose conversion returns null
						// with "Unknown Error".
						if (r instanceof ShopResponse) {
							ShopResponse sr = (ShopResponse) r;
							if (sr.getStatusCode() == HttpURLConnection.HTTP_OK) {
								PurchaseHistory result = PurchaseConverter.convertPurchases(sr);
								if (result != null) onSuccess(result);
								else onFailure(r, "Unknown Error");
							} else onFailure(r, sr.checkValues());
						} else onFailure(r, null);
					}
				}, null);
			}
		};
	}

	public void setChangingData(boolean changingData){ this.changingData = changingData; }

	/**
	 * Creates the provider from the model document. provide, getModelsProvider, getUserModel and
	 * createRefreshTask all read it.
	 */
	@Override
	public void initialize(){
		modelsProvider = new NrgsUserFunModelsProvider(model.getDocument());
	}
	
	@Override
	public Object provide() {
		return getModelsProvider();
	}

	public NrgsUserFunModelsProvider getModelsProvider() {
		return modelsProvider;
	}
	
	@Override
	public int getEvents() {
		return COMPONENT_KEY;
	}

	public void setDataSources(UserProfile registerData, AppConfig profileData,
			ClaimableBonusModel sessionData, DailyBonusModel lbModel){
		this.registerData = registerData;
		this.profileData = profileData;
		this.sessionData = sessionData;
		this.userInfoStore = lbModel;
	}

	public void setApiAndMessages(NrgsClient serverApi, StringResolver errorMessages){
		this.serverApi = serverApi;
		this.errorMessages = errorMessages;
	}

	public void setParentAndPopups(BalanceFormatter parentContext, UserAttributeTracker popupManager){
		this.parentContext = parentContext;
		this.popupManager = popupManager;
	}

	public StateBase createView(int style, AppMvcController model) {
		// Styles are compared with the StateIds constants; any other style returns null. Register
		// gets -1002 as its second argument, while the update states get CHANGE_DATA_POPUP.
		if (style == StateIds.REGISTER)
			return new StateRegisterFun(style, -1002, model, false, this);
		if (style == StateIds.UPDATEEMAIL)
			return new StateUpdateEmail(style, PopupIds.CHANGE_DATA_POPUP, model, false, this);
		if (style == StateIds.UPDATEPASSWORD)
			return new StateUpdatePassword(style, PopupIds.CHANGE_DATA_POPUP, model, false, this);
		if (style == StateIds.UPDATESECURITYQUESTION)
			return new StateUpdateSecurityQuestion(style, PopupIds.CHANGE_DATA_POPUP, model, false, this);
		return null;
	}

	public UserProfile getRegisterData(){
		return registerData;
	}

	public DailyBonusModel getUserInfoStore(){
		return userInfoStore;
	}

	public ClaimableBonusModel getSessionData(){
		return sessionData;
	}

	public SecurityQuestionsModel getUserModel(){
		return modelsProvider.getUserFunModel();
	}

	public NrgsClient getServerApi(){
		return serverApi;
	}

	public StringResolver getErrorMessages(){
		return errorMessages;
	}

	public UserAttributeTracker getPopupManager(){
		return popupManager;
	}

	public VoidTask createRefreshTask() {
		return new VoidTask() {
			@Override
			public void process(Object param) {
		serverApi.getDailyBonusValues(new ResponseStatusListener() {
			@Override public void onResult(ResponseStatus baseResponse) {
					// The status code is recorded in the user info store first, even when the call
					// fails.
					int code = baseResponse.getStatusCode();
					getUserInfoStore().setLastValuesResponseCode(code);
		
					if (baseResponse instanceof BonusGambleResponse) {
						BonusGambleResponse response = (BonusGambleResponse) baseResponse;
		
						// essential info is stored in the daily bonus model
						DailyBonusModel store = modelsProvider.getInfoModel();
						// The timestamp is set for every BonusGambleResponse, whatever its status.
						// A response of another type calls neither onSuccess nor onFailure.
						store.setTimestamp(System.currentTimeMillis());
		
						// 403 is treated like 200 as carrying values. With null bonusGambleValues
						// the task still succeeds without saving anything.
						if (code == HttpURLConnection.HTTP_OK || code == HttpURLConnection.HTTP_FORBIDDEN) {
							if (response.bonusGambleValues != null) {
								int[] values = new int[response.bonusGambleValues.size()];
								for (int i = 0; i < response.bonusGambleValues.size(); i++) {
									// Each value is cast to Double and truncated, so 12.9 becomes
									// 12.
									values[i] = ((Double) response.bonusGambleValues.get(i)).intValue();
								}
		
								store.saveValues(values, response.winningIndex.intValue(), response.streakDaysCounter.intValue(),
										response.streakDaysValues, response.winningTwists.longValue());

									LobbyNavigator nav = (LobbyNavigator) getModel().getScreenProvider()
											.getComponent(LobbyNavigator.COMPONENT_KEY);
									// Nothing is queued here: the callers (startup, lobby, resume) open or queue the wheel
									// themselves when the values are due, and the wheel resets them when it closes.
								}
		
								onSuccess(null);
							} else {
								onFailure(response, response.checkValues());
							}
						} else {
							// Unlike fetchUserFunData, the fallback message is looked up with
							// LoginComponent.class as key.
							onFailure(baseResponse, errorMessages.getString(code, LoginComponent.class));
						}
					}
				}, null);
			}
		};
	}

	private BalanceFormatter parentContext;
	NrgsUserFunModelsProvider modelsProvider;
	private UserProfile registerData;
	private DailyBonusModel userInfoStore;
	NrgsClient serverApi;
	StringResolver errorMessages;
	private boolean changingData;
	private UserAttributeTracker popupManager;
	private AppConfig profileData;
	ClaimableBonusModel sessionData;

	/**
	 * Loads the bonus collectibles items of this campaign type using the server api.
	 * If refreshModel is set, the items are saved in the session data model as they are.
	 */
	public ResultTask<BonusesResponse> loadUserProfile(final CampaignMessage.CampaignType type, final boolean refreshModel, final Lifecycle lc) {
		return new ResultTask<BonusesResponse>() {
			@Override public void process(Object param) {
				serverApi.getClaimableBonusValues(type, new ResponseStatusListener() {
					@Override public void onResult(ResponseStatus baseResponse) {
						if (baseResponse instanceof BonusesResponse) {
							BonusesResponse r = (BonusesResponse) baseResponse;
							if (r.getStatusCode() == HttpURLConnection.HTTP_OK) {
								// Bonuses are saved only when refreshModel is set; the response is
								// delivered either way.
								if (refreshModel) sessionData.saveBonuses(r.bonuses);
								onSuccess(r);
							} else {
								onFailure(r,  r.checkValues());
							}
						} else onFailure(baseResponse, null);
					}
				}, lc);
			}
		};
	}

	/**
	 * Sends a request to claim one collectible item
	 * @param bonusId the id of the item to claim
	 */
	public VoidTask loadItem(final int bonusId, final Lifecycle lc) {
		return new VoidTask() {
			@Override public void process(Object param) {
				serverApi.claimBonus(bonusId, new ResponseStatusListener() {
					@Override public void onResult(ResponseStatus baseResponse) {
						if (baseResponse instanceof BalanceResponse) {
							BalanceResponse r = (BalanceResponse) baseResponse;
							// 403 completes the task like 200, so callers cannot tell the two
							// apart.
							if (r.getStatusCode() == HttpURLConnection.HTTP_OK || r.getStatusCode() == HttpURLConnection.HTTP_FORBIDDEN) complete();
							else onFailure(r, r.checkValues());
						} else onFailure(baseResponse, null);
					}
				}, lc);
			}
		};
	}

	/**
	 * Sends a request to claim all claimable items in the bonusIds list.
	 * @param bonusIds the ids of the items to collect
	 */
	public VoidTask submitItems(final List<Integer> bonusIds, final Lifecycle lc) {
		return new VoidTask() {
			@Override public void process(Object param) {
				serverApi.claimBonuses(bonusIds, new ResponseStatusListener() {
					@Override public void onResult(ResponseStatus baseResponse) {
						if (baseResponse instanceof ClaimedBonusIdsResponse) {
							ClaimedBonusIdsResponse r = (ClaimedBonusIdsResponse) baseResponse;

							// Same status rule as loadItem: 200 and 403 complete, anything else
							// fails with checkValues.
							if (r.getStatusCode() == HttpURLConnection.HTTP_OK || r.getStatusCode() == HttpURLConnection.HTTP_FORBIDDEN) complete();
							else onFailure(r, r.checkValues());
						} else onFailure(baseResponse, null);
					}
				}, lc);
			}
		};
	}

	/**
	 * Sends a request to collect the daily bonus
	 */
	public VoidTask collectDailyBonus() {
		return new VoidTask() {
			@Override public void process(Object param) {
				serverApi.collectDailyBonus(new ResponseStatusListener() {
					@Override public void onResult(ResponseStatus baseResponse) {
						if (baseResponse instanceof DailyBonusCollectResponse) {
							DailyBonusCollectResponse r = (DailyBonusCollectResponse) baseResponse;

							// Only 200 completes here; unlike the claim tasks, 403 fails.
							if (r.getStatusCode() == HttpURLConnection.HTTP_OK) {
								complete();
							} else {
								onFailure(r, r.checkValues());
							}
						} else {
							onFailure(baseResponse, null);
						}
					}
				}, null);
			}
		};
	}

}
