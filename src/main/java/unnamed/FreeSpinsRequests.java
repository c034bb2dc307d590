/*
 * Fetches a game's free-spin packages, asks the user about the first one through a confirmation
 * state, sends the decision to the client, checks the progress of a finished package, and tracks
 * which games currently have free spins. Each request task succeeds only on the expected response
 * type with HTTP 200 and fails otherwise. requestFreeSpinsPrompt runs requestPackages, passes its
 * list to an identity task and to promptUserConfirmation through thenAll, and hands the resulting
 * Object[] to handlePromptResult, which forwards to the accept or reject request. FreespinsModel
 * is the shared state: per-game packages, a campaign-status flag, and the set of free-spin game
 * ids that scheduled tasks shrink as rewards expire.
 */
package unnamed;

import com.ixledor.gta.app.states.StateFreeSpinsFinished;
import com.ixledor.gta.app.states.StateFreeSpinsUserConfirmation;
import com.rennonex.app.mvc.states.StateMachine;
import java.net.HttpURLConnection;

import unnamed.FreespinsModel.FreespinPackage;

import java.util.Date;
import java.util.List;
import java.util.Vector;

public class FreeSpinsRequests {

    /**
     * The outer task reports only true or false: true when the inner chain succeeds, false on any
     * error, so callers never see the failure detail.
     */
    public static ResultTask<Boolean> requestFreeSpinsPrompt(final NrgsClient nrgsClient, final FreespinsModel freespinsModel,
                                                             final GameInfo gameInfo, final StateMachine stateMachine) {
        return new ResultTask<Boolean>() {
            @Override
            public void process(Object input) {
                // thenAll gives the package list to both tasks, so handlePromptResult receives the
                // list next to the user's answer.
                requestPackages(nrgsClient, gameInfo, freespinsModel, null).thenAll(ChainableTask.<List<FreespinPackage>>identity(),
                        promptUserConfirmation(stateMachine)).then(handlePromptResult(nrgsClient, gameInfo))
                        .setSuccessHandler(new ValueConsumer<ResponseStatus>() {
                            @Override
                            public void accept(ResponseStatus result) {
                                // A RejectPackageResponse comes from the branch taken when the
                                // user answered with option 1; the package is then marked consumed
                                // for this game and the campaign flag is raised.
                                if (result instanceof RejectPackageResponse) {
                                    freespinsModel.setCampaignStatusChanged(true);
                                    freespinsModel.consumePackage(gameInfo.getDefaultValue());
                                }
                                onSuccess(true);
                            }
                        }).setErrorHandler(new ValueCallback() {
                    @Override
                    public void onValue(Object o, String s) {
                        onSuccess(false);
                    }
                }).start();
            }
        };
    }

    /**
     * Maps each ActionPrompt into a FreespinPackage for gameInfo's default value, stores the list
     * in freespinsModel when one is given, and succeeds with it.
     */
    public static ResultTask<List<FreespinPackage>> requestPackages(final NrgsClient nrgsClient, final GameInfo gameInfo,
                                                                    final FreespinsModel freespinsModel, final Lifecycle lifecycle) {
        return new ResultTask<List<FreespinPackage>>() {
            @Override
            public void process(Object input) {
                nrgsClient.getPlayerGamesPackages(gameInfo.getDefaultValue(), null, new ResponseStatusListener() {
                    @Override
                    public void onResult(ResponseStatus result) {
                        if (result instanceof PlayerPackagesResponse) {
                            int status = result.getStatusCode();
                            if (status == HttpURLConnection.HTTP_OK) {
                                final List<ActionPrompt> apl = ((PlayerPackagesResponse) result).packages;
                                // An empty package list counts as failure, so the stored packages
                                // for the game are cleared below.
                                if (apl.size() != 0) {
                                    final List<FreespinPackage> pkgs = CollectionUtils.map(apl, new Function<FreespinPackage, ActionPrompt>() {
                                        @Override
                                        public FreespinPackage apply(ActionPrompt a) {
                                            // expirationDate is parsed as an ISO date-time.
                                            return new FreespinPackage(a.packageId, a.action, a.roundsAmount, DateUtils.parseIsoDateTime(a.expirationDate), gameInfo.getDefaultValue());
                                        }
                                    });
                                    if (freespinsModel != null) {
                                        freespinsModel.setPackages(gameInfo.getDefaultValue(), pkgs);
                                    }
                                    onSuccess(pkgs);
                                    return;
                                }
                                onFailure(null, "no packages there");
                            } else {
                                // This failure passes the integer status code, not the response
                                // object, as the first argument.
                                onFailure(status, ((PlayerPackagesResponse) result).getMessage());
                            }
                        } else {
                            onFailure(null, "Unexpected result");
                        }
                        // Clear the stored packages after a failed request
                        if (freespinsModel != null) {
                            freespinsModel.setPackages(gameInfo.getDefaultValue(), null);
                        }

                    }
                }, lifecycle);
            }
        };
    }

