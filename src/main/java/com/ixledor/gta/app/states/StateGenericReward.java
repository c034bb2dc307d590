/*
 * Claims a reward for a CampaignMessage and routes the result. addView creates challenge and races
 * child controllers when those features are ON. onPostCreateView takes the message's level
 * requirement as the level and its sortOrder as the amount, and starts the claim request, or
 * closes at once when either is missing. On success, ChallengeMilestone rewards go to the
 * challenge controller, RacesV2 rewards are posted to the races controller and the state closes,
 * and any other reward closes the state; errors also close it.
 */
package com.ixledor.gta.app.states;

import com.rennonex.app.mvc.components.states.StatePopupBase;

import java.util.Hashtable;

import unnamed.AppConfig;
import unnamed.AppMvcController;
import unnamed.ChallengeRewardController;
import unnamed.ChallengeRewardNotification;
import unnamed.ControllerFacade;
import unnamed.HashtableUtils;
import unnamed.LobbyNavigator;
import unnamed.RacesScoreController;
import unnamed.RewardInfo;
import unnamed.RewardRequests;
import unnamed.CampaignMessage;
import unnamed.ValueCallback;
import unnamed.ValueConsumer;

public class StateGenericReward extends StatePopupBase<LobbyNavigator,AppMvcController> {

    /**
     * Null unless challenges are ON; the success handler checks it before use.
     */
    private ChallengeRewardController challengeHandler;
    /**
     * Null unless races are ON; the success handler checks it before use.
     */
    private RacesScoreController racesHandler;
    /**
     * User settings read once in the constructor and consulted in addView.
     */
    private final AppConfig features;

    public StateGenericReward(int id, int parentId, AppMvcController context, boolean modal, LobbyNavigator navigator) {
        super(id, parentId, context, modal, navigator);
        features = getContext().getUserSettings();
    }

    /**
     * Wraps the reward in a notification whose message table holds challengeId -1 and
     * taskMilestoneIndex -1.
     */
    private static ChallengeRewardNotification buildRewardData(RewardInfo rewardInfo) {
        Hashtable data = new Hashtable(){{
            put("message", HashtableUtils.fromPairs(new Object[]{"challengeId", Integer.valueOf(-1), "taskMilestoneIndex",
                    Integer.valueOf(-1)}));
        }};
        ChallengeRewardNotification notification = new ChallengeRewardNotification(data);
        notification.reward = rewardInfo;
        return notification;
    }

    private void requestReward(int levelId, long amount) {
        RewardRequests.createRewardClaim(getContext(),
                levelId, getLobby().getTimeline().getUserId(), amount)
        .setSuccessHandler(new ValueConsumer<RewardInfo>() {
            @Override
            public void accept(RewardInfo data) {
                // The type match ignores case, so "challengemilestone" also matches. This branch
                // does not call closeState itself; closing is left to the controller, which
                // received createCloseAction.
                if (null != challengeHandler && "ChallengeMilestone".equalsIgnoreCase(data.rewardType)) {
                    ChallengeRewardNotification message = buildRewardData(data);
                    challengeHandler.handleMessage(message);
                } else if (null != racesHandler && "RacesV2".equalsIgnoreCase(data.rewardType)) {
                    racesHandler.postBonus(data);
                    closeState();
                } else {
                    closeState();
                }
            }
        }).onError(new ValueCallback() {
            @Override
            public void onValue(Object data, String error) {
                closeState();
            }
        })
        .start();
    }

    @Override
    public void addView(final ControllerFacade view) {
        super.addView(view);
        // Any state other than ON leaves the handler null, so matching rewards fall through to a
        // plain close.
        if (features.getChallengesSupported() == AppConfig.FeatureState.ON) {
            challengeHandler = new ChallengeRewardController(this, LobbyNavigator.ComponentKeys.CHALLENGES_MILESTONE_REWARD,
                                                             getLobby(), createCloseAction(), false);
            addChild(challengeHandler);
        }
        if (features.getRacesSupported() == AppConfig.FeatureState.ON) {
            racesHandler = new RacesScoreController(this, getLobby(), false);
            addChild(racesHandler);
        }
    }

    @Override
    public void onPostCreateView(int id, Object data) {
        super.onPostCreateView(id, data);
        if (data instanceof CampaignMessage) {
            CampaignMessage message = (CampaignMessage)data;
            // A null level requirement skips the request and reaches the closeState below.
            final Integer levelId = message.levelRequirement;
            // sortOrder is passed as the claim amount.
            final long winnings = message.sortOrder;
            if (null != levelId) {
                requestReward(levelId.intValue(), winnings);
                return;
            }
        }
        closeState();
    }

    /**
     * Close action handed to ChallengeRewardController in addView.
     */
    private Runnable createCloseAction() {
      return new Runnable() {
          @Override
          public void run() {
              closeState();
          }
      };
    }
}
