/*
 * Builds asynchronous tasks that call the consent, marketing-settings and consent-bonus endpoints
 * of a client, and copies the results into a UserModel. Each request task succeeds only when the
 * listener receives the expected response type with HTTP 200; any other result fails, with the
 * response's message when the type matches. Handler tasks such as onConsentResult and
 * onStatusResult store fetched values in the model, and the public flows join requests and
 * handlers with then, allOf or unwrap, then asCallback. Static predicates read the stored
 * ConfigEntry values to decide whether a ConsentState is built and whether a consent reminder is
 * due, based on counters checked against AppConfig thresholds. The class has no fields, so all
 * shared state lives in the models passed in.
 */
package unnamed;

import java.net.HttpURLConnection;
import java.util.List;

public class ConsentRequests {

    /**
     * Each process call sends one getConsentBonus request for itemId; the input argument is
     * ignored, and the task completes from the listener rather than from process itself.
     */
    public static ResultTask<AmountResponse> requestItem(final MobileCoreService service, final int itemId) {
        return new ResultTask<AmountResponse>() {
            @Override
            public void process(Object input) {
                service.getConsentBonus(itemId, new ResponseStatusListener() {
                    @Override
                    public void onResult(ResponseStatus result) {
                        final String desc;
                        // The type test comes before the status test, so a 200 status on an
                        // unexpected response class still ends in onFailure.
                        if (result instanceof AmountResponse) {
                            AmountResponse rsp = (AmountResponse) result;
                            if (result.getStatusCode() == HttpURLConnection.HTTP_OK) {
                                onSuccess(rsp);
                                return;
                            }
                            // A typed response with a non-200 status fails with its own message;
                            // e.g. a 404 AmountResponse passes rsp.getMessage() to onFailure.
                            desc = rsp.getMessage();
                        } else {
                            // Any other result type fails with a null description, but the raw
                            // result is still handed to onFailure.
                            desc = null;
                        }
                        onFailure(result, desc);
                    }
                }, null);
            }
        };
    }

    /**
     * Reads the marketing settings with the same 200 rule; requestConsentChain feeds its response
     * into onStatusResult.
     */
    private static ResultTask<NewsletterSettingsResponse> requestStatus(final NrgsClient client) {
        return new ResultTask<NewsletterSettingsResponse>() {
            @Override
            public void process(Object input) {
                client.getMarketingSettings(new ResponseStatusListener() {
                    @Override
                    public void onResult(ResponseStatus result) {
                        final String desc;
                        if (result instanceof NewsletterSettingsResponse) {
                            NewsletterSettingsResponse rsp = (NewsletterSettingsResponse) result;
                            if (result.getStatusCode() == HttpURLConnection.HTTP_OK) {
                                onSuccess(rsp);
                                return;
                            }
                            desc = rsp.getMessage();
                        } else {
                            desc = null;
                        }
                        onFailure(result, desc);
                    }
                }, null);
            }
        };
    }

    /**
     * Sends flag through setMarketingSettings and reports the PlainResponse; it is exposed only
     * through requestConsentStatus.
     */
    private static ResultTask<PlainResponse> requestStatusWithFlag(final NrgsClient client, final boolean flag) {
        return new ResultTask<PlainResponse>() {
            @Override
            public void process(Object input) {
                client.setMarketingSettings(flag, new ResponseStatusListener() {
                    @Override
                    public void onResult(ResponseStatus result) {
                        final String desc;
                        if (result instanceof PlainResponse) {
                            PlainResponse rsp = (PlainResponse) result;
                            if (result.getStatusCode() == HttpURLConnection.HTTP_OK) {
                                onSuccess(rsp);
                                return;
                            }
                            desc = rsp.getMessage();
                        } else {
                            desc = null;
                        }
                        onFailure(result, desc);
                    }
                }, null);
            }
        };
    }

    /**
     * Copies the newsletter field into playerInfo; a null input leaves the model unchanged, yet
     * the task still succeeds so the chain completes.
     */
    private static ChainableTask<NewsletterSettingsResponse, Object> onStatusResult(final UserModel playerInfo) {
        return new ChainableTask<NewsletterSettingsResponse, Object>() {
            @Override
            public void process(NewsletterSettingsResponse input) {
                if (input != null) {
                    playerInfo.setReceivingNewsletter(input.newsletter);
                }
                onSuccess(null);
            }
        };
    }

