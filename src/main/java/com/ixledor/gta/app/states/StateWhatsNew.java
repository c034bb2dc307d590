/*
 * Popup that shows app news in up to three webview tabs: current version, previous versions and a
 * social promotion. prepare creates the three tab controllers as children before any enter. On
 * each enter, onEnter2 rebuilds availableTabs from AppNewsModel, enables only the tabs it fills
 * and publishes the list as a view property; onInTransitionComplete chooses the active tab index
 * and onPostCreateView loads each tab's HTML. onRemove empties the list.
 */
package com.ixledor.gta.app.states;

import com.rennonex.app.mvc.components.states.StatePopupBase;

import java.util.ArrayList;
import java.util.List;

import unnamed.AppMvcController;
import unnamed.AppNewsModel;
import unnamed.ControllerFacade;
import unnamed.DocumentWebviewController;
import unnamed.IdGenerator;
import unnamed.LinkFormatter;
import unnamed.LobbyNavigator;

/**
 * Popup showing the app news in tabs
 */
public class StateWhatsNew extends StatePopupBase<LobbyNavigator, AppMvcController> {

    /**
     * The available tabs in {@link this}.propertyAvailableTabs
     */
    public static class TabInfo {
        /**
         * Localisation key for the tab's title.
         */
        public final String titleKey;
        /**
         * Component key identifying which of the three tabs this is.
         */
        public final int tabType;

        /**
         * Webview child that receives content in onPostCreateView.
         */
        private final DocumentWebviewController tabComponent;
        private final String content;

        TabInfo(String titleKey, int tabType, DocumentWebviewController tabComponent, String content) {
            this.tabType = tabType;
            this.titleKey = titleKey;
            this.tabComponent = tabComponent;
            this.content = content;
        }
    }

    /**
     * PROPERTY : index of default tab from {@link this}.propertyAvailableTabs
     */
    public static final String PROPERTY_ACTIVE_TAB = "propertyActiveTab";

    /**
     * PROPERTY : List<TabInfo>
     */
    public static final String PROPERTY_AVAILABLE_TABS = "propertyAvailableTabs";

    public static final int LABEL_TITLE = IdGenerator.nextId();

    /**
     * Created in prepare, so prepare must run before onEnter2 uses them.
     */
    private DocumentWebviewController currentTab;
    private DocumentWebviewController previousTab;
    private DocumentWebviewController promotionTab;

    /**
     * Set by a Boolean enter arg or forced when only promotion news exists; reset once used.
     */
    private boolean startOnNewsTab;

    private List<TabInfo> availableTabs;

    public StateWhatsNew(int id, int stateType, AppMvcController context, boolean hideUnderlying, LobbyNavigator lobby) {
        super(id, stateType, context, hideUnderlying, lobby);
    }

    @Override
    public void prepare(){
        super.prepare();

        currentTab = new DocumentWebviewController(this, LobbyNavigator.ComponentKeys.WHATS_NEW_CURRENT);
        previousTab = new DocumentWebviewController(this, LobbyNavigator.ComponentKeys.WHATS_NEW_PREVIOUS);
        promotionTab = new DocumentWebviewController(this, LobbyNavigator.ComponentKeys.WHATS_NEW_PROMOTION);
        addChild(currentTab);
        addChild(previousTab);
        addChild(promotionTab);
    }

    @Override
    public void addView(ControllerFacade viewController) {
        super.addView(viewController);

        viewController.setPageTitle(LABEL_TITLE, getString("loc_settings_news"));
    }

