/*
 * Turns claimable bonuses held in the session model into lobby states, server claims and counter
 * animations. claimNextBonus takes bonuses off the head of the stored list and pushes a state for
 * the first one whose type maps to a screen. claimBonusFlow builds the task chain that claims one
 * bonus or a BonusGroup, tracks the reward, and then either syncs the profile or refreshes the
 * running game. claimBonusType reloads the profile and then posts one CLAIMABLE_BONUS message per
 * stored bonus through createBonusListener.
 */
package unnamed;

import com.ixledor.gta.app.states.game.StateGameBase;
import com.rennonex.app.mvc.states.StateMachine;

import unnamed.CampaignMessage.CampaignType;
import unnamed.ClaimableBonusModel.BonusGroup;
import unnamed.LobbyNavigator.StateKeys;

import java.util.Arrays;
import java.util.List;

public class BonusUtils {

    /**
     * The bonus model is captured before the load starts. The listener reads its bonus list only
     * when it runs, after the forced profile reload.
     */
    public static VoidTask claimBonusType(final CampaignType type, final LobbyNavigator controller, final Lifecycle lifecycle) {
        UserFunController ufc = (UserFunController) controller.getModel().getScreenProvider().getComponent(UserFunController.COMPONENT_KEY);
        final AppStateModel appState = controller.isMuted().getAppStateModel();
        final ClaimableBonusModel bonuses = ufc.getSessionData();
        return ufc.loadUserProfile(type, true, lifecycle).then(createBonusListener(appState, bonuses)).asCallback();
    }

    /**
     * Does the same load as claimBonusType but posts no messages. The caller picks forceReload,
     * which claimBonusType always sets to true.
     */
    public static ResultTask<BonusesResponse> requestBonusType(final GameContext context, final CampaignType type, final boolean forceReload, final Lifecycle lifecycle) {
        return ((UserFunController) context.getScreenProvider().getComponent(UserFunController.COMPONENT_KEY)).
                loadUserProfile(type, forceReload, lifecycle);
    }


    /**
     * The server bonus id lands in sortOrder, which claimBonusFlow later sends as the item id to
     * claim. value becomes durationMillis, and expirationDate is parsed into startDate.
     */
    public static CampaignMessage toBonus(final ClaimableBonusCreatedMessage m) {
        CampaignMessage bonus = new CampaignMessage();
        bonus.sortOrder = m.bonusId;
        bonus.type = CampaignType.fromString(m.bonusType);
        bonus.durationMillis = m.value;
        bonus.levelRequirement = m.referenceId;
        bonus.startDate = DateUtils.parseIsoDateTime(m.expirationDate);
        return bonus;
    }

    /**
     * Convert bonus to correct state and push that state in the state machine. Returns true if bonus
     * was handled, otherwise false.
     */
    public static boolean claimNextBonus(final GameContext model) {
        final StateMachine machine = model.getStateMachine2();
        final ClaimableBonusModel claimableBonusModel = ((LobbyNavigator) model.getScreenProvider().getComponent(LobbyNavigator.COMPONENT_KEY)).getClaimableBonusModel();
        final List<CampaignMessage> bonuses = claimableBonusModel.getBonuses();

        // Each pass removes the head and saves the shortened list before deciding, so a bonus
        // whose type is null or maps to no state is dropped and the loop moves on. Example: [null
        // type, LevelUp, Generic] drops the first, pushes LEVEL_UP_BONUS for the second and
        // returns true, leaving [Generic] saved for the next call.
        while (bonuses.size() > 0) {
            final CampaignMessage bonus = bonuses.get(0);
            int nextState = -1;

            if (bonus.type != null) {
                switch (bonus.type) {
                    case StartMoney:
                    case SOI:
                    case DOI:
                        nextState = StateKeys.WELCOME_BONUS;
                        break;
                    case LevelUp:
                        nextState = StateKeys.LEVEL_UP_BONUS;
                        break;
                    case Consent:
                    case Stampcard:
                    case Link:
                    case MemberGetsMember:
                    case Leaderboard:
                    case Compensation:
                        nextState = StateKeys.GENERIC_BONUS;
                        break;
                    // The VIP status fetch starts for every video-ad bonus. With the tracker
                    // enabled, the bonus is claimed at once, with no lifecycle and with profile
                    // sync, and no state is pushed; otherwise it falls back to the generic bonus
                    // screen.
                    case VideoAdLobby:
                        model.getShopState().fetchVipStatus().start();
                        if (model.createTrackerBase().isEnabled()) {
                            claimBonusFlow(bonus, model, null, true).start();
                        } else {
                            nextState = StateKeys.GENERIC_BONUS;
                        }
                        break;
                    case Generic:
                    case Challenge:
                    case LeaderboardV2:
                        nextState = StateKeys.GENERIC_REWARD;
                        break;
                }
            }
            // Removal and save happen before the push, so the bonus handed to the pushed state is
            // no longer in the stored list.
            bonuses.remove(0);
            claimableBonusModel.saveBonuses(bonuses);

            if (nextState >= 0) {
                machine.pushState(nextState, bonus);
                return true;
            }
        }
        // Reached once the list is empty, either from the start or after every remaining bonus was
        // dropped.
        return false;
    }

