/*
 * Runs the security question step of registration. The question list comes from the server, and
 * the user types an answer. initComponent fills the labels and registers two rules: a regex rule
 * on the answer, and a match condition that compares the question currently shown with the default
 * prompt. Pressing the question button fetches the questions and stores their texts in the model
 * and their keys in questionNames, index-aligned. It then loads a selection whose index becomes
 * selectedQuestion. Pressing next validates both rules and posts the SecurityQuestion step when
 * both pass. getSelectedQuestion maps the chosen index back to its key.
 */
package unnamed;

import com.rennonex.app.core.network.NetworkCallContext;
import com.rennonex.app.mvc.components.nrgs_user_fun.states.StateRegisterFun;
import com.rennonex.app.mvc.components.states.BusyComponentState;
import java.net.HttpURLConnection;


public class SecurityQuestionComponent extends ComponentWidget<UserFunController, AppMvcController>
		implements ValueListener, TextChangeListener {

	public static final String LABEL_SECURITY_DROPDOWN_DEFAULT_TEXT = "loc_choose_security_question";
	public static final String LABEL_SECURITY_BENEFITS_TITLE_TEXT = "loc_security_safe";
	public static final String LABEL_SECURITY_BENEFITS_INFO_TEXT = "loc_security_support";
	public static final String LABEL_SECURITY_QUESTION_TEXT = "loc_security_question";
	public static final String LABEL_SECURITY_ANSWER_TEXT = "loc_security_answer";
	public static final String LABEL_SECURITY_ERROR_TEXT = "loc_security_error";
	
	/**
	 * The ^ and $ anchors make the whole answer match, and the + requires at least one character
	 * from the class, so an empty answer fails.
	 */
	private static final String SECURITY_ANSWER_REGEX = "^[0-9a-zA-Z\u0430\u0410-\\u044F\\u0451\\u00C1\\u00C4\\u00C9\\u00CD\\u00DA\\u00D3\\u00D6\\u00DC\\u00DF\\u00E1\\u00E4\\u00E9\\u00ED\\u00FA\\u00F3\\u00F6\\u00FC" + // letters, Cyrillic and accented Latin
			"\\u0104\\u0105\\u0106\\u0107\\u0118\\u0119\\u0141\\u0142\\u0143\\u0144\\u0150\\u0151\\u015A\\u015B\\u0170\\u0171\\u0179\\u017A\\u017B\\u017C" + // further accented Latin
			"''-'.\\-/\\s" +                                        // special chars
			"]+$";

	public static final int BUTTON_NEXT = IdGenerator.nextId();
	public static final int LABEL_SECURITY_BENEFITS_TITLE = IdGenerator.nextId();
	public static final int LABEL_SECURITY_QUESTION = IdGenerator.nextId();
	public static final int LABEL_SECURITY_ANSWER = IdGenerator.nextId();
	public static final int LABEL_SECURITY_BENEFITS_INFO = IdGenerator.nextId();
	public static final int BUTTON_SECURITY_QUESTION = IdGenerator.nextId();
	public static final int INPUTFIELD_SECURITY_ANSWER = IdGenerator.nextId();

	private ValidationStore validators;
	private String[] questionNames;
	/**
	 * Null until a selection arrives; the index is used in both the model's question texts and
	 * questionNames.
	 */
	private Integer selectedQuestion;	
	private String questionText;
	/**
	 * False until next is first pressed; until then, edits and selections trigger no validation.
	 */
	private boolean submitted;

	public SecurityQuestionComponent(StateBase parent, int id, UserFunController controller) {
		super(parent, id, controller);
	}

	@Override
	public void initComponent() {
		super.initComponent();
		ControllerFacade view = getView();
		
		view.logMessage(BUTTON_NEXT, this.getString("loc_register_next").toUpperCase(), "next");
		questionText = this.getString(LABEL_SECURITY_DROPDOWN_DEFAULT_TEXT);
		view.logMessage(BUTTON_SECURITY_QUESTION, questionText, "security questions");
		
		getNavigator().addListener(this);
		view.setPageTitle(LABEL_SECURITY_BENEFITS_TITLE, this.getString(LABEL_SECURITY_BENEFITS_TITLE_TEXT));
		view.setPageTitle(LABEL_SECURITY_BENEFITS_INFO, this.getString(LABEL_SECURITY_BENEFITS_INFO_TEXT));
		view.setPageTitle(LABEL_SECURITY_QUESTION, this.getString(LABEL_SECURITY_QUESTION_TEXT));
		view.setPageTitle(LABEL_SECURITY_ANSWER, this.getString(LABEL_SECURITY_ANSWER_TEXT));
		view.setLabel(INPUTFIELD_SECURITY_ANSWER, null);
		
		// The answer rule and the edit listener both read from the view's renderer.
		FieldProvider fields = view.getRenderer();
		fields.addListener(this);

		this.validators = new ValidationStore();
		validators.addRule(INPUTFIELD_SECURITY_ANSWER,
				new RegexRule(INPUTFIELD_SECURITY_ANSWER, fields, SECURITY_ANSWER_REGEX, this.getString("loc_security_question_not_null_no_specials")));

		validators.addRule(BUTTON_SECURITY_QUESTION, 
				new StringMatchCondition(BUTTON_SECURITY_QUESTION, new ValueSupplier() {

					@Override
					public Object get() {
						return currentValue();
					}

					public String currentValue() {
						return (SecurityQuestionComponent.this.selectedQuestion == null ? SecurityQuestionComponent.this.questionText :
							SecurityQuestionComponent.this.getComponent().getModelsProvider().getSecurityQuestionsModel().getSecurityQuestions()[SecurityQuestionComponent.this.selectedQuestion]);
					}
				}, questionText, false, this.getString("loc_register_security_question_label")));

		if (view instanceof ValidationListener) {
			validators.addListener((ValidationListener)view);
		}
	}

	@Override
	public void deliver(int id, String value) {
		if (submitted) {
			validators.validate(id);
		}
	}
	
	@Override
	public void onValueChanged(int id) {
		if (BUTTON_NEXT == id) {
			submitted = true;
			// Both rules are validated before either result is read, so both errors can appear
			// together.
			validators.validate(BUTTON_SECURITY_QUESTION);
			validators.validate(INPUTFIELD_SECURITY_ANSWER);
			if (validators.isValid(INPUTFIELD_SECURITY_ANSWER) && validators.isValid(BUTTON_SECURITY_QUESTION)) {
				this.getComponent().getPopupManager().track(TrackingEvent.Events.register("Security Question chosen"));
				this.getState().post(new StateRegisterFun.StepChangedEvent(StateRegisterFun.RegisterStep.SecurityQuestion));
			} else {
				DismissHelper.dismissIfPossible(getView());
			}
		}
		else if (id == BUTTON_SECURITY_QUESTION) {
			fetchSecurityQuestions();
		}
	}

	public String getAnswer() {
		return getFields().getValue(INPUTFIELD_SECURITY_ANSWER);
	}
	
	private void fetchSecurityQuestions() {
		// The dismiss helper is called before the request starts.
		DismissHelper.dismissIfPossible(getView());
		StateBase state = this.getState();
		
		this.getComponent().getServerApi().getSecurityQuestions(new ResponseStatusListener(){

			@Override
			public void onResult(ResponseStatus result) {
				// A connection error shows the network text with an abbreviated class suffix;
				// every other status, including non-200 ones, goes to handleQuestionsResponse.
				if (result.getStatusCode() == NetworkCallContext.CONNECTION_ERROR) {
					showError(result, getString("loc_network_error") + ClassNameAbbreviator.abbreviate(this.getClass(), " #"));
				}
				else
					handleQuestionsResponse(result);
			}
		}, new BusyIndicatorAdapter(state instanceof BusyComponentState ? (BusyComponentState)state : null));
	}
	
	private void handleQuestionsResponse(ResponseStatus result) {
		// A response of any other type is ignored without an error.
		if (result instanceof SecurityQuestionsResponse) {
			SecurityQuestionsResponse response = (SecurityQuestionsResponse)result;
			int status = response.getStatusCode();
			if (status == HttpURLConnection.HTTP_OK) {
				// The arrays are filled in the map's key iteration order and stay index-aligned.
				// For example, keys a→"Q1" and b→"Q2" give texts ["Q1","Q2"] and names ["a","b"],
				// so picking index 1 shows "Q2" and getSelectedQuestion returns "b".
				int size = response.securityQuestions.size();
				String[] texts = new String[size];
				this.questionNames = new String[size];
				int idx = 0;
				for (String question : response.securityQuestions.keySet()) {
					texts[idx] = response.securityQuestions.get(question);
					questionNames[idx] = question;
					idx++;
				}
				
				this.getComponent().getModelsProvider().getSecurityQuestionsModel().setSecurityQuestions(texts);
				getComponent().loadSecurityQuestionTitle().setSuccessHandler(new ValueConsumer<ValuePair<Integer,Object>>() {

					@Override
					public void accept(ValuePair<Integer, Object> value) {
						// A null result keeps any earlier selection and the text on the button.
						if (value == null) {
							// do nothing;
						}
						else {
							SecurityQuestionComponent.this.selectedQuestion = value.first;
							SecurityQuestionsModel model = SecurityQuestionComponent.this.getComponent().getModelsProvider().getSecurityQuestionsModel();
							SecurityQuestionComponent.this.getItemPublisher().publish(BUTTON_SECURITY_QUESTION, model.getSecurityQuestions()[selectedQuestion]);
							// Revalidating only after a submit keeps an error from appearing
							// before next is pressed.
							if (submitted) {
								SecurityQuestionComponent.this.validators.validate(BUTTON_SECURITY_QUESTION);
							}
						}
					}
					
				}).onError(new ValueCallback() {

					@Override
					public void onValue(Object param, String message) {
						// On error the question rule is validated regardless of the submitted
						// flag.
						validators.validate(BUTTON_SECURITY_QUESTION);
					}
				}).execute();
			}
			else {
				// For a non-200 status a dialog appears only when checkValues returns a
				// description.
				String errorDescription = response.checkValues();
				if (errorDescription != null) {
					showError(response, errorDescription);
				}
			}
		}
	}

	private void showError(ResponseStatus result, String errorDescription) {
		StringResolver ERRORS = getComponent().getErrorMessages();

		// The title is resolved from the status code. The message is the given description, or a
		// class-specific resolution of the status code when the description is null.
		ErrorDialogs.showError(
				ERRORS.resolveError(result.getStatusCode()),
				errorDescription == null ? ERRORS.resolveError(result.getStatusCode(), this.getClass()) : errorDescription,
						getContext().getTextSource());
	}

	/**
	 * Returns the server key for the chosen question, not its display text.
	 */
	public String getSelectedQuestion() {
		return this.questionNames[selectedQuestion];
	}
}
