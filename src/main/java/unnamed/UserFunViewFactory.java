/*
 * Builds the views for the four fun-user states. createStateView gives each of them a
 * DeferredTransitionView over the empty frame layout. createView uses id -1 for a state's root
 * content: FieldErrorPresenter for register and EmptyFrameContentView for the update states. Other
 * ids pick register sub-views from RegisterViewIds: UpdateProfileView for the profile id and
 * TaggedContainerView carrying the id for the rest. Styles and ids are compared with the constants
 * in UserFunController, and anything unmatched returns null.
 */
package unnamed;

import resources.R;

public class UserFunViewFactory extends ScreenFactory<ActivityProvider> {

	public UserFunViewFactory(ScreenContext viewOwner, ActivityProvider provider) {
		super(viewOwner, provider);
	}

	@Override
	public StateView createStateView(StateBase state) {
		// The style must equal one of the StateIds constants used by UserFunController.createView;
		// any other style returns null.
		int style = state.getStyles();
		if (style == UserFunController.StateIds.REGISTER)
			return new DeferredTransitionView(_viewOwner, state, R.layout.empty_frame_layout, -1, true);
		if (style == UserFunController.StateIds.UPDATEEMAIL)
			return new DeferredTransitionView(_viewOwner, state, R.layout.empty_frame_layout, -1, true);
		if (style == UserFunController.StateIds.UPDATEPASSWORD)
			return new DeferredTransitionView(_viewOwner, state, R.layout.empty_frame_layout, -1, true);
		if (style == UserFunController.StateIds.UPDATESECURITYQUESTION)
			return new DeferredTransitionView(_viewOwner, state, R.layout.empty_frame_layout, -1, true);
		return null;
	}

	@Override
	public ControllerFacade createView(StateBase state, int id, ControllerFacade preCreated) {
		int style = state.getStyles();
		// Root views depend on the style. Sub-view ids are matched without checking the style, so
		// every state resolves them the same way.
		if (id == -1) {
			if (style == UserFunController.StateIds.REGISTER)
				return new FieldErrorPresenter(_viewOwner, state);
			if (style == UserFunController.StateIds.UPDATEEMAIL)
				return new EmptyFrameContentView(_viewOwner, state);
			if (style == UserFunController.StateIds.UPDATEPASSWORD)
				return new EmptyFrameContentView(_viewOwner, state);
			if (style == UserFunController.StateIds.UPDATESECURITYQUESTION)
				return new EmptyFrameContentView(_viewOwner, state);
		} else {
			if (id == UserFunController.RegisterViewIds.UPDATE_PROFILE)
				return new UpdateProfileView(_viewOwner, state);
			if (id == UserFunController.RegisterViewIds.REGISTER_PAGE_INDICATOR)
				return new TaggedContainerView(_viewOwner, state, id);
			if (id == UserFunController.RegisterViewIds.REGISTER_EMAIL)
				return new TaggedContainerView(_viewOwner, state, id);
			if (id == UserFunController.RegisterViewIds.REGISTER_USERNAME)
				return new TaggedContainerView(_viewOwner, state, id);
			if (id == UserFunController.RegisterViewIds.REGISTER_PASSWORD)
				return new TaggedContainerView(_viewOwner, state, id);
			if (id == UserFunController.RegisterViewIds.REGISTER_SECURITY_QUESTION)
				return new TaggedContainerView(_viewOwner, state, id);
			if (id == UserFunController.RegisterViewIds.REGISTER_MARKETING_CONSENT)
				return new TaggedContainerView(_viewOwner, state, id);
		}
		return null;
	}
}
