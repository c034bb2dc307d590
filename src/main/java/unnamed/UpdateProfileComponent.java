/*
 * Builds and keeps current a profile screen: level and XP progress, VIP rank progress, nickname,
 * email, security question, a list of personal details, and buttons to change credentials, log
 * out, upgrade a guest account or open VIP advantages. initComponents fills the fixed labels,
 * registers this component for button values and subscribes it to account-state events for the
 * enter/leave lifecycle. onActivate hides leftover messages and starts observing the UserProfile,
 * and onDeactivate stops. fetchUserState runs four remote tasks together under a busy flag and
 * then fills the details list. State-machine data changes show timed update messages, and profile
 * field changes are copied to the view on the scheduler.
 */
package unnamed;

import com.rennonex.app.mvc.components.states.BusyComponentState;

import java.util.List;
import java.util.Set;
import java.util.Vector;

public class UpdateProfileComponent extends ViewStateContainer<GameContext> implements DependencyCollector,
                                                                                      ValueListener,
                                                                                      ValueObserver,
                                                                                      ValueConsumer<String>
{
	/**
	 * Busy-operation key; the same string is used to set and to clear the flag, so the two calls
	 * in fetchUserState match.
	 */
	private static final String OPERATION_FETCH_USER_STATE = "fetch_user_state";

	// the update mail message stays visible longer than the other update messages
	private static final int UPDATE_MAIL_DELAY = 4000;
    /**
     * Delay for the password and security-question results; an email failure still waits
     * UPDATE_MAIL_DELAY, because showUpdateStatus picks the delay only from the emailUpdate flag.
     */
    private static final int UPDATE_MESSAGE_DELAY = 2000;

	/**
	 * View item ids, each taken from IdGenerator.nextId() when the class is initialised;
	 * onValueChanged compares incoming keys against the BUTTON_ ones, and the others address
	 * labels and selectors.
	 */
	public static final int LABEL_NICKNAME = IdGenerator.nextId();

	public static final int LABEL_CURRENT_EMAIL = IdGenerator.nextId();
	public static final int BUTTON_UPDATE_EMAIL = IdGenerator.nextId();

	public static final int LABEL_CURRENT_PASSWORD = IdGenerator.nextId();
	public static final int BUTTON_UPDATE_PASSWORD = IdGenerator.nextId();

	public static final int LABEL_CURRENT_SECURITY_QUESTION = IdGenerator.nextId();
	public static final int BUTTON_UPDATE_SECURITY_QUESTION = IdGenerator.nextId();

	public static final int BUTTON_LOGOUT = IdGenerator.nextId();
	public static final int BUTTON_UPGRADE_ACCOUNT = IdGenerator.nextId();

	public static final int LABEL_UPDATE_MAIL = IdGenerator.nextId();
	public static final int LABEL_UPDATE_SUCCESS = IdGenerator.nextId();
	public static final int LABEL_UPDATE_FAILURE = IdGenerator.nextId();
	public static final int LABEL_WEB_USER_INFO_TITLE = IdGenerator.nextId();
	public static final int LABEL_WEB_USER_INFO_INFO = IdGenerator.nextId();

	public static final int LABEL_PASSWORD_TITLE = IdGenerator.nextId();
	public static final int LABEL_SECURITY_QUESTION_TITLE = IdGenerator.nextId();
	public static final int LABEL_EMAIL_TITLE = IdGenerator.nextId();
	public static final int LABEL_UPGRADE_AREA_TITLE = IdGenerator.nextId();
	public static final int LABEL_UPGRADE_AREA_FREE_SPINS = IdGenerator.nextId();
	public static final int LABEL_UPGRADE_AREA_LOGIN = IdGenerator.nextId();

	public static final int LABEL_LEVEL_TITLE = IdGenerator.nextId();
	public static final int LABEL_CURRENT_LEVEL = IdGenerator.nextId();
	public static final int BUTTON_CURRENT_LEVEL = IdGenerator.nextId();

	public static final int VALUESELECTOR_XP_PROGRESS = IdGenerator.nextId();

	public static final int LABEL_VIP_TITLE = IdGenerator.nextId();
	public static final int BUTTON_VIP = IdGenerator.nextId();

	public static final int VALUESELECTOR_VIP_PROGRESS = IdGenerator.nextId();
	public static final int LABEL_VIP_LEVEL = IdGenerator.nextId();

    /**
     * Property names set on the view: the guest flag and scroll-view visibility take booleans, the
     * web user info takes a Vector of label/value pairs, and the link handler takes this
     * component.
     */
    public static final String PROPERTY_IS_GUEST_ACCOUNT = "property_is_guest_account";
    public static final String PROPERTY_WEB_USER_INFO = "property_web_user_info";
    public static final String PROPERTY_BOOSTER_ACTIVE = "property_booster_active";
    public static final String PROPERTY_LINK_HANDLER = "property_link_handler";
    public static final String PROPERTY_SCROLLVIEW_VISIBILITY = "property_scrollview_visibility";

    /**
     * Localisation keys, resolved through getString before display.
     */
    private static final String LABEL_LEVEL_TITLE_TEXT = "loc_update_profile_level";
    private static final String LABEL_UPDATE_MAIL_TEXT = "loc_mail_confirmation";
    private static final String LABEL_UPDATE_SUCCESS_TEXT = "loc_update_profile_update_success";
    private static final String LABEL_UPDATE_FAILURE_TEXT = "loc_update_profile_update_failure";
    private static final String LABEL_WEB_USER_INFO_TITLE_TEXT = "loc_update_profile_personal_title";
    private static final String LABEL_WEB_USER_INFO_INFO_TEXT = "loc_update_profile_personal_info";
    private static final String LABEL_PASSWORD_TEXT = "loc_password";
    private static final String LABEL_SECURITY_QUESTION_TEXT = "loc_security_question";
    private static final String LABEL_EMAIL_TEXT = "loc_email";
    private static final String LABEL_UPGRADE_AREA_TITLE_TEXT = "loc_register_mail_guest_title";
    private static final String LABEL_UPGRADE_AREA_LOGIN_TEXT_GOT_ACCOUNT = "loc_upgrade_settings_got_account";
    private static final String LABEL_UPGRADE_AREA_LOGIN_TEXT_LOGIN_HERE = "loc_upgrade_settings_login";
    /**
     * Link id written into the rich-text markup of the login line; accept compares the string it
     * receives with this value.
     */
    private static final String LABEL_UPGRADE_AREA_LOGIN_LINK_ID = "loginHere";
    private static final String LABEL_VIP_TITLE_TEXT = "loc_update_profile_vip";
    private static final String BUTTON_UPGRADE_ACCOUNT_TEXT = "loc_upgrade_settings_upgrade_free";
    private static final String BUTTON_LOGOUT_TEXT = "loc_update_profile_button_logout";

	private final UserFunController accountController;
	private final LobbyNavigator navigator;
	/**
	 * Taken once from accountController.getRegisterData() in the constructor; every refresh,
	 * observer registration and submit request uses this same instance.
	 */
	private final UserProfile user;

	/**
	 * Localisation keys for the rows that fillProfileInfo builds.
	 */
	private static final String PROFILE_FIRSTNAME_TEXT = "loc_profile_firstname";
	private static final String PROFILE_LASTNAME_TEXT = "loc_profile_lastname";
	private static final String PROFILE_GENDER_TEXT = "loc_profile_gender";
	private static final String PROFILE_GENDER_MALE_TEXT = "loc_profile_gender_male";
	private static final String PROFILE_GENDER_FEMALE_TEXT = "loc_profile_gender_female";
	private static final String PROFILE_BIRTHDAY_TEXT = "loc_register_birthdate";
	private static final String PROFILE_COUNTRY_TEXT = "loc_profile_country";
	private static final String PROFILE_ZIPCODE_TEXT = "loc_profile_zipcode";
	private static final String PROFILE_CITY_TEXT = "loc_profile_city";
	private static final String PROFILE_STREET_TEXT = "loc_profile_street";
	private static final String PROFILE_PHONEPREFIX_TEXT = "loc_profile_phoneprefix";
	private static final String PROFILE_PHONENUMBER_TEXT = "loc_profile_phonenumber";
	private static final String PROFILE_ACCOUNT_DATE_TEXT = "loc_account_created";
    /**
     * Set through setListener; fetchUserState calls it without a null check, so setListener must
     * run before fetchUserState, while onDataChanged checks it first.
     */
    private GdprConsentController listener;

    public UpdateProfileComponent(StateBase parent, int id, UserFunController accountController, LobbyNavigator navigator)
	{
		super(parent, id);
		this.accountController = accountController;
		this.navigator = navigator;
		this.user = accountController.getRegisterData();
	}

	@Override
	public void initComponents()
	{
		super.initComponents();

		getView().setText(LABEL_LEVEL_TITLE, getString(LABEL_LEVEL_TITLE_TEXT));
		// Shows the level known at construction; refreshLevel replaces it once the submit request
		// in onDataChanged succeeds.
		getView().setText(LABEL_CURRENT_LEVEL, String.valueOf(user.getLevel()));
		getView().setButton(BUTTON_CURRENT_LEVEL, "", "hint:level");
		getView().showSelector(VALUESELECTOR_XP_PROGRESS);
		// A 0 to 100 range with step 1, matching the percent value that refreshLevel later writes.
		getView().getSelector().setRange(VALUESELECTOR_XP_PROGRESS, 0, 100, 1);

		getView().setText(LABEL_VIP_TITLE, getString(LABEL_VIP_TITLE_TEXT));
		getView().setButton(BUTTON_VIP, "", "hint:vip level");

		// No range is set here; refreshVipLevel sets it from the VIP status when one exists.
		getView().showSelector(VALUESELECTOR_VIP_PROGRESS);

		getView().setText(LABEL_VIP_LEVEL, "");

		// Empty placeholders; collectDependencies and onDataChanged fill them when the profile
		// reports changes.
		getView().setText(LABEL_NICKNAME, "");
		getView().setText(LABEL_CURRENT_EMAIL, "");
		getView().setButton(BUTTON_UPDATE_EMAIL, "", "hint:update email");
		// The password is never read from the profile; a fixed mask is shown instead.
		getView().setText(LABEL_CURRENT_PASSWORD, "**********");
		getView().setButton(BUTTON_UPDATE_PASSWORD, "", "hint:update password");
		getView().setText(LABEL_CURRENT_SECURITY_QUESTION, "");
		getView().setButton(BUTTON_UPDATE_SECURITY_QUESTION, "", "hint:update question");

		getView().setButton(BUTTON_LOGOUT, getString(BUTTON_LOGOUT_TEXT).toUpperCase(), "hint:logout");
		getView().setButton(BUTTON_UPGRADE_ACCOUNT, getString(BUTTON_UPGRADE_ACCOUNT_TEXT).toUpperCase(), "hint:upgrade");

		getView().setText(LABEL_UPDATE_MAIL, getString(LABEL_UPDATE_MAIL_TEXT));
		getView().setText(LABEL_UPDATE_SUCCESS, getString(LABEL_UPDATE_SUCCESS_TEXT));
		getView().setText(LABEL_UPDATE_FAILURE, getString(LABEL_UPDATE_FAILURE_TEXT));
		getView().setText(LABEL_WEB_USER_INFO_TITLE, getString(LABEL_WEB_USER_INFO_TITLE_TEXT));
		getView().setText(LABEL_WEB_USER_INFO_INFO, getString(LABEL_WEB_USER_INFO_INFO_TEXT));

		getView().setText(LABEL_PASSWORD_TITLE, getString(LABEL_PASSWORD_TEXT));
		getView().setText(LABEL_SECURITY_QUESTION_TITLE, getString(LABEL_SECURITY_QUESTION_TEXT));
		getView().setText(LABEL_EMAIL_TITLE, getString(LABEL_EMAIL_TEXT));
		getView().setRichText(LABEL_UPGRADE_AREA_TITLE, getString(LABEL_UPGRADE_AREA_TITLE_TEXT));

		//free spin text
        GameListModel gameListModel = ((GameListComponent) getContext().getComponentProvider().getComponent(GameListComponent.COMPONENT_KEY)).getFilterState();
        getView().setRichText(LABEL_UPGRADE_AREA_FREE_SPINS, AdvantageHelper.getFreeSpinText(getContext().getTimeline(), getContext().getUserSettings().getAppType(), gameListModel));

        // Builds, for example, "<got-account text> <link=loginHere><b><login text></b></link>";
        // tapping the link sends "loginHere" to accept through the handler set in onActivate.
        String freeSpinsLoginText = getString(LABEL_UPGRADE_AREA_LOGIN_TEXT_GOT_ACCOUNT) + " <link=" + LABEL_UPGRADE_AREA_LOGIN_LINK_ID + "><b>" + getString(LABEL_UPGRADE_AREA_LOGIN_TEXT_LOGIN_HERE) + "</b></link>";
        getView().setRichText(LABEL_UPGRADE_AREA_LOGIN, freeSpinsLoginText);

		// Button presses arrive in onValueChanged through this registration.
		getViewBase().addValueListener(this);

		// The subscription follows the enter/leave lifecycle, and account-state events arrive in
		// onChanged.
		DispatcherFactory.createLifecycleDispatcher(this, DispatcherFactory.LifecycleEvent.EnterLeave)
		                 .addSubscription(new ObservableSubscription<>(getContext().getAccountState().getEvents(), this));
	}

    /**
     * Called from the fetch finalizer, so the view changes are posted through the scheduler rather
     * than applied directly. Logout shows only for a non-guest user while the GAME state is
     * inactive, and the scroll view, hidden in onActivate, becomes visible only here.
     */
    private void updateGuestState()
    {
	    getContext().getScheduler().post(new Runnable()
		{
			@Override
			public void run()
			{
				getView().setProperty(PROPERTY_IS_GUEST_ACCOUNT, user.isGuestUser());
				getViewBase().setVisible(BUTTON_LOGOUT, !user.isGuestUser() && !getContext().getStateMachine2().isStateActive(LobbyNavigator.StateKeys.GAME));
				getView().setProperty(PROPERTY_SCROLLVIEW_VISIBILITY, true);
			}
		});
    }

	/**
	 * Marks the component busy, then runs consent submission, profile fetch, user-state save and
	 * sync, and profile sync together; the save call's flag is true only when the GAME state is
	 * not active.
	 */
	public void fetchUserState()
	{
		setBusy(OPERATION_FETCH_USER_STATE, true);
		ResultTask.allOf(listener.buildSubmitChain(),
		                 AccountLoginHelper.fetchProfile(accountController),
		                 AccountLoginHelper.saveUserStateAndSync(getContext().getNrgsClient(), user, !getContext().getStateMachine2().isStateActive(LobbyNavigator.StateKeys.GAME)),
		                 AccountLoginHelper.syncProfile(accountController))
				  .setErrorHandler(new ValueCallback() {
					  // Resolves an error text in stages: if none was given, the result's own
					  // checkValues is asked; if still none and the result is a ResponseStatus,
					  // its status code is looked up; otherwise a fixed message id is used.
					  @Override
					  public void onValue(Object result, String error) {
						  //get more fine-grained error
						  if (error == null) {
							  if (result instanceof PlayerProfile)
								error = ((PlayerProfile) result).checkValues();
							  else if (result instanceof UserStateResponse)
								error = ((UserStateResponse) result).checkValues();
							  else if (result instanceof ProfileSyncResponse)
								  error = ((ProfileSyncResponse) result).checkValues();
							  else if (result instanceof ConsentResponse)
								  error = ((ConsentResponse) result).checkValues();
							  else if (result instanceof NewsletterSettingsResponse)
								  error = ((NewsletterSettingsResponse) result).checkValues();
						  }
						  if (error == null && result instanceof ResponseStatus) {
							  error = getContext().getPrimaryRequests().getString(((ResponseStatus) result).getStatusCode(), UpdateProfileComponent.class);
						  }

						  final String message = error == null ? getContext().getPrimaryRequests().getString(2000, UpdateProfileComponent.class) : error;

						  // A title is shown only when the result carries a status code; any other
						  // result gets an empty title.
						  String title =
							  result instanceof ResponseStatus ? getContext().getPrimaryRequests().getString(((ResponseStatus) result).getStatusCode()) : "";

						  // Once the dialog is dismissed, the state machine pops back to one of
						  // the listed categories.
						  ErrorDialogs.showError(title, message, getContext().getTimeline(), new Runnable() {
							  @Override
							  public void run() {
								  getContext().getStateMachine2().popStateToAnyCategory(new int[] { -1003, -1001 }, 1212, null);
							  }
						  });
					  }
				  })
				  .setSuccessHandlerOn(ExecutorHolder.customExecutor, new ValueConsumer<Object[]>() {
					  // Runs on the custom executor; consent state is synced before the details
					  // list is rebuilt from the freshly fetched profile.
					  @Override
					  public void accept(Object[] valueArray) {
						  listener.syncConsentState();
						  fillProfileInfo();
					  }
				  })
				  .setFinalizer(new Runnable() {
					  // Runs after success or error, so the busy flag is always cleared and the
					  // guest state is refreshed even when the fetch fails.
					  @Override
					  public void run() {
						  updateGuestState();
						  setBusy(OPERATION_FETCH_USER_STATE, false);
					  }
				  }).start();
	}

    @Override
    public void onActivate(int stateKey, Object data) {
        super.onActivate(stateKey, data);

    	ItemPublisher itemPublisher = getViewContainer();

		// Hides messages left from an earlier visit, whose hide timers may not have fired yet.
		itemPublisher.setItemVisible(LABEL_UPDATE_MAIL, false);
		itemPublisher.setItemVisible(LABEL_UPDATE_SUCCESS, false);
		itemPublisher.setItemVisible(LABEL_UPDATE_FAILURE, false);
		getView().setProperty(PROPERTY_SCROLLVIEW_VISIBILITY, false);

		ObservableSource viewBase = getViewBase();
		// Re-enables logout, which a press disables, but keeps it hidden until updateGuestState
		// decides whether it applies.
		viewBase.setEnabled(BUTTON_LOGOUT, true);
		viewBase.setVisible(BUTTON_LOGOUT, false);

		getView().setProperty(PROPERTY_LINK_HANDLER, this);

		// Paired with removeObserver in onDeactivate so profile changes reach collectDependencies
		// only while this state is active.
		user.addObserver(this, null);
	}

	@Override
	public void onDataChanged(int key, Object data)
	{
		super.onDataChanged(key, data);

		// A successful email update shows the mail-confirmation text, while password and
		// security-question results use the generic success text; non-Boolean data is ignored.
		if (key == UserFunController.StateIds.UPDATEEMAIL)
		{
			if (data instanceof Boolean)
			{
				showUpdateStatus((Boolean) data, true);
			}
		}
		else if (key == UserFunController.StateIds.UPDATEPASSWORD)
		{
			if (data instanceof Boolean)
			{
				showUpdateStatus((Boolean) data, false);
			}
		}
		else if (key == UserFunController.StateIds.UPDATESECURITYQUESTION)
		{
			if (data instanceof Boolean)
			{
				showUpdateStatus((Boolean) data, false);
			}
		}
		else if (key == LobbyNavigator.StateKeys.POLICY_UPDATE || key == LobbyNavigator.StateKeys.POLICY_UPDATE_MODAL)
		{
			if (listener != null)
			{
				listener.syncConsentState();
			}
		}
		// Runs for every key, not just the update keys, so the nickname is republished on each
		// data change.
		getViewContainer().publish(LABEL_NICKNAME, user.getNickname());

	    // Submits the profile on the thread pool; the level and XP bar refresh only after that
	    // submission succeeds, and a failure leaves them unchanged.
	    ResultTask.onExecutor(ExecutorHolder.threadPool, EurRequestFactory.newSubmitRequest(getContext().getNrgsClient(), user))
				  .setSuccessHandler(new ValueConsumer<Object>() {
					  @Override
					  public void accept(Object value) {
						  refreshLevel();
					  }
				  }).start();

      // Runs at once, without waiting for the submit request.
      refreshVipLevel();
	}

	private void refreshLevel()
	{
		getViewContainer().publish(LABEL_CURRENT_LEVEL, String.valueOf(user.getLevel()));
		getViewHost().setValue(VALUESELECTOR_XP_PROGRESS, user.getLevelProgressPercent());
	}

	/**
	 * With no VIP status the selector and label keep their previous values. Example: level 1200,
	 * bonus amount 200, points to next 300 gives a range of 1000 to 1500 with the value at 1200.
	 * The selector is disabled for the BLACK rank.
	 */
	private void refreshVipLevel()
	{
		VipStatus vipStatus = user.getVipStatus();

		if (vipStatus != null)
		{
			RankTier vipRank = vipStatus.getRank();
			getViewContainer().publish(LABEL_VIP_LEVEL, VipBadges.getVipLabel(vipRank));

      int rangeLowerLevel = vipStatus.getLevel() - vipStatus.getBonusAmount();
      int rangeUpperLevel = vipStatus.getLevel() + vipStatus.getPointsToNext();

      getViewHost().setRange(VALUESELECTOR_VIP_PROGRESS, rangeLowerLevel, rangeUpperLevel, 1);
      getViewHost().setValue(VALUESELECTOR_VIP_PROGRESS, vipStatus.getLevel());
      getViewHost().setEnabled(VALUESELECTOR_VIP_PROGRESS, vipStatus.getRank() !=  RankTier.BLACK);
		}
	}

	@Override
	public void onDeactivate(int stateKey) {
		super.onDeactivate(stateKey);
		user.removeObserver(this, null);
	}

	/**
	 * Dispatches button presses by id; keys that match no button are ignored.
	 */
	@Override
	public void onValueChanged(int key)
	{
		if (key == BUTTON_LOGOUT)
		{
			// Disabled so repeated presses do nothing until onActivate enables it again.
			getViewBase().setEnabled(BUTTON_LOGOUT, false);
			AdvantageHelper.resetUserAfterSwitch(getContext());
		}
		else if (key == BUTTON_UPGRADE_ACCOUNT)
		{
			// Upgrading is offered only to guests; for a registered user the press does nothing.
			if (user.isGuestUser())
			{
				accountController.replaceRegister(null);
			}
		}
		else if (key == BUTTON_UPDATE_EMAIL)
		{
			accountController.startUpdateEmail();
		}
		else if (key == BUTTON_UPDATE_PASSWORD)
		{
			accountController.startUpdatePassword();
		}
		else if (key == BUTTON_UPDATE_SECURITY_QUESTION)
		{
			accountController.startUpdateSecurityQuestion();
		}
		else if (key == BUTTON_CURRENT_LEVEL)
		{
      navigator.isConnected();
		}
		else if (key == BUTTON_VIP)
		{
			// Opens the VIP advantages state with no data.
			getState().getViewFactory().openState(LobbyNavigator.StateKeys.VIP_ADVANTAGES, null);
		}
	}

	/**
	 * Only UserProfile models are handled, and values are read from the reported model rather than
	 * the cached field. Updates are posted to the scheduler, and only the nickname, email and
	 * security question fields are mirrored; other changed field names are ignored.
	 */
	@Override
	public void collectDependencies(final DataModel dm, final Set<String> changedFields)
	{
		if (dm instanceof UserProfile)
		{
			final UserProfile updatedUser = (UserProfile) dm;

			getContext().getScheduler().post(new Runnable()
			{
				@Override
				public void run()
				{
					if (changedFields.contains("nickname"))
					{
						getViewContainer().publish(LABEL_NICKNAME, updatedUser.getNickname());
					}
					if (changedFields.contains("email"))
					{
						getViewContainer().publish(LABEL_CURRENT_EMAIL, updatedUser.getEmail());
					}
					if (changedFields.contains("securityQuestion"))
					{
						getViewContainer().publish(LABEL_CURRENT_SECURITY_QUESTION, updatedUser.getSecurityQuestion());
					}
				}
			});
		}
	}

	public void setListener(GdprConsentController listener)
	{
		this.listener = listener;
	}

	/**
	 * Builds the details list in fixed order and skips every null value. Gender is three-way: null
	 * adds no row, true maps to the male text and false to the female text.
	 */
	private void fillProfileInfo()
	{
		Vector<ValuePair<String, String>> userWebInfo = new Vector<>();

		addInfoRow(userWebInfo, getString(PROFILE_FIRSTNAME_TEXT), user.getFirstName());
		addInfoRow(userWebInfo, getString(PROFILE_LASTNAME_TEXT), user.getLastName());
		addInfoRow(userWebInfo, getString(PROFILE_GENDER_TEXT),
		           user.getMale() == null
		           ? null
		           : getString(user.getMale() ? PROFILE_GENDER_MALE_TEXT : PROFILE_GENDER_FEMALE_TEXT));
		addInfoRow(userWebInfo, getString(PROFILE_BIRTHDAY_TEXT),
		           user.getBirthday() == null ? null : DateUtils.formatMedium(user.getBirthday()));
		addInfoRow(userWebInfo, getString(PROFILE_COUNTRY_TEXT), user.getCountryName());
		addInfoRow(userWebInfo, getString(PROFILE_ZIPCODE_TEXT), user.getZipCode());
		addInfoRow(userWebInfo, getString(PROFILE_CITY_TEXT), user.getCity());
		addInfoRow(userWebInfo, getString(PROFILE_STREET_TEXT), user.getStreet());
		addInfoRow(userWebInfo, getString(PROFILE_PHONEPREFIX_TEXT),
		           user.getPhonePrefix() != null ? String.valueOf(user.getPhonePrefix()) : null);
		addInfoRow(userWebInfo, getString(PROFILE_PHONENUMBER_TEXT), user.getPhoneNumber());

		// The colon is stripped from the label because addInfoRow appends one; a label "Created:"
		// becomes "Created", then "Created:" again.
		addInfoRow(userWebInfo, getString(PROFILE_ACCOUNT_DATE_TEXT).replace(":", ""),
		           DateUtils.formatMedium(user.getRegistrationDate()));

		getView().setProperty(PROPERTY_WEB_USER_INFO, userWebInfo);
	}

	/**
	 * A row is added only for a non-null value, and the label is suffixed with ":".
	 */
	private void addInfoRow(List<ValuePair<String, String>> webUserInfo, String desc, String info)
	{
		if (info != null)
		{
			webUserInfo.add(new ValuePair<String, String>(desc + ":", info));
		}
	}

	/**
	 * Exactly one message is shown: success with email gives the mail text, success otherwise
	 * gives the success text, and failure gives the failure text. All three are hidden again after
	 * the chosen delay.
	 */
	private void showUpdateStatus(boolean success, final boolean emailUpdate)
	{
		final ItemPublisher itemPublisher = getViewContainer();

		itemPublisher.setItemVisible(LABEL_UPDATE_MAIL, success && emailUpdate);
		itemPublisher.setItemVisible(LABEL_UPDATE_SUCCESS, success && !emailUpdate);
		itemPublisher.setItemVisible(LABEL_UPDATE_FAILURE, !success);

		getState().getViewFactory()
		                .getContext()
		                .getInput()
		                .schedule(this, new Runnable()
		                {
			                @Override
			                public void run()
			                {
				                itemPublisher.setItemVisible(LABEL_UPDATE_MAIL, false);
				                itemPublisher.setItemVisible(LABEL_UPDATE_SUCCESS, false);
				                itemPublisher.setItemVisible(LABEL_UPDATE_FAILURE, false);
			                }
		                }, emailUpdate ? UPDATE_MAIL_DELAY : UPDATE_MESSAGE_DELAY);
	}

	/**
	 * Does nothing when the state context does not support busy tracking.
	 */
	private void setBusy(String operation, boolean busy)
	{
		if (stateContext instanceof BusyComponentState)
		{
			((BusyComponentState) stateContext).setBusyFor(operation, busy);
		}
	}

    /**
     * Every event delivered here must be a BoosterManager.Event, or the cast throws.
     */
    @Override
    public void onChanged(Object eventObj) {
        BoosterManager.Event event = (BoosterManager.Event) eventObj;
        onBoosterEvent(event);
    }

	/**
	 * Only XP boosters affect the flag. A snapshot event containing an XP booster sets it to true,
	 * but a snapshot without one leaves it unchanged; an added XP booster sets it to true and an
	 * expired one sets it to false.
	 */
	public void onBoosterEvent(BoosterManager.Event event)
	{
		if (event instanceof BoosterManager.BoostersEvent) {
			if (((BoosterManager.BoostersEvent) event).boostersByType.containsKey(Booster.BoosterType.Xp)) {
				getView().setProperty(PROPERTY_BOOSTER_ACTIVE, true);
			}
		} else if (event instanceof BoosterManager.AddedEvent
				&& ((BoosterManager.AddedEvent) event).booster.getType() == Booster.BoosterType.Xp) {
			getView().setProperty(PROPERTY_BOOSTER_ACTIVE, true);
		} else if (event instanceof BoosterManager.ExpiredEvent
				&& ((BoosterManager.ExpiredEvent) event).booster.getType() == Booster.BoosterType.Xp) {
			getView().setProperty(PROPERTY_BOOSTER_ACTIVE, false);
		}
	}

	/**
	 * Only the login-link id triggers a silent login, whose result callbacks do nothing; any other
	 * link string is ignored.
	 */
	@Override
	public void accept(String val) {
			if (val.equals(LABEL_UPGRADE_AREA_LOGIN_LINK_ID))
			{
				((LoginComponent) getContext().getComponentProvider().getComponent(LoginComponent.COMPONENT_KEY)).loginSilently(new AbortableEventListener() {
					@Override
					public void onError(int updateType, int status, String error) {
					}
					@Override
					public void onComplete(int updateType, Object state) {
					}
				});
			}
	}
}
