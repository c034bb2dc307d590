/*
 * Startup state that refreshes shop promotions together with session and lobby data, then moves on
 * to FETCH_DAILYBONUS. allOf groups three tasks: the primary sync chain built from the user
 * session and coin shop model, the lobby refresh callback and the session refresh listener. The
 * coin shop series loader, allowed one retry, is chained after that group. No error handler is
 * set, and the finalizer is the only place this state calls proceed.
 */
package com.ixledor.gta.app.states.startupsequence;

import unnamed.AppMvcController;
import unnamed.CoinShopComponent;
import unnamed.EurRequestFactory;
import unnamed.GameContext;
import unnamed.LoginComponent;
import unnamed.ScreenProvider;
import unnamed.StartupSequence;
import unnamed.StartupSequenceStates;
import unnamed.TaskChain;

public class StartupSequenceStateFetchPromotions extends StartupSequenceState {

    public static final int NEXT_STATE = StartupSequenceStates.FETCH_DAILYBONUS;
    /**
     * Both components are looked up once, in the constructor, from the context's component
     * container.
     */
    private final LoginComponent sessionComponent;
    private final CoinShopComponent networkComponent;

    public StartupSequenceStateFetchPromotions(StartupSequence stateMachine, AppMvcController context) {
        super(stateMachine, NEXT_STATE, context);
        ScreenProvider comps = context.getComponentContainer();
        sessionComponent = (LoginComponent) comps.get(LoginComponent.COMPONENT_KEY);
        networkComponent = (CoinShopComponent) comps.get(CoinShopComponent.COMPONENT_KEY);
    }

    @Override
    public void onEnter(int previousState, Object data) {
        super.onEnter(previousState, data);
        getFlowController().setStatusText(formatTitle("loc_fetching_shop_promotions"));
        // withRetries(1) applies only to the series loader, not to the tasks grouped by allOf.
        TaskChain.allOf(EurRequestFactory.buildPrimarySyncChain(getGameContext(),
                    sessionComponent.getUserSession(), networkComponent.getModel3().getCoinShopModel()),
                getGameContext().getLobbyState().buildRefreshCallback(),
                getGameContext().getSessionController().createRefreshListener())
                .then(networkComponent.createSeriesLoader().withRetries(1))
                .setFinalizer(new Runnable() {
                    @Override
                    public void run() {
                        proceed();
                    }
                })
                .start();
    }

}