    public static VoidTask claimBonusWithCallback(final CampaignMessage bonus, final GameContext context, final Lifecycle lifecycle) {
        return claimBonusFlow(bonus, context, lifecycle, true);
    }

    /**
     * Nothing is sent until the returned task is started: its process installs handlers on the
     * prebuilt chain and starts it. The chain begins the lifecycle if there is one, runs the claim
     * request and sends a bonusReward tracking event, then adds one extra step chosen by the game
     * state.
     */
    public static VoidTask claimBonusFlow(final CampaignMessage bonus, final GameContext model, final Lifecycle lifecycle, final boolean needProfileSync) {
        final boolean isGroup = bonus instanceof BonusGroup;
        final UserFunController userFunController = (UserFunController) model.getScreenProvider().getComponent(UserFunController.COMPONENT_KEY);
        // A BonusGroup is claimed in one submitItems call with the sortOrder of each member; any
        // other bonus is claimed by its own sortOrder through loadItem.
        VoidTask requestResultListener = isGroup ?
                userFunController.submitItems(CollectionUtils.map(((BonusGroup) bonus).bonuses, new Function<Integer, CampaignMessage>() {
                    @Override
                    public Integer apply(CampaignMessage bonus) {
                        return bonus.sortOrder;
                    }
                }), null) :
                userFunController.loadItem(bonus.sortOrder, (Lifecycle) null);
        // Runs first so that lifecycle.begin precedes the request; the finalizer below pairs it
        // with lifecycle.end.
        VoidTask startLifecycle = new VoidTask() {
            @Override
            public void process(Object context) {
                if (lifecycle != null) {
                    lifecycle.begin();
                }
                complete();
            }
        };
        final UserAttributeTracker tracker = model.getEventTracker();
        ChainableTask task = ResultTask.of(startLifecycle).then(requestResultListener).then(new ChainableTask() {
            @Override
            public void process(Object params) {
                // A missing type is only logged; the tracking event is still sent with a null type
                // and the chain goes on.
                final boolean hasType = bonus.type != null;
                if (!hasType) {
                    AppLog.error("[" + BonusUtils.class.getSimpleName() + "] - bonus type null");
                }
                tracker.sendEvent(TrackingEvent.Events.bonusReward(bonus.type, bonus.durationMillis));
                onSuccess(null);
            }
        });
        // If the GAME state is not found and needProfileSync is set, the user id and all consents
        // are fetched again. If the GAME state is found, its consent reminder is opened and the
        // user refreshed, whatever needProfileSync says. With neither, nothing is added.
        final StateGameBase currentGameState = (StateGameBase) model.getStateMachine2().findStateById(StateKeys.GAME);
        if (needProfileSync && currentGameState == null) {
            // update consents and profile
            task = task.then(AccountLoginHelper.fetchUserId(userFunController.getServerApi(), userFunController.getRegisterData()))
                    .then(ConsentRequests.requestAllConsents(userFunController.getServerApi(), userFunController.getRegisterData()).asCallback());
        } else if (currentGameState != null) {
            task = task.then(new VoidTask() {
                @Override
                public void process(Object params) {
                    final SlotGameBase exchanger = currentGameState.openConsentReminder();
                    if (exchanger != null) {
                        exchanger.refreshUser();
                    }
                    complete();
                }
            });
        }

        final ChainableTask finalTask = task;
        return new VoidTask() {
            @Override
            public void process(Object context) {
                // Success and failure of the chain are forwarded to this outer task, and the
                // finalizer ends the lifecycle begun in the first step.
                finalTask.setSuccessHandler(new ValueConsumer<Object>() {
                    @Override
                    public void accept(Object value) {
                        onSuccess(null);
                    }
                }).setErrorHandler(new ValueCallback() {
                    @Override
                    public void onValue(Object result, String errorMessage) {
                        onFailure(result, errorMessage);
                    }
                }).setFinalizer(new Runnable() {
                    @Override
                    public void run() {
                        if (lifecycle != null) {
                            lifecycle.end();
                        }
                    }
                }).start();
            }
        };
    }

