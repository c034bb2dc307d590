/*
 * Bonus popup shown after a watched video ad, reusing the StateGenericBonus layout with video-ad
 * texts, the reward header image and a twists delay taken from the ad's time left. The claim
 * button is hidden on entry, and both claim and panic close simply close the popup.
 */
package com.ixledor.gta.app.states;

import unnamed.AppMvcController;
import unnamed.ControllerFacade;
import unnamed.ItemEventListener;
import unnamed.LobbyNavigator;
import unnamed.VideoAd;
import unnamed.VideoAdsModel;

public class StateVideoWatched extends StateGenericBonus {

    public StateVideoWatched(int id, int stateType, AppMvcController context, boolean hideUnderlying, LobbyNavigator lobby) {
        super(id, stateType, context, hideUnderlying, lobby);
    }

    @Override
    public void addView(ControllerFacade viewController) {
        super.addView(viewController);
    }

    @Override
    public void onEnter2(int transitionId, Object args) {
        super.onEnter2(transitionId, args);

        VideoAdsModel videoAdsModel = getLobby().getModels().getVideoAdsModel();
        VideoAd videoAd = null;
        if (videoAdsModel != null) {
            videoAd = videoAdsModel.getVideoAd();
        }
        // With no model or no ad, 999999999 is used as the time left.
        long modificationValue = (videoAd != null) ? videoAd.getTimeLeft() : 999999999L;
        ItemEventListener dispatcher = getViewState().getDispatcher();
        dispatcher.dispatch(LABEL_MAIN_TEXT, "<b>" + getString("loc_video_ad_watched") + "</b>");
        dispatcher.dispatch(LABEL_TITLE, getString("loc_claimable_bonus_video_ads_title"));
        getViewState().getObservable().setLabel(BUTTON_CLAIM, getString("loc_video_bonus_confirm").toUpperCase());
        getViewState().getView().setProperty("propertyImageHeader", "reward_video_ad");
        getViewState().getView().setProperty("propertyScaleDownSmallerDescription", "");

        setTwistsDelay(modificationValue);
        // Twists label emptied and claim button hidden; nothing in this class shows them again.
        getViewState().getPublisher().publish(LABEL_TWISTS, "");
        getViewState().getObservable().setVisible(BUTTON_CLAIM, false);
    }

    @Override
    public void onValueChanged(int typeId) {
        // Other ids are ignored and not passed to the base class.
        if (typeId == BUTTON_CLAIM || typeId == BUTTON_PANIK_CLOSE) {
            closePopup();
        }
    }
}