    @Override
    public void onEnter2(int transitionId, Object args) {
        super.onEnter2(transitionId, args);

        // Non-Boolean args keep the value from before.
        if (args instanceof Boolean) {
            startOnNewsTab = (Boolean) args;
        }

        availableTabs = new ArrayList<>();
        AppNewsModel news = this.getLobby().getModels().getAppNewsModel();

        // Null, empty or whitespace-only button text counts as no news.
        String vCurrent =  news.getCurrentVersionButton() != null ? news.getCurrentVersionButton().trim() : null;
        boolean hasCurrentNews = vCurrent != null && !vCurrent.isEmpty();

        String vLast = news.getLastVersionButton() != null ? news.getLastVersionButton().trim() : null;
        boolean hasLastNews = vLast != null && !vLast.isEmpty();

        String vOld = news.getOldVersionButton() != null ? news.getOldVersionButton().trim() : null;
        // Old-version news only counts when last-version news exists, as it is appended to that
        // tab.
        boolean hasOldNews = hasLastNews && vOld != null && !vOld.isEmpty();

        if (hasCurrentNews) {
            String content = wrapHeading(vCurrent);
            content = insertAfterFontFamily(content, news.getCurrentVersionContent());
            availableTabs.add(new TabInfo("loc_whats_new_latest", LobbyNavigator.ComponentKeys.WHATS_NEW_CURRENT, currentTab, content));
        }
        // A tab's view stays disabled when no entry was added for it.
        currentTab.getView().setEnabled(hasCurrentNews);


        // The previous tab needs current news or entry through the CHEATS transition, and in every
        // case last-version news; e.g. via CHEATS with only last news, it is the sole news tab.
        boolean hasPreviousTab = hasCurrentNews || (transitionId == LobbyNavigator.StateKeys.CHEATS);
        hasPreviousTab &= hasLastNews; // need at least 1 content

        if (hasPreviousTab) {
            String content = wrapHeading(vLast);
            content = insertAfterFontFamily(content, news.getLastVersionContent());
            if (hasOldNews) {
                String extension = wrapHeading(vOld);
                // Old content follows after two line breaks, with its heading placed after its own
                // font-family line.
                content += insertAfterFontFamily("<br><br>" + extension,
                                        news.getOldVersionContent());
            }
            availableTabs.add(new TabInfo("loc_whats_new_previous", LobbyNavigator.ComponentKeys.WHATS_NEW_PREVIOUS, previousTab, content));
        }
        previousTab.getView().setEnabled(hasPreviousTab);


        String promotionText = news.getSocialPromotionContent();
        // Any non-null promotion text, even an empty one, gets a tab.
        boolean hasPromotion = promotionText != null;

        if (hasPromotion) {
            availableTabs.add(new TabInfo("loc_whats_new_promotion", LobbyNavigator.ComponentKeys.WHATS_NEW_PROMOTION, promotionTab, promotionText));
        }
        promotionTab.getView().setEnabled(hasPromotion);

        // OR-assign, so a true enter arg is never cleared here.
        startOnNewsTab |= !hasCurrentNews && hasPromotion;

        getViewState().getView().setProperty(PROPERTY_AVAILABLE_TABS, availableTabs);
    }


    private String wrapHeading(String v){
        // For example "1.2 beta" becomes "<h2>1.2 BETA</h2>".
        return "<h2>" +  v.toUpperCase() + "</h2>";
    }

    private String insertAfterFontFamily(String insert, String body) {
        // Puts insert after the first line holding "font-family", e.g. "a{font-family:x}\nText"
        // gives pos 2, skip 16, and "a{font-family:x}\n " + insert + "\nText"; a match at index 0,
        // no match or no newline prepends instead.
        int pos = body.indexOf("font-family");
        if (pos > 0) {
            String sub = body.substring(pos);
            int skip = sub.indexOf("\n");
            if (skip > 0) {
                skip += pos;
                String left = body.substring(skip);
                return body.substring(0, skip) + "\n " + insert + left;
            }
        }
        return insert + body;
    }

    @Override
    public void onInTransitionComplete(int transitionId, Object args) {
        super.onInTransitionComplete(transitionId, args);

        if (startOnNewsTab) {
            // The last entry added in onEnter2 is the promotion tab whenever that tab exists.
            getViewState().getView().setProperty(PROPERTY_ACTIVE_TAB, availableTabs.size() - 1);
            // Cleared so the next enter starts on the first tab unless asked again.
            startOnNewsTab = false;
        } else {
            getViewState().getView().setProperty(PROPERTY_ACTIVE_TAB, 0);
        }
    }

    @Override
    public void onPostCreateView(int transitionId, Object args) {
        super.onPostCreateView(transitionId, args);

        final LinkFormatter linkFormatter = getContext().getLinkFormatter();

        // Each tab's HTML gets link colours applied before loading; uses the list built in
        // onEnter2.
        for(TabInfo tab : availableTabs) {
            tab.tabComponent.getView().getHistory().setContent(DocumentWebviewController.DOCUMENT_WEBVIEW, linkFormatter.applyLinkColors(tab.content));
        }
    }

    @Override
    public void onRemove(int transitionId) {
        // List emptied before the base class removes the state.
        availableTabs.clear();
        super.onRemove(transitionId);
    }
}