    /**
     * Fetches the stored consent for one ConsentType; onConsentResult consumes its ConsentResponse
     * in requestConsentFlow and requestConsentPipeline.
     */
    private static ResultTask<ConsentResponse> requestConsent(final NrgsClient client, final ConsentType type) {
        return new ResultTask<ConsentResponse>() {
            @Override
            public void process(Object input) {
                client.getConsent(type, new ResponseStatusListener() {
                    @Override
                    public void onResult(ResponseStatus result) {
                        final String desc;
                        if (result instanceof ConsentResponse) {
                            ConsentResponse rsp = (ConsentResponse) result;
                            if (result.getStatusCode() == HttpURLConnection.HTTP_OK) {
                                onSuccess(rsp);
                                return;
                            }
                            desc = rsp.getMessage();
                        } else {
                            desc = null;
                        }
                        onFailure(result, desc);
                    }
                }, null);
            }
        };
    }

    /**
     * Writes flag for one ConsentType through setConsent; success requires an AcknowledgeResponse
     * with HTTP 200.
     */
    private static ResultTask<AcknowledgeResponse> requestConsentWithFlag(final NrgsClient client, final ConsentType type,
                                                                          final boolean flag) {
        return new ResultTask<AcknowledgeResponse>() {
            @Override
            public void process(Object input) {
                client.setConsent(type, flag, new ResponseStatusListener() {
                    @Override
                    public void onResult(ResponseStatus result) {
                        final String desc;
                        if (result instanceof AcknowledgeResponse) {
                            AcknowledgeResponse rsp = (AcknowledgeResponse) result;
                            if (result.getStatusCode() == HttpURLConnection.HTTP_OK) {
                                onSuccess(rsp);
                                return;
                            }
                            desc = rsp.getMessage();
                        } else {
                            desc = null;
                        }
                        onFailure(result, desc);
                    }
                }, null);
            }
        };
    }

    /**
     * Turns a ConsentResponse into a ConfigEntry and stores it in the UserModel slot that matches
     * type.
     */
    private static ChainableTask<ConsentResponse, Object> onConsentResult(final UserModel playerInfo, final ConsentType type) {
        return new ChainableTask<ConsentResponse, Object>() {
            @Override
            public void process(ConsentResponse response) {
                if (response != null) {
                    // The five response fields go into the ConfigEntry constructor in this order;
                    // the predicates below read it back through getEnabled, getLabel, getVisible,
                    // getName and getUrl.
                    ConfigEntry txt = new ConfigEntry(response.hasAcceptedLatestVersion,
                            response.consentLatestVersion, response.wasAccepted,
                            response.consentVersion, response.consentDateUtc);
                    switch (type) {
                        case DataPrivacyPolicy: playerInfo.setDppConsent(txt); break;
                        case MarketingProfiling: playerInfo.setMpConsent(txt); break;
                        case GeneralTerms: playerInfo.setGtcConsent(txt); break;
                        // A ConsentType without a case here is dropped, and the built entry is
                        // discarded.
                        default:
                    }
                }
                // Succeeds with null even when response is null, so a missing response never stops
                // the chain.
                onSuccess(null);
            }
        };
    }

    /**
     * Routes a ResponseStatusListener result into callback, using the same RawResponse and 200 rule as
     * the request tasks.
     */
    private static ResponseStatusListener wrapCallback(final ResultTask<RawResponse> callback) {
        return new ResponseStatusListener() {
            @Override
            public void onResult(ResponseStatus result) {
                // desc stays null unless the result is a RawResponse, so other types fail with no
                // message.
                String desc = null;
                if (result instanceof RawResponse) {
                    RawResponse rsp = (RawResponse)result;
                    if (result.getStatusCode() == HttpURLConnection.HTTP_OK) {
                        // callback is the task that sent the request, so the response completes
                        // that same task.
                        callback.onSuccess(rsp);
                        return;
                    }
                    desc = rsp.getMessage();
                }
                callback.onFailure(result, desc);
            }
        };
    }

    /**
     * Sends client.getGtc and completes this task with its RawResponse through wrapCallback(this);
     * the input is ignored.
     */
    public static ResultTask<RawResponse> acceptGeneralTerms(final NrgsClient client) {
        return new ResultTask<RawResponse>() {
            @Override
            public void process(Object input) {
                client.getGtc(wrapCallback(this), null);
            }
        };
    }

    /**
     * Same pattern as acceptGeneralTerms, but calls client.getDpp.
     */
    public static ResultTask<RawResponse> acceptPrivacyPolicy(final NrgsClient client) {
        return new ResultTask<RawResponse>() {
            @Override
            public void process(Object input) {
                client.getDpp(wrapCallback(this), null);
            }
        };
    }

    /**
     * Same pattern as acceptGeneralTerms, but calls client.getMp.
     */
    public static ResultTask<RawResponse> acceptMarketingProfiling(final NrgsClient client) {
        return new ResultTask<RawResponse>() {
            @Override
            public void process(Object input) {
                client.getMp(wrapCallback(this), null);
            }
        };
    }

