/*
 * Runs the popup that changes the security question: pick a question, type an answer and confirm
 * with the password. On entry it loads the question list in the background. Picking a question
 * stores its index in selectedIndex and updates the button text. The update button validates three
 * fields and, if all pass, submits password, question and answer. submitted, selectedIndex and
 * questions are shared between these callbacks and the task handlers, and addView must run before
 * them because it creates the ValidationStore.
 */
package com.rennonex.app.mvc.components.nrgs_user_fun.states;

import com.rennonex.app.mvc.components.states.StatePopupBase;

import java.util.List;

import unnamed.AdvantageHelper;
import unnamed.ControllerFacade;
import unnamed.DismissHelper;
import unnamed.ErrorDialogs;
import unnamed.ExecutorHolder;
import unnamed.FieldProvider;
import unnamed.IdGenerator;
import unnamed.LobbyNavigator;
import unnamed.ObservableSource;
import unnamed.ValuePair;
import unnamed.RegexRule;
import unnamed.ResponseStatus;
import unnamed.TextChangeListener;
import unnamed.ResultTask;
import unnamed.ScreenContext;
import unnamed.SecurityQuestionsModel;
import unnamed.StringMatchCondition;
import unnamed.StringResolver;
import unnamed.UserFunController;
import unnamed.ValidationListener;
import unnamed.ValidationStore;
import unnamed.ValueCallback;
import unnamed.ValueConsumer;
import unnamed.ValueListener;
import unnamed.ValueSupplier;
import unnamed.ViewStateContainer;
import unnamed.VipMessageBoxState;

