package com.ixledor.gta.app.usecases;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.ixledor.gta.DeepLinkHelper;

import java.util.List;

import unnamed.AccountLoginHelper;
import unnamed.BonusUtils;
import unnamed.BottomHintEvent;
import unnamed.CoinShopComponent;
import unnamed.FilterRegistry;
import unnamed.GameContext;
import unnamed.GameListComponent;
import unnamed.GameListModel;
import unnamed.LobbyNavigator;
import unnamed.LogFacade;
import unnamed.ValuePair;
import unnamed.PromotionModel;
import unnamed.UserFunController;

/**
 * CRM actions of promotions, deep links and pushes: strings "TYPE:VALUE", for example OPEN:COINSHOP,
 * LAUNCH:1234, LIST:Slots, OPENURL:https://..., BONUS:code.
 */
public class CrmActionUseCases {

    public enum ActionType {
        EMPTY, OPEN, OPENURL, LAUNCH, LIST, BONUS;

        /** Case-insensitive; null for null or unknown text. */
        public static ActionType fromString(String text) {
            for (ActionType type : values()) {
                if (type.toString().equalsIgnoreCase(text)) {
                    return type;
                }
            }
            return null;
        }
    }

    /** The screens an OPEN action can show, with the label of the button that opens them. */
    public enum Screen {
        COINSHOP("loc_crm_open_action_coinshop"),
        NEWS("loc_crm_open_action_news"),
        VIP("loc_crm_open_action_vip"),
        UPGRADE("loc_crm_open_action_upgrade");

        private final String labelKey;

        Screen(String labelKey) {
            this.labelKey = labelKey;
        }

        public String getLabelKey() {
            return labelKey;
        }

        public static Screen fromString(String text) {
            for (Screen screen : values()) {
                if (screen.toString().equalsIgnoreCase(text)) {
                    return screen;
                }
            }
            return null;
        }
    }

    /** Splits at the first colon; null when there is no colon or the type is unknown. */
    public static ValuePair<ActionType, String> parseAction(String action) {
        if (action == null) {
            return null;
        }
        int colon = action.indexOf(':');
        ActionType type = colon < 0 ? null : ActionType.fromString(action.substring(0, colon).trim());
        return type == null ? null : new ValuePair<ActionType, String>(type, action.substring(colon + 1).trim());
    }

    /** Runs the action; screens and games open on the UI thread, so a deep link from the thread pool is handed over. */
    public static void performAction(final ValuePair<ActionType, String> action, final GameContext context) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                executeAction(action, context);
            }
        });
    }

    public static void executeAction(ValuePair<ActionType, String> action, final GameContext context) {
        LogFacade.info("[CrmActionUseCases] " + action.first + ":" + action.second);
        LobbyNavigator navigator = (LobbyNavigator) context.getScreenProvider().getComponent(LobbyNavigator.COMPONENT_KEY);
        switch (action.first) {
            case OPEN:
                Screen screen = Screen.fromString(action.second);
                if (screen == Screen.COINSHOP) {
                    // Opened over the current screen as the lobby's shop button does, so it closes back to it (reset
                    // is for a popup's own shop button: it replaces that popup, and here it would replace the lobby).
                    navigator.getShopManager().showShop(CoinShopComponent.ShopTabType.COINSHOP, false);
                } else if (screen == Screen.NEWS) {
                    navigator.openWhatsNew();
                } else if (screen == Screen.VIP) {
                    context.getStateMachine2().openState(LobbyNavigator.StateKeys.VIP_ADVANTAGES, null);
                } else if (screen == Screen.UPGRADE) {
                    ((UserFunController) context.getScreenProvider().getComponent(UserFunController.COMPONENT_KEY)).replaceRegister(null);
                }
                break;
            case OPENURL:
                context.getStateMachine2().openState(LobbyNavigator.StateKeys.GENERIC_WEBVIEW_POPUP,
                        new ValuePair<String, String>("", "<iframe src=\"" + TextUtils.htmlEncode(action.second) + "\"></iframe>"));
                break;
            case LAUNCH:
                try {
                    context.getStateMachine2().dispatchEvent(BottomHintEvent.create(Integer.parseInt(action.second)));
                } catch (NumberFormatException e) {
                    LogFacade.error("[CrmActionUseCases] no game id: " + action.second);
                }
                break;
            case LIST:
                FilterRegistry.FilterType filter = FilterRegistry.FilterType.parse(action.second);
                if (filter != null) {
                    ((GameListComponent) context.getScreenProvider().getComponent(GameListComponent.COMPONENT_KEY)).getFilterState().setCurrentFilter(filter);
                }
                break;
            case BONUS:
                redeemCode(action.second, context);
                break;
            default:
                break;
        }
    }

    /** Redeems a bonus code (CRM_BONUSES_SET), then syncs the user so the new balance shows. */
    private static void redeemCode(String code, GameContext context) {
        UserFunController user = (UserFunController) context.getScreenProvider().getComponent(UserFunController.COMPONENT_KEY);
        new DeepLinkHelper.CodeRedemptionTask(context.getNrgsClient(), context.getPrimaryRequests(), code)
                .then(AccountLoginHelper.fetchUserId(user.getServerApi(), user.getRegisterData()))
                .setErrorHandler(BonusUtils.createErrorHandler(context, CrmActionUseCases.class))
                .start();
    }

    /** A promotion of exactly one game starts that game when the game list has it. */
    public static boolean launchPromotionGame(PromotionModel promotion, GameListModel games, GameContext context) {
        List<Integer> ids = promotion.getGameIds();
        if (ids == null || ids.size() != 1 || games.getGameById(ids.get(0)) == null) {
            return false;
        }
        context.getStateMachine2().dispatchEvent(BottomHintEvent.create(ids.get(0)));
        return true;
    }

    /** A promotion for games is shown only while at least one of them is in the game list. */
    public static boolean isPromotionVisible(PromotionModel promotion, GameListModel games) {
        if (!promotion.hasGames()) {
            return true;
        }
        for (Integer id : promotion.getGameIds()) {
            if (games.getGameById(id) != null) {
                return true;
            }
        }
        return false;
    }
}
