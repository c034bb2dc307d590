/*
 * Builds the views of the coin shop component from the style of a state and, for child views, from
 * the view id. createStateView wraps each known shop state: the purchase-success state gets its
 * own view class, and the other three get an empty frame layout with a deferred transition whose
 * content view id is -1. createView then supplies that -1 content as an EmptyFrameContentView for
 * the same four styles, and every other known view id as a TaggedContainerView that keeps the id.
 * Unknown styles or ids yield null.
 */
package com.rennonex.app.mvc.components.coin_shop;

import resources.R;

import unnamed.ActivityProvider;
import unnamed.ScreenContext;
import unnamed.CoinShopComponent;
import unnamed.ControllerFacade;
import unnamed.DeferredTransitionView;
import unnamed.EmptyFrameContentView;
import unnamed.ModelViewFactory;
import unnamed.PurchaseSuccessStateView;
import unnamed.StateBase;
import unnamed.StateView;
import unnamed.TaggedContainerView;

public class CoinShopViewFactory extends ModelViewFactory<ActivityProvider> {
	
	public CoinShopViewFactory(ScreenContext view, ActivityProvider context) {
		super(view, context);
	}
	
	@Override
	public StateView createStateView(StateBase state) {
		// States are told apart by their style code, not by their class.
		int type = state.getStyles();
		if (type == CoinShopComponent.ShopStateTypes.SHOP)
			return new DeferredTransitionView(_viewOwner, state, R.layout.empty_frame_layout, -1, true);
		if (type == CoinShopComponent.ShopStateTypes.PURCHASE_SUCCESS)
			return new PurchaseSuccessStateView(_viewOwner, state, true);
		if (type == CoinShopComponent.ShopStateTypes.TIMED_COIN_SHOP)
			return new DeferredTransitionView(_viewOwner, state, R.layout.empty_frame_layout, -1, true);
		if (type == CoinShopComponent.ShopStateTypes.STAMP_COLLECTED)
			return new DeferredTransitionView(_viewOwner, state, R.layout.empty_frame_layout, -1, true);
		return null;
	}
	
	@Override
	public ControllerFacade createView(StateBase state, int viewId, ControllerFacade existingView) {
		int type = state.getStyles();
		// -1 is the content id passed to DeferredTransitionView above, so this branch builds the
		// root content of a state.
		if (viewId == -1) {
			if (type == CoinShopComponent.ShopStateTypes.SHOP)
				return new EmptyFrameContentView(_viewOwner, state);
			if (type == CoinShopComponent.ShopStateTypes.PURCHASE_SUCCESS)
				return new EmptyFrameContentView(_viewOwner, state);
			if (type == CoinShopComponent.ShopStateTypes.TIMED_COIN_SHOP)
				return new EmptyFrameContentView(_viewOwner, state);
			if (type == CoinShopComponent.ShopStateTypes.STAMP_COLLECTED)
				return new EmptyFrameContentView(_viewOwner, state);
		} else {
			// Every shop child view, from the coin shop list to the stamp card bar, uses the same
			// container class and differs only by viewId.
			if (viewId == CoinShopComponent.ShopViewTypes.COIN_SHOP)
				return new TaggedContainerView(_viewOwner, state, viewId);
			if (viewId == CoinShopComponent.ShopViewTypes.VIP_INFORMATION)
				return new TaggedContainerView(_viewOwner, state, viewId);
			if (viewId == CoinShopComponent.ShopViewTypes.BOOSTER_SHOP)
				return new TaggedContainerView(_viewOwner, state, viewId);
			if (viewId == CoinShopComponent.ShopViewTypes.BOOSTER_TIME)
				return new TaggedContainerView(_viewOwner, state, viewId);
			if (viewId == CoinShopComponent.ShopViewTypes.BOOSTER_XP)
				return new TaggedContainerView(_viewOwner, state, viewId);
			if (viewId == CoinShopComponent.ShopViewTypes.SHOP_BONUS)
				return new TaggedContainerView(_viewOwner, state, viewId);
			if (viewId == CoinShopComponent.ShopViewTypes.STAMP_CARD_BAR)
				return new TaggedContainerView(_viewOwner, state, viewId);
		}
		// Also reached for viewId -1 when the style matches none of the four shop states.
		return null;
	}
}
