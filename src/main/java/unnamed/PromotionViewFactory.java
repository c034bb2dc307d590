/*
 * Maps promotion states and data ids to views. The promotions popup state gets a layout builder
 * over the empty frame layout, and its data id -1 gets an empty frame content view. The promotions
 * banner id gets a list view, and anything else yields null.
 */
package unnamed;

import resources.R;

public class PromotionViewFactory extends PromotionsViewFactory<ActivityProvider> {

	public PromotionViewFactory(ScreenContext owner, ActivityProvider provider) {
		super(owner, provider);
	}

	@Override
	public StateView createStateView(StateBase state) {
		int action = state.getStateId();
		if (PromotionComponent.PopupIds.POPUP_PROMOTIONS == action)
			return new PromotionsLayoutBuilder(_viewOwner, state, R.layout.empty_frame_layout, -1, true);
		
		return null;
	}
	
	@Override
	public ControllerFacade createView(StateBase state, int dataId, ControllerFacade view) {
		int action = state.getStateId();

		if (dataId == -1) {
			if (action == PromotionComponent.PopupIds.POPUP_PROMOTIONS)
				return new EmptyFrameContentView(_viewOwner, state);
		} else {
			if (dataId == PromotionComponent.BannerIds.PROMOTIONS_BANNER)
				return new PromotionsListView(_viewOwner, state);
		}
		return null;
	}
}