    /**
     * Runs the general-terms and data-privacy refresh flows through ResultTask.allOf; each flow
     * stores its ConfigEntry in playerInfo, while marketing profiling is refreshed separately
     * through requestMarketingUpdate.
     */
    public static ChainableTask<Object, Object[]> requestAllConsents(NrgsClient client, UserModel playerInfo) {
        ChainableTask[] tasks = new ChainableTask[] {
                requestTermsUpdate(client, playerInfo),
                requestPolicyUpdate(client, playerInfo)
        };
        return ResultTask.allOf(tasks);
    }

    public static ChainableTask<Object, AcknowledgeResponse> requestConsentFlag(NrgsClient client, final boolean flag) {
        // General terms are always set to true; only the data privacy policy follows flag, and
        // then makes the policy request follow the terms request.
        return requestTermsFlag(client).then(requestPolicyFlag(client, flag));
    }

    private static VoidTask requestTermsUpdate(NrgsClient client, UserModel playerInfo) {
        return requestConsentFlow(client, playerInfo, ConsentType.GeneralTerms);
    }

    /**
     * Always sends true for the general terms consent.
     */
    private static ResultTask<AcknowledgeResponse> requestTermsFlag(NrgsClient client) {
        return requestConsentWithFlag(client, ConsentType.GeneralTerms, true);
    }

    private static VoidTask requestPolicyUpdate(NrgsClient client, UserModel playerInfo) {
        return requestConsentFlow(client, playerInfo, ConsentType.DataPrivacyPolicy);
    }

    private static ResultTask<AcknowledgeResponse> requestPolicyFlag(NrgsClient client, boolean flag) {
        return requestConsentWithFlag(client, ConsentType.DataPrivacyPolicy, flag);
    }

    /**
     * Refreshes only the marketing profiling consent and stores it through onConsentResult.
     */
    public static VoidTask requestMarketingUpdate(NrgsClient client, UserModel playerInfo) {
        return requestConsentFlow(client, playerInfo, ConsentType.MarketingProfiling);
    }

    public static ResultTask<AcknowledgeResponse> requestMarketingFlag(NrgsClient client, boolean flag) {
        return requestConsentWithFlag(client, ConsentType.MarketingProfiling, flag);
    }

    public static VoidTask requestConsentChain(NrgsClient client, UserModel playerInfo) {
        // Fetches marketing settings, stores the newsletter flag, and exposes the chain as a
        // VoidTask through asCallback.
        return requestStatus(client).then(onStatusResult(playerInfo)).asCallback();
    }

    public static ResultTask<PlainResponse> requestConsentStatus(NrgsClient client, boolean flag) {
        return requestStatusWithFlag(client, flag);
    }

    /**
     * Returns null when nothing needs showing; otherwise the builder carries HEADER_AND_ACCEPT,
     * CHECK, or both.
     */
    public static ConsentState buildConsentState(UserModel playerInfo) {
        ConsentState.ConsentStateBuilder csb = null;
        boolean acceptGTC = isConsentAccepted(playerInfo.getGtcConsent());
        boolean acceptDPP = isConsentAccepted(playerInfo.getDppConsent());
        // Missing, null-valued or false general terms or privacy consent forces HEADER_AND_ACCEPT;
        // e.g. GTC enabled but DPP null gives HEADER_AND_ACCEPT.
        if (!acceptGTC || !acceptDPP) {
            csb = new ConsentState.ConsentStateBuilder();
            csb.setAcceptMode(ConsentState.AcceptMode.HEADER_AND_ACCEPT);
        }
        boolean acceptDialog = isConsentComplete(playerInfo.getMpConsent());
        boolean acceptChanged = hasChangedConsent(playerInfo.getMpConsent());
        // Marketing consent needs CHECK when its entry is incomplete or its name and url differ;
        // with GTC and DPP accepted and a complete, unchanged MP entry, csb stays null and null is
        // returned.
        if (!acceptDialog || acceptChanged) {
            if (csb == null) {
                csb = new ConsentState.ConsentStateBuilder();
            }
            csb.setAction(ConsentState.ConsentAction.CHECK);
        }
        // The builder is created lazily, so a null return means neither condition held.
        return csb != null ? csb.build() : null;
    }

