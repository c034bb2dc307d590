/*
 * Turns deep-link parameters and push payloads into pending deep-link state on the app-state
 * model, then acts on that state once the user is logged in. applyDeepLinkParams and
 * handleDeepLinks write a confirmation token or a target/value pair into AppStateModel.
 * dispatchDeepLinks chains the CRM-action callback and then the token callback on the thread pool,
 * and each callback reads, uses and clears its own part of that state. When the user is not logged
 * in, both callbacks only log and complete, so the state stays for a later run. The nested tasks
 * each wrap one server call and map its response to success or to a failure message.
 */
package com.ixledor.gta;

import com.ixledor.gta.app.usecases.CrmActionUseCases;
import java.net.HttpURLConnection;

import java.util.Hashtable;
import java.util.Map;
import java.util.Set;

import unnamed.AdvantageHelper;
import unnamed.AppStateModel;
import unnamed.AvailabilityResponse;
import unnamed.BonusInfoResponse;
import unnamed.BonusUtils;
import unnamed.BonusesResponse;
import unnamed.CampaignMessage;
import unnamed.ConfigAccessor;
import unnamed.ConfigReader;
import unnamed.ErrorDialogs;
import unnamed.ExecutorHolder;
import unnamed.GameContext;
import unnamed.LobbyNavigator;
import unnamed.LogFacade;
import unnamed.NrgsClient;
import unnamed.ValuePair;
import unnamed.ResponseStatus;
import unnamed.ResponseStatusListener;
import unnamed.ResultTask;
import unnamed.SimpleResponse;
import unnamed.StringResolver;
import unnamed.ValueCallback;
import unnamed.ValueConsumer;
import unnamed.VoidTask;

public abstract class DeepLinkHelper {

  /**
   * Key under which applyDeepLinkParams looks for the email-confirmation token.
   */
  public static final String DEEP_REGISTRATION_NRGS_TOKEN = ".nrgs-ce-token";

  /**
   * Key of a bonus code; applyDeepLinkParams stores its value as a BONUS action.
   */
  public static final String DEEP_LINK_BONUS_CODE = "code";

  /**
   * Keys of an explicit action target and its value, read as a pair by applyDeepLinkParams and
   * parseDeepLink; both must be non-empty to count.
   */
  public static final String DEEP_TARGET = "target";

  public static final String DEEP_VALUE = "value";

  /**
   * Returns a task that consumes the stored confirmation token. The token is cleared only on the
   * logged-in path, so a run before login keeps it for the next dispatch. complete() is reached on
   * both paths, so the chain in dispatchDeepLinks is not held up.
   */
  public static VoidTask createTokenCallback(final GameContext context) {
    return new VoidTask() {

      @Override
      public void process(Object arg) {
        if(!context.getNrgsClient().isLoggedIn()) {
          LogFacade.info("[DeepLinkHelper] - not logged in yet -> process later");
        }
        else {
          LobbyNavigator lobbyNavigator = (LobbyNavigator) context.getScreenProvider().getComponent(LobbyNavigator.COMPONENT_KEY);
          AppStateModel appState = lobbyNavigator.getModelStore().getAppState();
          // confirmEmail only starts an asynchronous chain, so the token is cleared right after
          // the chain starts, not after the server answers. A null or empty token makes
          // confirmEmail return at once.
          confirmEmail(appState.getDeepLinkNrgsToken(), context);
          appState.setDeepLinkNrgsToken(null);
        }
        complete();
      }
      
    };
  }
  