    /**
     * Runs on ExecutorHolder.threadPool; a null or already consumed package fails before any
     * request is sent.
     */
    public static void finishFreeSpinsPackage(final NrgsClient nrgsClient, final AppStateModel appStateModel,
                                              final FreespinsModel freespinsModel, final StateMachine stateMachine,
                                              final FreespinPackage p) {
        ResultTask.onExecutor(ExecutorHolder.threadPool, new ResultTask<PackageProgress>() {
            @Override
            public void process(Object input) {

                if (p == null || p.consumed) {
                    onFailure(null, null);
                    return;
                }
                nrgsClient.getPlayerGamesPackage(p.gameId, p.packageId, new ResponseStatusListener() {
                    @Override
                    public void onResult(ResponseStatus result) {
                        // Both a 200 status and the PackageProgress type are required; either
                        // failing gives a failure with no details.
                        if (result.getStatusCode() != HttpURLConnection.HTTP_OK || !(result instanceof PackageProgress)) {
                            onFailure(null, null);
                            return;
                        }
                        onSuccess((PackageProgress) result);
                    }
                }, null);
            }
        }).setSuccessHandler(new ValueConsumer<PackageProgress>() {
            @Override
            public void accept(PackageProgress packageProgress) {
                if (packageProgress != null) {
                    // Marks the package seen as soon as progress arrives, even when no rounds were
                    // played.
                    p.seen = true;
                    if (packageProgress.roundsPlayed.intValue() > 0) {
                        StateFreeSpinsFinished.SpinResult spinResult = new StateFreeSpinsFinished.SpinResult(packageProgress.wonAmount.longValue(),
                                packageProgress.roundsPlayed, p.pending ? p.gameId : 0);

                        appStateModel.addMessage(AppStateModel.MessageType.FREE_SPIN_PACKAGE_FINISHED, spinResult, AppStateModel.MessageQueueType.LOBBY);
                        // The lobby message is queued first, so the CHECK_LOBBY_MESSAGES event
                        // finds it.
                        stateMachine.dispatchEvent(AppCommand.obtain(LobbyNavigator.BackgroundTasks.CHECK_LOBBY_MESSAGES));

                    }
                }
            }
        }).setFinalizer(new Runnable() {
            @Override
            public void run() {
                // The finalizer raises the campaign-status flag for this package check.
                freespinsModel.setCampaignStatusChanged(true);
            }
        }).start();
    }

    /**
     * Expects a two-element array: the package list from the identity task and the Boolean or null
     * from promptUserConfirmation.
     */
    private static ChainableTask<Object[], ResponseStatus> handlePromptResult(final NrgsClient nrgsClient, final GameInfo gameInfo) {
        return new ChainableTask<Object[], ResponseStatus>() {
            @Override
            public void process(Object[] t) {
                if (t.length != 2) return;
                if (!(t[0] instanceof List)) return;
                if (t[1] instanceof Boolean) {
                    List<FreespinPackage> packages = (List<FreespinPackage>) t[0];
                    boolean accept = (Boolean) t[1];
                    if (packages.size() > 0) {
                        FreespinPackage p = packages.get(0);
                        // Only the first package is acted on; true sends acceptPlayerGamesPackage
                        // and false sends rejectPlayerGamesPackage.
                        if (accept) {
                            // forwardTo hands completion to the request task, so its response or
                            // failure becomes this task's outcome.
                            forwardTo(requestPackageSelection(p.packageId, nrgsClient, gameInfo), null);
                        } else {
                            forwardTo(requestPackageActivation(p.packageId, nrgsClient, gameInfo), null);
                        }
                    } else {
                        onFailure(null, "Unexpected result");
                    }
                } else if (t[1] == null) {
                    onSuccess(null);
                }
            }
        };
    }