    public static boolean needsConsentPrompt(UserModel playerInfo, ChallengesModel challengesModel,
                                             RaceModel raceModel, int gameId, final AppConfig appConfig,
                                             ConsentReminderModel consentReminderModel, AppStateModel appStateModel) {
        ConfigEntry consent = playerInfo.getMpConsent();
        // Treats a missing entry or a null enabled value the same as false, so only an explicit
        // true stops the reminder.
        boolean offered = consent != null && consent.getEnabled() != null && consent.getEnabled();
        boolean reminderAvailable = consentReminderModel.getConsentReminderAvailable();
        // An accepted marketing consent or an unavailable reminder returns false before any
        // eligibility counter is read.
        if (!offered && reminderAvailable) {
            return isEligible(playerInfo, challengesModel, raceModel, gameId, appConfig, appStateModel);
        }
        return false;
    }

    /**
     * Checks four triggers in order and returns true at the first one that holds: startups,
     * purchases, challenge milestones, then race points.
     */
    private static boolean isEligible(UserModel playerInfo, ChallengesModel challengesModel, RaceModel raceModel,
                                      int gameId, AppConfig appConfig, AppStateModel appStateModel) {
        int startupCount = appStateModel.getStartupCount();
        // Fires only on the exact startup count; with consentStart 3, count 3 passes and counts 2
        // and 4 do not.
        if (startupCount > 0 && startupCount == appConfig.getConsentStart()) {
            return true;
        }
        int purchaseCount = playerInfo.getNumPurchases();
        int consentPurchase = appConfig.getConsentPurchase();
        // A first purchase always qualifies; after that only the exact threshold does, so with
        // consentPurchase 5 counts 1 and 5 pass and 2 does not.
        if (purchaseCount == 1 || (purchaseCount > 0 && purchaseCount == consentPurchase)) {
            return true;
        }
        Challenge active = challengesModel.getActiveChallenge();
        if (active != null) {
            int milestoneCount = challengesModel.getCompletedMilestoneCount();
            int consentChallenge = appConfig.getConsentChallenge();
            // With consentChallenge 4, milestone counts 1, 4 and 5 pass and 2 and 3 do not, and
            // only when the active challenge lists gameId.
            if (milestoneCount == 1 || milestoneCount >= consentChallenge) {
                List<Integer> ids = active.allSupportedGameIds;
                // gameId is autoboxed to Integer, so contains compares by value.
                if (ids != null && ids.contains(gameId)) {
                    return true;
                }
            }
        }
        long points = raceModel.getGainedPoints();
        int consentRace = appConfig.getConsentLeaderboard();
        // Zero points never qualify; with consentLeaderboard 500, 500 points pass and 499 do not.
        if (points != 0 && points >= consentRace) {
            return true;
        }
        return false;
    }

    public static VoidTask requestConsentPipeline(final ConsentType consentType, NrgsClient client,
                                                  UserModel playerInfo, boolean i) {
        // Writes the consent with flag i, reads it back, and stores the fresh response in
        // playerInfo, so the model reflects what the server returns after the write.
        return requestConsentWithFlag(client, consentType, i)
                .then(requestConsent(client, consentType))
                .then(onConsentResult(playerInfo, consentType))
                .asCallback();
    }

    private static VoidTask requestConsentFlow(NrgsClient client, UserModel playerInfo, final ConsentType consentType) {
        // The fetch task goes through ResultTask.unwrap before onConsentResult is chained, and
        // asCallback exposes the chain as a VoidTask.
        return ResultTask.unwrap(requestConsent(client, consentType))
                .then(onConsentResult(playerInfo, consentType))
                .asCallback();
    }

    public static boolean hasConsentData(ConfigEntry consent) {
        // Both null and empty labels count as no data.
        return consent != null && consent.getLabel() != null && !consent.getLabel().isEmpty();
    }

    public static boolean isConsentAccepted(ConfigEntry consent) {
        // The Boolean is null-checked before unboxing, so a null enabled value gives false rather
        // than an exception.
        return consent != null && consent.getEnabled() != null && consent.getEnabled();
    }

    private static boolean hasValidConsent(ConfigEntry consent) {
        // Only the presence of the visible value is checked, not whether it is true.
        return consent != null && consent.getVisible() != null && hasConsentData(consent) && consent.getUrl() != null;
    }

    /**
     * True only when name and url are both present and differ; a null on either side counts as
     * unchanged.
     */
    private static boolean hasChangedConsent(ConfigEntry consent) {
        if (consent != null) {
            String newValue = consent.getName();
            String oldValue = consent.getUrl();
            return newValue != null && oldValue != null && !newValue.equals(oldValue);
        }
        return false;
    }

    private static boolean isConsentComplete(ConfigEntry consent) {
        // Requires enabled to be present but ignores its value, so an entry with enabled false can
        // still count as complete.
        return consent != null && consent.getEnabled() != null && hasValidConsent(consent);
    }
}