  private static void confirmEmail(String deepLinkNrgsToken, final GameContext context) 
  {
    if(deepLinkNrgsToken == null || deepLinkNrgsToken.isEmpty())
    {
      return;
    }

    // Lobby state is read once and captured, so the chosen second step and the success handler
    // agree even if the state changes while the server call runs.
    final boolean lobbyState = AdvantageHelper.isLobbyState(context);
    final StringResolver resolver = context.getPrimaryRequests();
    
      // In lobby state the confirmation is followed by a DOI bonus-type request and, on success,
      // by claiming the next bonus. Otherwise the second step yields null at once and the lobby's
      // message router is flushed instead.
      ResultTask.of(new TokenConfirmTask(context.getNrgsClient(), resolver, deepLinkNrgsToken))
      .then(
          lobbyState ? 
              BonusUtils.requestBonusType(
                      context, CampaignMessage.CampaignType.DOI, true, null) 
                    : 
              ResultTask.<BonusesResponse> immediate(null))
                .setSuccessHandler(new ValueConsumer<BonusesResponse>() {
                  @Override
                  public void accept(BonusesResponse response) {
                    if(lobbyState) 
                    {
                      BonusUtils.claimNextBonus(context);
                    }
                    else{
                      ((LobbyNavigator) context.getScreenProvider().getComponent(LobbyNavigator.COMPONENT_KEY)).getMessageRouter().flush();
                    }
                  }
                })
                .setErrorHandler(new ValueCallback() {
                  @Override
                  public void onValue(Object value, String message) {
                    
                    // A failure without a message gets one resolved by status code. When the
                    // failure value is not a ResponseStatus, the code stays -1 and the resolver is
                    // asked for -1.
                    if(message == null) {
                      int code = -1;
                      if(value instanceof ResponseStatus) {
                        code = ((ResponseStatus) value).getStatusCode();
                      }
                      message = resolver.resolve(code, DeepLinkHelper.class);
                    }
                    
                    ErrorDialogs.showError(
                            context.getTimeline().getString("loc_register_email_confirmation_error_title"),
                            message, 
                            context.getTimeline());
                  }
                })
      .start();

  }
  
  /**
   * Returns a task that performs the stored CRM action. When fromString yields null for the stored
   * target, or the value is missing, no action runs, but the pair is still cleared, so such a link
   * is dropped rather than retried. Before login nothing is read or cleared.
   */
  public static VoidTask createCrmActionCallback(final GameContext context){
    return new VoidTask() {

      @Override
      public void process(Object arg) {
        if(!context.getNrgsClient().isLoggedIn()) {
          LogFacade.info("[DeepLinkHelper] - not logged in yet -> process later");
        }
        else{
          LobbyNavigator lobbyNavigator = (LobbyNavigator) context.getScreenProvider().getComponent(LobbyNavigator.COMPONENT_KEY);
          AppStateModel appState = lobbyNavigator.getModelStore().getAppState();
          
          CrmActionUseCases.ActionType target = CrmActionUseCases.ActionType.fromString(appState.getLinkTarget());
          String value = appState.getLinkValue();

          if(target != null && value != null){
            ValuePair<CrmActionUseCases.ActionType, String> deeplink = new ValuePair<CrmActionUseCases.ActionType, String>(target, value);
            CrmActionUseCases.performAction(deeplink, context);
          }
          
          appState.setDeepLink(null, null);
        }
        complete();
      }
      
    };
  }

