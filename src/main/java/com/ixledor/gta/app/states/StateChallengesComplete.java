/*
 * Shows the challenges complete popup, setting a localized title and description line when its
 * view is added.
 */
package com.ixledor.gta.app.states;

import com.rennonex.app.mvc.components.states.StatePopupBase;

import unnamed.AppMvcController;
import unnamed.ControllerFacade;
import unnamed.IdGenerator;
import unnamed.LobbyNavigator;

/**
 * State showing the challenges complete popup.
 */
public class StateChallengesComplete extends StatePopupBase<LobbyNavigator, AppMvcController> {

    /**
     * Display text.
     * <p>
     * Type: {@link String}<br>
     * Arguments: empty<br>
     */
    public static final int LABEL_TITLE = IdGenerator.nextId();

    /**
     * Display text.
     * <p>
     * Type: {@link String}<br>
     * Arguments: empty<br>
     */
    public static final int LABEL_DESCRIPTION = IdGenerator.nextId();

    /**
     * Constructor.
     */
    public StateChallengesComplete(int objectId, int parentId,
                                   AppMvcController context, boolean isTemporary, LobbyNavigator navigator) {
        super(objectId, parentId, context, isTemporary, navigator);
    }

    @Override
    public void addView(ControllerFacade mvcView) {
        super.addView(mvcView);

        // Both labels take fixed localized strings from getString, and nothing else in this state
        // changes them.
        mvcView.setPageTitle(LABEL_TITLE, getString("loc_challenges_complete_title"));
        mvcView.setPageTitle(LABEL_DESCRIPTION, getString("loc_challenges_complete_line_1"));
    }
};