    /**
     * Wraps animateCounter so the count-up can sit in a task chain; the task completes only after
     * the last step has been published.
     */
    public static VoidTask createProgressAnimation(final TaskScheduler scheduler, final ItemPublisher itemPublisher,
                                                   final int itemId, final long amount, final BalanceFormatter formatter) {
        return new VoidTask() {
            @Override
            public void process(Object params) {
                animateCounter(scheduler, itemPublisher, itemId, amount, formatter, new Runnable() {
                    @Override
                    public void run() {
                        complete();
                    }
                });
            }
        };
    }

    /**
     * Scheduled through scheduleRepeatingCount with a count of 20; the runnable keeps its own step
     * counter. Step cnt publishes amount / 20 * cnt, computed in double and truncated, so amount
     * 1000 shows 50, 100, ... 1000. The completion listener runs once, right after step 20 when
     * cnt becomes 21.
     */
    private static Cancelable animateCounter(final TaskScheduler scheduler, final ItemPublisher itemPublisher, final int itemId, final long amount, final BalanceFormatter moneyFormatter, final Runnable completionListener) {
        int height = 20;
        // Animates number
        return Scheduler.scheduleRepeatingCount(height, scheduler, new Runnable() {
            int cnt = 1;

            @Override
            public void run() {
                final long i = (long) ((double) amount / height * cnt);
                if (moneyFormatter != null) {
                    itemPublisher.publish(itemId, moneyFormatter.formatBalance(i, false));
                } else {
                    itemPublisher.publish(itemId, String.valueOf(i));
                }
                cnt++;
                if (cnt == height + 1) {
                    if (completionListener != null) {
                        completionListener.run();
                    }
                }
            }
        }, 70L);
    }

    /**
     * The task posts one CLAIMABLE_BONUS message per stored bonus and succeeds with the bonus
     * count. Stampcard uses postMessage with no queue, while every other type goes to the LOBBY
     * queue. Example: [Stampcard, LevelUp] makes one plain post and one lobby post, then succeeds
     * with 2.
     */
    public static VoidTask createBonusListener(final AppStateModel appState, final ClaimableBonusModel claimableBonusModel) {
        final List<CampaignType> excludeList = Arrays.asList(CampaignType.Stampcard);

        return new VoidTask() {
            @Override
            public void process(Object processId) {
                for (CampaignMessage bonusMessage : claimableBonusModel.getBonuses()) {
                    if (excludeList.contains(bonusMessage.type)) {
                        appState.postMessage(AppStateModel.MessageType.CLAIMABLE_BONUS);
                    } else {
                        appState.postMessageTo(AppStateModel.MessageType.CLAIMABLE_BONUS, AppStateModel.MessageQueueType.LOBBY);
                    }
                }
                onSuccess(claimableBonusModel.getBonuses().size());
            }
        };
    }

    public static ValueCallback createErrorHandler(final GameContext model, final Class type) {
        return new ValueCallback() {
            @Override
            public void onValue(Object result, String errorMessage) {
                // The text comes from the first source that yields one: the given message, the
                // error message of the response, the message for its status code, and finally the
                // generic localized text.
                String strMsg = errorMessage;
                if (strMsg == null && result instanceof BalanceResponse) {
                    strMsg = ((BalanceResponse) result).getErrorMessage();
                }
                if (strMsg == null && result instanceof ClaimedBonusIdsResponse) {
                    strMsg = ((ClaimedBonusIdsResponse) result).getErrorMessage();
                }
                if (strMsg == null && result instanceof ResponseStatus) {
                    strMsg = model.getPrimaryRequests().getErrorMessage(((ResponseStatus) result).getStatusCode(), type);
                }
                ErrorDialogs.showError(null, strMsg == null ? model.getStringLookup().lookupInContext("loc_cant_claim_bonus") : strMsg, model.getStringLookup());
            }
        };
    }

    /**
     * Only StartMoney and SOI count here, while claimNextBonus also routes DOI to the welcome
     * screen. A null session model gives false.
     */
    public static boolean hasWelcomeBonus(GameContext context) {
        final ClaimableBonusModel claimableBonusModel = ((UserFunController) context.getScreenProvider().
                getComponent(UserFunController.COMPONENT_KEY)).getSessionData();
        if (claimableBonusModel != null) {
            for (CampaignMessage campaignMessage : claimableBonusModel.getBonuses()) {
                if (campaignMessage.type == CampaignType.StartMoney || campaignMessage.type == CampaignType.SOI) {
                    return true;
                }
            }
        }
        return false;
    }

}
