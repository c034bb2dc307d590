/*
 * Runs the nickname step of registration. The nickname is checked locally by a rule and then by
 * the server for availability. Pressing next marks the step as submitted and validates the field;
 * only a valid nickname triggers the server call. An available nickname is tracked, and the
 * Username step event is handed to the context input's post. A taken nickname opens a picker of
 * server suggestions, and the chosen suggestion is written into the field. A non-200 status shows
 * an error dialog.
 */
package unnamed;

import com.rennonex.app.core.network.NetworkCallContext;
import com.rennonex.app.mvc.components.nrgs_user_fun.states.StateRegisterFun;
import com.rennonex.app.mvc.components.states.BusyComponentState;
import java.net.HttpURLConnection;

public class UsernameRegisterComponent extends ComponentWidget<UserFunController, AppMvcController> implements ValueListener, TextChangeListener {

	public static final String LABEL_USERNAME_NICK_TEXT = "loc_register_username_nick";
	public static final int LABEL_USERNAME_NICK = IdGenerator.nextId();
	public static final int INPUTFIELD_USERNAME = IdGenerator.nextId();
	public static final int BUTTON_NEXT = IdGenerator.nextId();
	public static final int LABEL_BENEFIT_FREESPINS = IdGenerator.nextId();

	private ValidationStore usernameValidator;
	private boolean submitted;

	public UsernameRegisterComponent(StateBase parent, int id, UserFunController controller) {
		super(parent, id, controller);
	}

	@Override
	public void initComponent() {
		super.initComponent();

		ControllerFacade view = getView();
		
		view.setPageTitle(LABEL_USERNAME_NICK, this.getString(LABEL_USERNAME_NICK_TEXT));
		
		GameListModel filterState = ((GameListComponent) this.getChildAt(GameListComponent.COMPONENT_KEY)).getFilterState();
		view.setItemName(LABEL_BENEFIT_FREESPINS, AdvantageHelper.getFreeSpinText(getContext().getTextSource(), getContext().getUserSettings().getSettingsState(), filterState));
		view.setLabel(INPUTFIELD_USERNAME, null);
		view.logMessage(BUTTON_NEXT, this.getString("loc_register_next").toUpperCase(), "next");
		
		FieldProvider fields = getFields();
		fields.addListener(this);
		// One rule covers the field and carries two messages, one for length and one for
		// characters.
		usernameValidator = new ValidationStore();
		//username validation stuff
		usernameValidator.addRule(INPUTFIELD_USERNAME,  new UsernameRule(INPUTFIELD_USERNAME, fields, 
				new InputPatternValidator(), 
				this.getString("loc_error_username_length"), 
				this.getString("loc_error_username_char")));

		if (view instanceof ValidationListener) {
			usernameValidator.addListener((ValidationListener)view);
		}
		
		getNavigator().addListener(this);
	}

	@Override
	public void onValueChanged(int id) {
		if (id == BUTTON_NEXT) {
			submitted = true;
			usernameValidator.validate(INPUTFIELD_USERNAME);
			// The dismiss helper is called whether or not the nickname passes the local rule.
			DismissHelper.dismissIfPossible(getView());
			// An invalid nickname never reaches the server; only the rule's error is reported.
			if (usernameValidator.isValid(INPUTFIELD_USERNAME)) {
				checkUsername();
			}
		}
	}

	private void checkUsername() {
		String nickname = getFields().getValue(INPUTFIELD_USERNAME);
		StateBase state = getState();
		
		this.getComponent().getServerApi().checkNicknameAvailable(nickname, 
				8, new ResponseStatusListener(){

					@Override
					public void onResult(ResponseStatus result) {
						if (result.getStatusCode() == NetworkCallContext.CONNECTION_ERROR) {
							showError(result, getString("loc_network_error") + ClassNameAbbreviator.abbreviate(this.getClass(), " #"));
						}
						else
							handleUsernameResponse(result);
					}
			
				}, state instanceof BusyComponentState ? new BusyIndicatorAdapter((BusyComponentState)state) : null);
	}

	private void showError(ResponseStatus result, String errorDescription) {
		StringResolver ERRORS = getComponent().getErrorMessages();

		ErrorDialogs.showError(
				ERRORS.resolveError(result.getStatusCode()),
				errorDescription == null ? ERRORS.resolveError(result.getStatusCode(), this.getClass()) : errorDescription,
						getContext().getTextSource());
	}
	
	private void handleUsernameResponse(ResponseStatus result) {
		if (result instanceof NicknameAvailabilityResponse) {
			NicknameAvailabilityResponse response = (NicknameAvailabilityResponse)result;
			int status = response.getStatusCode();
			// checkValues is computed before the status check but used only for the non-200
			// branch; a null description makes showError resolve a class-specific message.
			String errorDescription = response.checkValues();
			if (status == HttpURLConnection.HTTP_OK) {
				getContext().getInput();
				// is available - need to notify context
				if (response.isAvailable) {
					getComponent().getPopupManager().track(TrackingEvent.Events.register("Nickname chosen"));
					// The step change is wrapped in a Runnable and handed to the context input
					// instead of being posted straight to the state.
					getContext().getInput().post(new Runnable() {

						@Override
						public void run() {
							getState().post(new StateRegisterFun.StepChangedEvent(StateRegisterFun.RegisterStep.Username));
						}

					});
				}
				else {
					// The suggestions list becomes the picker's items, and the picker's success
					// handler runs on ExecutorHolder.customExecutor.
					ValuePicker.newBuilder()
					.setTitle(getString("loc_info"))
					.setMessage(getString("loc_registration_username_taken_pick_alternative"))
					.setItems(response.suggestedNicknames.toArray(new String[0]))
					.pickValue(getState().getViewFactory())
					.setSuccessHandlerOn(ExecutorHolder.customExecutor, new ValueConsumer<ValuePair<Integer, Object>>() {

						@Override
						public void accept(ValuePair<Integer, Object> value) {
							// A null result leaves the field unchanged; otherwise the second
							// element of the pair is the chosen suggestion string.
							if (value != null) {
								// The suggestion is only written into the field; availability is
								// checked again only when next is pressed.
								UsernameRegisterComponent.this.getFields().setValue(INPUTFIELD_USERNAME, (String)value.second);
							}
						}
					})
					.start()
					;
				}
			}
			else {
				showError(response, errorDescription);
			}
		}
	}

	public String getUsername() {
		return getFields().getValue(INPUTFIELD_USERNAME);
	}

	@Override
	public void deliver(int id, String value) {
		if (submitted) {
			// Before the first submit, edits are ignored; afterwards, each edit reruns the rule
			// for the edited field.
			usernameValidator.validate(id); // update results also for modified field
		}
	}

}