    /**
     * Sends acceptPlayerGamesPackage for the given package; success requires an
     * AcceptPackageResponse with HTTP 200.
     */
    public static ResultTask<ResponseStatus> requestPackageSelection(final int packageId, final NrgsClient nrgsClient, final GameInfo gameInfo) {
        return new ResultTask<ResponseStatus>() {
            @Override
            public void process(Object input) {
                nrgsClient.acceptPlayerGamesPackage(gameInfo.getDefaultValue(), packageId, new ResponseStatusListener() {
                    @Override
                    public void onResult(ResponseStatus result) {
                        if (result instanceof AcceptPackageResponse) {
                            if (result.getStatusCode() == HttpURLConnection.HTTP_OK) {
                                onSuccess(result);
                            } else {
                                onFailure(result, ((AcceptPackageResponse) result).getMessage());
                            }
                            return;
                        }
                        onFailure(null, "Unexpected response. #FRUSCA#1");
                    }
                }, null);
            }
        };
    }

    /**
     * Sends rejectPlayerGamesPackage for the given package; success requires a
     * RejectPackageResponse with HTTP 200.
     */
    public static ResultTask<ResponseStatus> requestPackageActivation(final int packageId, final NrgsClient nrgsClient, final GameInfo gameInfo) {
        return new ResultTask<ResponseStatus>() {
            @Override
            public void process(Object input) {
                nrgsClient.rejectPlayerGamesPackage(gameInfo.getDefaultValue(), packageId, new ResponseStatusListener() {
                    @Override
                    public void onResult(ResponseStatus result) {
                        if (result instanceof RejectPackageResponse) {
                            if (result.getStatusCode() == HttpURLConnection.HTTP_OK) {
                                onSuccess(result);
                            } else {
                                onFailure(result, ((RejectPackageResponse) result).getMessage());
                            }
                            return;
                        }
                        onFailure(null, "Unexpected response. #FRUSCA#2");
                    }
                }, null);
            }
        };
    }

    /**
     * Fetches all player packages and forwards a 200 response into scheduleFreeSpinNotifications.
     * The current state is the callback sink (null without a state machine); the app's scheduler
     * times the removals.
     */
    public static VoidTask requestFreeSpinsState(final AppMvcController appController, final FreespinsModel freespinsModel,
                                                 final GameListModel gameListModel) {
        return new VoidTask() {
            @Override
            public void process(Object input) {
                appController.getNrgsClient().getPlayerPackages(new ResponseStatusListener() {
                    @Override
                    public void onResult(ResponseStatus result) {
                        // A typed response with a non-200 status fails with its message, and any
                        // other type fails with the fixed text below.
                        if (result instanceof PlayerGamePackagesResponse) {
                            if (result.getStatusCode() == HttpURLConnection.HTTP_OK) {
                                final StateMachine stateMachine = appController.getStateMachine2();
                                final StateBase state = stateMachine != null ? stateMachine.getCurrentState() : null;
                                // The response becomes the input of the scheduling task, whose
                                // completion then completes this task.
                                forwardTo(scheduleFreeSpinNotifications(state, appController.getScheduler(),
                                        freespinsModel, gameListModel), (PlayerGamePackagesResponse) result);
                            } else {
                                onFailure(result, ((PlayerGamePackagesResponse) result).getMessage());
                            }
                            return;
                        }
                        onFailure(null, "Unexpected response. #FRUSCA#3");
                    }
                }, null);
            }
        };
    }