public class StateUpdateSecurityQuestion extends StatePopupBase<UserFunController, ScreenContext> implements
        ValueListener, TextChangeListener {

    /**
     * String keys for setBusyFor, one for the question load and one for the update.
     */
    private static final String OPERATION_FETCH_SEC_QUESTIONS = "fetch_sec_questions";
    private static final String OPERATION_UPDATE_SEC_QUESTION = "update_sec_question";
    /**
     * The answer must match this pattern from start to end. Because of the + an empty answer
     * fails.
     */
    private static final String SECURITY_ANSWER_REGEX =
    		"^[0-9a-zA-Zа\u0410-\\u044F\\u0451\\u00C1\\u00C4\\u00C9\\u00CD\\u00DA\\u00D3\\u00D6\\u00DC\\u00DF\\u00E1\\u00E4\\u00E9\\u00ED\\u00FA\\u00F3\\u00F6\\u00FC\\u0104\\u0105\\u0106\\u0107\\u0118\\u0119\\u0141\\u0142\\u0143\\u0144\\u0150\\u0151\\u015A\\u015B\\u0170\\u0171\\u0179\\u017A\\u017B\\u017C''-\'.\\-/\\s]+$";

    public static final int LABEL_TITLE = IdGenerator.nextId();
    public static final int INPUTFIELD_SECURITY_QUESTION_ANSWER = IdGenerator.nextId();
    public static final int BUTTON_SECURITY_QUESTIONS = IdGenerator.nextId();
    public static final int BUTTON_UPDATE = IdGenerator.nextId();
    public static final int INPUTFIELD_PASSWORD = IdGenerator.nextId();

    public static final int LABEL_ENTER_PASSWORD = IdGenerator.nextId();
    public static final int LABEL_SEC_QUESTION = IdGenerator.nextId();
    public static final int LABEL_SEC_ANSWER = IdGenerator.nextId();

    /**
     * Placeholder shown on the question button. The question rule also compares against it, so the
     * rule fails while the button still shows it.
     */
    private String questionText;
    /**
     * Null means no question is picked. The picker result sets it, and each reload of the list
     * resets it to null.
     */
    private Integer selectedIndex;
    /**
     * Null until the list load succeeds; submitUpdate checks for this before indexing.
     */
    private String[] questions;
    private RegexRule answerRule;
    private RegexRule passwordRule;

    /**
     * False until the update button is first pressed; deliver does nothing before then.
     */
    private boolean submitted;

    private ValidationStore validationStore;

    public StateUpdateSecurityQuestion(final int id, final int parentId, final ScreenContext view,
            final boolean closeOnBack, final UserFunController controller) {
        super(id, parentId, view, closeOnBack, controller);
    }

    @Override
    public void addView(final ControllerFacade model) {
        super.addView(model);
        final ViewStateContainer<ScreenContext> context = getViewState();
        final ObservableSource viewStateBase = context.getViewBase();
        final FieldProvider fieldProvider = context.getViewRoot();
        model.setPageTitle(LABEL_TITLE, getString("loc_update_security_question_title").toUpperCase());
        questionText = getString("loc_choose_security_question");
        model.logMessage(BUTTON_SECURITY_QUESTIONS, questionText, "security questions");
        model.setLabel(INPUTFIELD_PASSWORD, null);
        model.setLabel(INPUTFIELD_SECURITY_QUESTION_ANSWER, null);
        model.logMessage(BUTTON_UPDATE, getString("loc_update_profile_buttons").toUpperCase(), null);

        model.setPageTitle(LABEL_ENTER_PASSWORD, getString("loc_enter_password"));
        model.setPageTitle(LABEL_SEC_QUESTION, getString("loc_security_question"));
        model.setPageTitle(LABEL_SEC_ANSWER, getString("loc_security_answer"));

        getViewState().getViewBase().setText(BUTTON_SECURITY_QUESTIONS,
                getString("loc_choose_security_question"));
        fieldProvider.setText(INPUTFIELD_SECURITY_QUESTION_ANSWER, "");
        // This state listens for value changes on the view base, such as button presses, and for
        // text edits in the fields.
        viewStateBase.addValueListener(this);

        fieldProvider.addInputListener(this);

        validationStore = new ValidationStore();
        boolean isListener = (model instanceof ValidationListener);
        if (isListener) {
            validationStore.setValidationListener((ValidationListener) model);
        }
        // the question is valid once it differs from the placeholder text
        validationStore.addRule(BUTTON_SECURITY_QUESTIONS,
                new StringMatchCondition(BUTTON_SECURITY_QUESTIONS, new ValueSupplier() {
                    @Override
                    public Object get() {
                        return currentQuestion();
                    }

                    // While no question is picked, returns the placeholder, so the match condition
                    // holds the question invalid.
                    public String currentQuestion() {
                        if (selectedIndex == null) {
                            return questionText;
                        }
                        return openChallengesComplete().getUserModel().getSecurityQuestions()[selectedIndex];
                    }
                }, questionText, false, getString("loc_register_security_question_label")));
        // The answer is read from the view root and checked against SECURITY_ANSWER_REGEX.
        answerRule = new RegexRule(INPUTFIELD_SECURITY_QUESTION_ANSWER,
                getViewState().getViewRoot(),
                SECURITY_ANSWER_REGEX,
                getString("loc_security_question_not_null_no_specials"));
        validationStore.addRule(INPUTFIELD_SECURITY_QUESTION_ANSWER, answerRule);

        passwordRule = new RegexRule(INPUTFIELD_PASSWORD, fieldProvider, ".+",
                getString("loc_password_cannot_be_null"));
        validationStore.addRule(INPUTFIELD_PASSWORD, passwordRule);

        if (isListener) {
            validationStore.setValidationListener((ValidationListener) model);
        }
    }

    @Override
    public void onEnter(int key, Object from) {
        super.onEnter(key,from);
        // Coming back from the value picker does not reload, so a selection made there is kept.
        // Any other entry fetches the list again.
        if ( key != LobbyNavigator.StateKeys.VALUE_PICKER ) {
            setBusyFor(OPERATION_FETCH_SEC_QUESTIONS,true);
            AdvantageHelper.createLoadListTask(openChallengesComplete().getServerApi(), openChallengesComplete().getUserModel())
                    .setSuccessHandlerOn(ExecutorHolder.customExecutor, new ValueConsumer<List<String>>() {
                        @Override
                        public void accept(List<String> strings) {
                            // Runs on ExecutorHolder.customExecutor. It replaces the list and
                            // clears the selection, because an old index may not match the new
                            // list.
                            questions = strings.toArray(new String[0]);
                            selectedIndex = null;
                        }
                    })
                    .setFinalizer(new Runnable() {
                        @Override
                        public void run() {
                            setBusyFor(OPERATION_FETCH_SEC_QUESTIONS,false);
                        }
                    })
                    .startWith(null);
        }
    }

    @Override
    public void onResume2(int key,Object from) {
        super.onResume2(key,from);
        if ( key == VipMessageBoxState.StateIds.MESSAGE_BOX ) {
            // Only the password field is cleared after a message box; the question and answer
            // stay.
            getViewState().getViewRoot().setText(INPUTFIELD_PASSWORD, "");
            validationStore.reset();
        }
    }

    @Override
    public void onValueChanged(final int key) {
        if (key == BUTTON_SECURITY_QUESTIONS) {
            DismissHelper.dismissIfPossible(getViewState().getView());
            // Opens the question picker. A null result, as when nothing is chosen, leaves the
            // selection and button text as they are.
            openChallengesComplete().loadSecurityQuestionTitle()
                    .setSuccessHandler( new ValueConsumer<ValuePair<Integer,Object>>() {
                        @Override
                        public void accept(ValuePair<Integer,Object> pair) {
                            if( pair != null ) {
                                // pair.first indexes the user model's question array, which
                                // supplies the button text and the value checked by the question
                                // rule.
                                selectedIndex = pair.first;
                                final SecurityQuestionsModel model = openChallengesComplete().getUserModel();
                                getViewState().getViewBase().setText(BUTTON_SECURITY_QUESTIONS, model.getSecurityQuestions()[selectedIndex] );
                                validationStore.validate(BUTTON_SECURITY_QUESTIONS);
                            }
                        }
                    }).start();
        } else if (key == BUTTON_UPDATE) {
            // Marks the form as submitted before validating, so later edits are checked live
            // through deliver.
            submitted = true;
            validate();
            DismissHelper.dismissIfPossible(getViewState().getView());
            // All three rules must pass; otherwise the errors stay shown and nothing is sent.
            if ( validationStore.isValid(INPUTFIELD_PASSWORD)
                    && validationStore.isValid(BUTTON_SECURITY_QUESTIONS)
                    && validationStore.isValid(INPUTFIELD_SECURITY_QUESTION_ANSWER) ) {
                submitUpdate();
            }
        } else if (key == BUTTON_CLOSE) {
            DismissHelper.dismissIfPossible(getViewState().getView());
        }
        super.onValueChanged(key);
    }

    @Override
    public void deliver( int key, String value ) {
        if ( submitted ) {
            validationStore.validate(key);
        }
    }

    private void validate() {
        validationStore.validateAll();
    }

    /**
     * The title comes from resolving key alone; the text is the given message, or the key resolved
     * with this class when message is null.
     */
    private void showFailure( int key, String message ) {
        final StringResolver resolver = openChallengesComplete().getErrorMessages();
        ErrorDialogs.showError(resolver.getString(key), message == null ? resolver.getString(key,getClass()) : message,getNotifier().getTimeline());
    }

    /**
     * The question text comes from the loaded questions array at selectedIndex. The success
     * handler instead stores the entry from the user model's array at the same index into the
     * register data.
     */
    public void submitUpdate() {
        final String answer = getViewState().getViewRoot().getText(INPUTFIELD_SECURITY_QUESTION_ANSWER);
        final String password = getViewState().getViewRoot().getText(INPUTFIELD_PASSWORD);
        // No list has loaded yet, so code 2000 goes to the error dialog and nothing is sent.
        if ( questions == null ) {
            showFailure(2000, null);
            return;
        }
        final String question = questions[selectedIndex];
        setBusyFor(OPERATION_UPDATE_SEC_QUESTION,true);
        ResultTask.from( AdvantageHelper.createSubmitTask(openChallengesComplete().getServerApi(),password,question,answer) )
                .setSuccessHandlerOn(ExecutorHolder.customExecutor, new ValueConsumer<Object>() {
                    @Override
                    public void accept(Object o) {
                        openChallengesComplete().getRegisterData().setSecurityQuestion(
                                openChallengesComplete().getUserModel().getSecurityQuestions()[selectedIndex] );
                        setBusyFor(OPERATION_UPDATE_SEC_QUESTION,false);
                        closeWithResult(true);
                    }
        }).setErrorHandler(new ValueCallback() {
            @Override public void onValue( Object error, String message ) {
                setBusyFor(OPERATION_UPDATE_SEC_QUESTION,false);
                if ( error instanceof ResponseStatus ) {
                    showFailure(((ResponseStatus)error).getStatusCode(),message);
                } else {
                    showFailure(2000, message);
                }
            }
        }).start();
    }
}