  /**
   * Copies deep-link parameters into the app state and reports whether anything was stored. A
   * non-null error is only logged and gives false, and a null context or args also gives false.
   * Three sources are checked in order, each needing a non-empty string: the confirmation token, a
   * bonus code stored as a BONUS action, and an explicit target/value pair. The last two write the
   * same deep-link slot, so with code=ABC, target=open and value=shop the stored pair is (open,
   * shop) and the result is true.
   */
  public static boolean applyDeepLinkParams(GameContext context, ConfigReader args, String error){
    boolean wasChanged = false;
    if(error != null){
      LogFacade.error("DeepLink Error: " + error);
    }
    else if(context != null && args != null){
      LobbyNavigator lobbyNavigator = (LobbyNavigator) context.getScreenProvider().getComponent(LobbyNavigator.COMPONENT_KEY);
      AppStateModel appState = lobbyNavigator.getModelStore().getAppState();
      
      String nrgsCrmToken = args.getString2(DEEP_REGISTRATION_NRGS_TOKEN, null); 
      if(nrgsCrmToken != null && !nrgsCrmToken.isEmpty()){
        appState.setDeepLinkNrgsToken(nrgsCrmToken);
        wasChanged = true;
      }
      
      nrgsCrmToken = args.getString2(DEEP_LINK_BONUS_CODE, null); 
      if(nrgsCrmToken != null && !nrgsCrmToken.isEmpty()){
        appState.setDeepLink(CrmActionUseCases.ActionType.BONUS.toString(), nrgsCrmToken);
        wasChanged = true;
      }
      
      nrgsCrmToken = args.getString2(DEEP_TARGET, null);
      String value = args.getString2(DEEP_VALUE, null);
      
      if(nrgsCrmToken != null && !nrgsCrmToken.isEmpty() && value != null && !value.isEmpty()){
        appState.setDeepLink(nrgsCrmToken, value);
        wasChanged = true;
      }
      
    }
    return wasChanged;
  }
  
  /**
   * Chains the CRM-action task and then the token task, each set to run on the shared thread pool;
   * both callbacks call complete() on every path.
   */
  public static void dispatchDeepLinks(GameContext context){
    ResultTask.onExecutor(ExecutorHolder.threadPool, createCrmActionCallback(context))
            .thenOn(ExecutorHolder.threadPool, createTokenCallback(context))
            .start();
  }

  /**
   * Extracts a (target, value) pair from a push payload. A null map becomes an empty table for
   * ConfigAccessor. When neither target nor value is present, a key whose ActionType toString
   * matches it ignoring case and whose value is non-empty is returned, taking the first in the
   * table's iteration order. Otherwise both target and value must be non-empty; a lone target or
   * lone value, or no match, gives null.
   */
  private static ValuePair<String, String> parseDeepLink(Map<String, String> pushData) {

    Hashtable<String, String> data = pushData != null ? new Hashtable<String, String>(pushData) : new Hashtable<String, String>();
    
    ConfigAccessor deeplink = new ConfigAccessor(data);
    
    String key = deeplink.getString(DEEP_TARGET, null);
    String value = deeplink.getString(DEEP_VALUE, null);

    if(key == null && value == null){
      
    // without explicit target/value, a key named like an action is used
    Set<String> keys = data.keySet();
    for(String k : keys){
      String v = null;
      CrmActionUseCases.ActionType actions[] = CrmActionUseCases.ActionType.values();
      for(CrmActionUseCases.ActionType action : actions){
        v = action.toString().equalsIgnoreCase(k) ? data.get(k) : null;
        if(v != null && !v.isEmpty()){
          return new ValuePair<String, String>(k, v);
        }
      }
    }
    }

    if(key != null && !key.isEmpty() && value != null && !value.isEmpty()){
      return new ValuePair<String, String>(key, value);
    }

    return null;
  }

  /**
   * Stores a pair parsed from a push payload and runs only the CRM-action task. Before login that
   * task leaves the pair for a later dispatchDeepLinks. A null payload or context, or no parsable
   * pair, does nothing.
   */
  public static void handleDeepLinks(final Map<String, String> pushData, final GameContext context) {
    if(pushData != null && context != null){
      ValuePair<String, String> candidate = parseDeepLink(pushData);
      if(candidate != null){
        ((LobbyNavigator) context.getScreenProvider().getComponent(LobbyNavigator.COMPONENT_KEY)).getModelStore().getAppState().setDeepLink(candidate.first, candidate.second);
        ResultTask.onExecutor(ExecutorHolder.threadPool, createCrmActionCallback(context))
            .start();
      }
    }
  }
  
