/*
 * Builds the registration page that asks for the email address and decides when the flow may move
 * past it. initView fills the page title, the free-spin benefit text and the next button, then
 * registers this view as listener on both the buttons and the inputs. It also creates the email
 * validation store, so it must run before onValueChanged or deliver touch emailValidator. Nothing
 * is validated while the user types until next has been pressed once. After that, every text
 * delivery revalidates, so error state follows the input.
 */
package unnamed;

import com.rennonex.app.mvc.components.nrgs_user_fun.states.StateRegisterFun;

/**
 * Email register page with the email field
 */
public class RegisterEmailView extends ComponentWidget<UserFunController, AppMvcController>
		implements ValueListener, TextChangeListener {

	public static final String BUTTON_NEXT_TEXT = "loc_register_next";
	public static final String LABEL_EMAIL_TEXT = "loc_register_email_short";

	public static final int LABEL_EMAIL = IdGenerator.nextId(); 
	public static final int LABEL_BENEFIT_FREESPINS = IdGenerator.nextId(); 

	public static final int INPUTFIELD_EMAIL = IdGenerator.nextId();
	public static final int BUTTON_NEXT = IdGenerator.nextId();

	public RegisterEmailView(StateBase state, int style, UserFunController controller) {
		super(state, style, controller);
	}

	@Override
	public void initView() {
		super.initView();

		final ControllerFacade f = getFacade();

		// header
		f.setPageTitle(LABEL_EMAIL, localize(LABEL_EMAIL_TEXT));
		
		// The child is cast to GameListComponent, so a different component under that key throws
		// ClassCastException. Its filter state feeds the free-spin text together with the timeline
		// and app type.
		GameListModel gameListModel = ((GameListComponent) getChildAt(GameListComponent.COMPONENT_KEY)).getFilterState();
		f.setItemName(LABEL_BENEFIT_FREESPINS, AdvantageHelper.getFreeSpinText(getContext().getTimeline(),
				getContext().getUserSettings().getAppType(), gameListModel));

		// inputs
		f.setLabel(INPUTFIELD_EMAIL, null);
		f.logMessage(BUTTON_NEXT, localize(BUTTON_NEXT_TEXT).toUpperCase(), "next");

		getButtons().addListener(this);

		// prepare the inputs
		final FieldProvider in = getInputs();
		emailValidator = new ValidationStore();
		emailValidator.addRule(INPUTFIELD_EMAIL,
			new EmailRule(INPUTFIELD_EMAIL, in, new InputPatternValidator(), localize("loc_register_error_invalid_email"))
		);
		// Validation results reach the facade only when it implements ValidationListener;
		// otherwise the store has no listener from this code.
		if (f instanceof ValidationListener) emailValidator.addListener((ValidationListener) f);
		in.addListener(this);
	}

	private ValidationStore emailValidator;
	/**
	 * Set on the first press of next and never cleared here, which switches deliver into
	 * validate-as-you-type mode.
	 */
	private boolean nextPressed = false;

	public String getEmail() {
		return getInputs().getText(INPUTFIELD_EMAIL);
	}

	@Override
	public void onValueChanged(int id) {
		if (id == BUTTON_NEXT) {

			nextPressed = true;

			// validate email
			emailValidator.validate(INPUTFIELD_EMAIL);
			// A valid email tracks the step and posts StepChangedEvent for the Email step to the
			// state. An invalid one only calls DismissHelper.
			if (emailValidator.isValid(INPUTFIELD_EMAIL)) {
				getComponent().getPopupManager().track(TrackingEvent.Events.register("Email input"));
				getState().post(new StateRegisterFun.StepChangedEvent(StateRegisterFun.RegisterStep.Email));
			} else {
				DismissHelper.dismissIfPossible(getFacade());
			}
		}
	}

	@Override
	public void deliver(int id, String value) {
		// Validates whichever input id delivered text. The store built in initView holds a rule
		// for INPUTFIELD_EMAIL only.
		if (nextPressed) emailValidator.validate(id);
	}
}
