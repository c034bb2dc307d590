/*
 * Login-trouble popup with two paths: a password button that opens the owning component's
 * forgot-password screen and a chat button. The constructor keeps the user session from the
 * component and the message router from the notifier. addView sets localized texts and subscribes
 * to navigation so that presses reach onValueChanged. Any other id falls through to the popup base
 * class.
 */
package com.rennonex.app.mvc.components.nrgs_user_core.states;

import com.rennonex.app.mvc.components.states.StatePopupBase;

import unnamed.AppMvcController;
import unnamed.ControllerFacade;
import unnamed.IdGenerator;
import unnamed.LocalizationConfig;
import unnamed.LoginComponent;
import unnamed.ScreenContext;
import unnamed.UserProfile;

public class StateLoginTrouble extends StatePopupBase<LoginComponent, ScreenContext> {

	private static final String LABEL_TITLE_TEXT = "loc_welcome_having_trouble_logging_in";
	
	private static final String LABEL_PASSWORD_REQUIRE_TEXT = "loc_trouble_password_require";
	
	private static final String BUTTON_PASSWORD_TEXT = "loc_trouble_password";
	
	private static final String LABEL_OR_TEXT = "loc_trouble_or";
	
	private static final String LABEL_CHAT_REQUIRE_TEXT = "loc_trouble_question_require";
	
	private static final String BUTTON_CHAT_TEXT = "loc_trouble_chat";
	
	public static final int LABEL_TITLE = IdGenerator.nextId();
	
	public static final int LABEL_PASSWORD_REQUIRE = IdGenerator.nextId();
	
	public static final int LABEL_OR = IdGenerator.nextId();
	
	public static final int LABEL_CHAT_REQUIRE = IdGenerator.nextId();
	
	public static final int BUTTON_PASSWORD = IdGenerator.nextId();
	
	public static final int BUTTON_CHAT = IdGenerator.nextId();
	
	private LocalizationConfig localizationConfig;
	
	private UserProfile userSession;
	
	public StateLoginTrouble(int stateId, int layoutId, ScreenContext context, boolean popup, LoginComponent data) {
		super(stateId, layoutId, context, popup, data);
		userSession = data.getUserSession();
		// The cast requires getNotifier() to return an AppMvcController; any other type fails
		// construction with a ClassCastException.
		localizationConfig = ((AppMvcController)getNotifier()).getMessageRouter();
	}

	@Override
	public void addView( ControllerFacade fc ) {
		super.addView(fc);

		fc.setPageTitle(LABEL_TITLE, getString(LABEL_TITLE_TEXT));
		
		fc.logMessage(BUTTON_PASSWORD, getString(BUTTON_PASSWORD_TEXT).toUpperCase(), "hint:password");
		fc.setPageTitle(LABEL_PASSWORD_REQUIRE, getString(LABEL_PASSWORD_REQUIRE_TEXT));
		fc.setPageTitle(LABEL_OR, getString(LABEL_OR_TEXT));
		fc.logMessage(BUTTON_CHAT, getString(BUTTON_CHAT_TEXT).toUpperCase(), "hint:chat");
		fc.setPageTitle(LABEL_CHAT_REQUIRE, getString(LABEL_CHAT_REQUIRE_TEXT));
		fc.getNavigation().addListener(this);
	}
        
    @Override
    public void onValueChanged( int id) {
		
		if (id == BUTTON_CHAT) {
			// The chat press passes the session nickname to setLanguage, or "User" when it is
			// null; the base class is not called for this id.
			final String language = userSession.getNickname();
			localizationConfig.setLanguage(language == null ? "User" : language);
		} else if (id == BUTTON_PASSWORD) {
			
			// This popup is not closed here; the base class is skipped for this id as well.
			getOwnerComponent().showForgotPassword();
			
		} else {
			super.onValueChanged(id);
		}
    }
}