  /**
   * Queries the server with the given email and yields the boolean flag of the response.
   */
  public static class EmailRegistrationTask extends ResultTask<Boolean> {
    private NrgsClient api;
    private StringResolver resources;
    private String email;

    public EmailRegistrationTask(NrgsClient api, StringResolver resources, String email) {
      super();
      this.api = api;
      this.resources = resources;
      this.email = email;
    }

    /**
     * Succeeds with the availability flag only for an AvailabilityResponse with HTTP 200. A
     * non-200 AvailabilityResponse fails with its own message, and unlike the other two tasks, a
     * null message there is not replaced. Any other response type fails with a message resolved
     * from its status code.
     */
    @Override
    public void process(Object arg) {
      api.getCrmBonuses(this.email, new ResponseStatusListener() {
        @Override
        public void onResult(ResponseStatus responseStatus) {
          String message;
          
          if(responseStatus instanceof AvailabilityResponse) {
            if(responseStatus.getStatusCode() == HttpURLConnection.HTTP_OK) {
              onSuccess(Boolean.valueOf(((AvailabilityResponse) responseStatus).available));
              return;
            }
            message = ((AvailabilityResponse) responseStatus).getMessage();
          }
          else {
            message = resources.resolve(responseStatus.getStatusCode(), DeepLinkHelper.class);
          }
          
          onFailure(responseStatus, message);
        }
      },
      null);
    }

  }
  
  /**
   * Sends the given code to the server and yields the response.
   */
  public static class CodeRedemptionTask extends ResultTask<ResponseStatus> {
    private NrgsClient api;
    private StringResolver resources;
    private String code;

    public CodeRedemptionTask(NrgsClient api, StringResolver resources, String code) {
      super();
      this.api = api;
      this.resources = resources;
      this.code = code;
    }

    /**
     * Succeeds with the whole response only for a BonusInfoResponse with HTTP 200. Otherwise the
     * failure message is the response's own. When that message is null, or the response is another
     * type, the message is resolved from the status code.
     */
    @Override
    public void process(Object arg) {
      api.setCrmBonuses(this.code, new ResponseStatusListener() {
        @Override
        public void onResult(ResponseStatus responseStatus) {
          
          String message = null;
          
          if(responseStatus instanceof BonusInfoResponse) {
            if(responseStatus.getStatusCode() == HttpURLConnection.HTTP_OK) {
              onSuccess(responseStatus);
              return;
            }
            message = ((BonusInfoResponse) responseStatus).getMessage();
          }
          
          if(message == null) {
            message = resources.resolve(responseStatus.getStatusCode(), DeepLinkHelper.class);
          }
      
         onFailure(responseStatus, message);
       }
      },
      null);
    }

  }
  
  /**
   * Confirms an email with the token and completes without a value only on a SimpleResponse with
   * HTTP 200. Every other outcome fails with the status code, not the response, as the first
   * argument. The message is the response's own or a resolved one, so confirmEmail's error handler
   * receives a message.
   */
  static class TokenConfirmTask extends VoidTask
  {
    private NrgsClient api;
    private StringResolver resources;
    private String token;

    public TokenConfirmTask(NrgsClient api, StringResolver resources, String token) {
      super();
      this.api = api;
      this.resources = resources;
      this.token = token;
    }

    @Override
    public void process(Object argument) {
      this.api.confirmEmail(this.token, new ResponseStatusListener() {
        public void onResult(ResponseStatus responseStatus) {
          
          String message = null;
          
          if(responseStatus instanceof SimpleResponse) {
            if( responseStatus.getStatusCode() == HttpURLConnection.HTTP_OK) {
              complete();
              return;
            }
            message = ((SimpleResponse) responseStatus).getMessage();
          }
          
          if(message == null) {
            message = resources.resolve( responseStatus.getStatusCode(), DeepLinkHelper.class);
          }

          onFailure( responseStatus.getStatusCode(), message);
        }
      }, null);
    }

  }
  
}