    /**
     * Rebuilds the set of free-spin game ids. Only NEW or ACCEPTED rewards count, and only for
     * game ids that gameListModel knows a name for. Each game is added once and scheduled for
     * removal when its reward's expirationDate passes.
     */
    static ChainableTask<PlayerGamePackagesResponse, Object> scheduleFreeSpinNotifications(final CallbackSink callbackSink,
            final TaskScheduler scheduler, final FreespinsModel freespinsModel, final GameListModel gameListModel) {
        return new ChainableTask<PlayerGamePackagesResponse, Object>() {
            @Override
            public void process(PlayerGamePackagesResponse t) {
                // A null response leaves the model untouched, yet the task still succeeds.
                if (t != null) {
                    // Collects ids across all rewards, so a game listed by two rewards is added
                    // once and scheduled with the expiry of the first reward that has time left.
                    Vector<Integer> freeSpinGameIds = new Vector<Integer>();
                    for (Reward reward : t.games) {
                        if (GamePackageState.NEW.equals(reward.status) || GamePackageState.ACCEPTED.equals(reward.status)) {
                            if (reward.gameIds == null) {
                                continue;
                            }
                            List<Integer> supported = CollectionUtils.filter(reward.gameIds, new Function<Boolean, Integer>() {
                                @Override
                                public Boolean apply(Integer integer) {
                                    return gameListModel.getGameName(integer) != null;
                                }
                            });
                            if (supported.isEmpty()) {
                                continue;
                            }
                            // The current time is read once per reward, so all games of that
                            // reward measure their delay from the same instant.
                            long time = new Date().getTime();
                            for (final Integer gameId : supported) {
                                Date d;
                                // Tries the trimmed fractional-second format first and ISO as a
                                // fallback. An unparseable expirationDate gives expire 0, and the game is
                                // skipped.
                                d = DateUtils.tryParseDate(DateUtils.trimFractionalSeconds(reward.expirationDate), "yyyy-MM-dd'T'HH:mm:ss.SSS");
                                if (d == null) {
                                    d = DateUtils.parseIsoDateTime(reward.expirationDate);
                                }
                                // Delay in milliseconds until expiry; an expirationDate 10 minutes ahead
                                // gives 600000.
                                long expire = d != null ? d.getTime() - time : 0;
                                // A reward that has already expired gives a delay of zero or less,
                                // so its games are neither added nor scheduled.
                                if (expire > 0 && !freeSpinGameIds.contains(gameId)) {
                                    freeSpinGameIds.add(gameId);

                                    // Each removal drops one game id from the model when its delay
                                    // elapses, with the callback sink passed to the scheduler.
                                    scheduler.schedule(callbackSink, new Runnable() {
                                        @Override
                                        public void run() {
                                            if (freespinsModel != null) {
                                                freespinsModel.removeFreeSpinGameId(gameId);
                                            }
                                        }
                                    }, expire);
                                }
                            }
                        }
                    }
                    // Replaces the whole id set from this response; an empty result is stored as
                    // null rather than as an empty collection.
                    freespinsModel.setFreeSpinGameIds(freeSpinGameIds.isEmpty() ? null : freeSpinGameIds);
                }
                onSuccess(null);
            }
        };
    }

    /**
     * Looks only at the first package; a PROMPT_USER action pushes the confirmation state, and
     * this task stays pending until the user's answer arrives.
     */
    static ChainableTask<List<FreespinPackage>, Boolean> promptUserConfirmation(final StateMachine stateMachine) {
        return new ChainableTask<List<FreespinPackage>, Boolean>() {
            @Override
            public void process(List<FreespinPackage> packageList) {
                if (packageList != null) {
                    if ((packageList != null) && (packageList.size() > 0)) {
                        FreespinPackage p = packageList.get(0);
                        if (p != null) {
                            if (p.action == ClientAction.PROMPT_USER) {
                                StateFreeSpinsUserConfirmation.SpinOffer offer = new StateFreeSpinsUserConfirmation.SpinOffer(p, new ResultCallback() {
                                    @Override
                                    public void onResult(int i) {
                                        // Answer 0 maps to true, which leads to the accept
                                        // request, 1 to false, which leads to the reject request,
                                        // and any other value fails.
                                        if (i == 0) {
                                            onSuccess(true);
                                        } else if (i == 1) {
                                            onSuccess(false);
                                        } else {
                                            onFailure(null, "Unexpected user response");
                                        }
                                    }
                                });
                                stateMachine.pushState(LobbyNavigator.StateKeys.FREE_SPINS_USER_CONFIRMATION, offer);
                            } else {
                                // A package that needs no prompt succeeds with null, which
                                // handlePromptResult treats as nothing to send.
                                onSuccess(null);
                            }
                        }
                    }
                }
                else {
                    // A null list fails here, unlike an empty list, which falls through the checks
                    // above.
                    onFailure(null, "Unexpected result");
                }
            }
        };
    }

}
