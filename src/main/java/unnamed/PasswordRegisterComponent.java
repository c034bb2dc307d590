/*
 * Runs the password step of registration. initComponent fills the page labels, registers one
 * pattern rule for the password field, and subscribes to navigator button events and field edits.
 * Pressing next marks the step as submitted and validates the password. A valid password is
 * tracked and posts a Password step-change event to the state; an invalid one calls the dismiss
 * helper on the view. From then on, each field edit reruns validation for the edited field.
 */
package unnamed;

import com.rennonex.app.mvc.components.nrgs_user_fun.states.StateRegisterFun;

public class PasswordRegisterComponent extends ComponentWidget<UserFunController, AppMvcController> implements ValueListener, TextChangeListener {

	public static final int LABEL_PASSWORD = IdGenerator.nextId();
	public static final int INPUTFIELD_PASSWORD = IdGenerator.nextId();
	public static final int BUTTON_NEXT = IdGenerator.nextId();
	public static final int LABEL_BENEFIT_FREESPINS = IdGenerator.nextId();

	private ValidationStore passwordValidator;
	/**
	 * False until next is first pressed, so typing before a submit produces no rule results;
	 * nothing in this class sets it back to false.
	 */
	private boolean submitted;

	public PasswordRegisterComponent(StateBase parent, int id, UserFunController controller) {
		super(parent, id, controller);
	}

	@Override
	public void initComponent() {
		super.initComponent();

		ControllerFacade view = getView();
		
		view.setPageTitle(LABEL_PASSWORD, this.getString("loc_register_password"));
		
		GameListModel filterState = ((GameListComponent) this.getChildAt(GameListComponent.COMPONENT_KEY)).getFilterState();
		view.setItemName(LABEL_BENEFIT_FREESPINS, AdvantageHelper.getFreeSpinText(getContext().getTextSource(), getContext().getUserSettings().getSettingsState(), filterState));
		view.setLabel(INPUTFIELD_PASSWORD, null);
		view.logMessage(BUTTON_NEXT, this.getString("loc_register_next").toUpperCase(), "next");

		getNavigator().addListener(this);
		
		FieldProvider fields = this.getFields();

		passwordValidator = new ValidationStore();

		//pass validation stuff
		passwordValidator.addRule(INPUTFIELD_PASSWORD, new PasswordRule(
				INPUTFIELD_PASSWORD, fields, 
				new InputPatternValidator(),  
				this.getString("loc_register_error_invalid_password")));

		// Only a view implementing ValidationListener is registered for rule results; any other
		// view gets no listener.
		if (view instanceof ValidationListener) {
			passwordValidator.addListener((ValidationListener)view);
		}
		
		// revalidate edited fields once the user has submitted
		fields.addListener(this);
	}

	@Override
	public void onValueChanged(int id) {
		if (id == BUTTON_NEXT) {
			submitted = true;
			// Validation has to run before isValid is read, because isValid reports the stored
			// result of the last validate call.
			passwordValidator.validate(INPUTFIELD_PASSWORD);
			if (passwordValidator.isValid(INPUTFIELD_PASSWORD)) {
				getComponent().getPopupManager().track(TrackingEvent.Events.register("Password chosen"));
				getState().post(new StateRegisterFun.StepChangedEvent(StateRegisterFun.RegisterStep.Password));
			} else {
				DismissHelper.dismissIfPossible(getView());
			}
		}
	}

	@Override
	public void deliver(int id, String value) {
		// Edits made before the first submit are ignored.
		if (submitted) {
			passwordValidator.validate(id); // update results also for modified field
		}
	}

	/**
	 * Reads the field text when called, not a value captured at submit time.
	 */
	public String getPassword() {
		return getFields().getValue(INPUTFIELD_PASSWORD);
	}

}
