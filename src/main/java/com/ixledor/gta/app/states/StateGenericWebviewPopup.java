/*
 * In addView, sets an empty title and a web document page and installs the link formatter's
 * handler on the view's history. In onPostCreateView, takes a ValuePair: its first element becomes
 * the title and its second, after applyLinkColors, becomes the document content. Each element is
 * skipped on its own if it is not a String.
 */
package com.ixledor.gta.app.states;

import com.rennonex.app.mvc.components.states.StatePopupBase;

import unnamed.AppMvcController;
import unnamed.ControllerFacade;
import unnamed.IdGenerator;
import unnamed.LinkFormatter;
import unnamed.LobbyNavigator;
import unnamed.ValuePair;

/**
 * Popup that shows a title and an HTML document, both taken from a ValuePair of strings.
 */
public class StateGenericWebviewPopup extends StatePopupBase<LobbyNavigator,AppMvcController> {

    public static final int LABEL_TITLE = IdGenerator.nextId();
    public static final int DOCUMENT_WEBVIEW = IdGenerator.nextId();

    public StateGenericWebviewPopup(int id, int parentId, AppMvcController controller, boolean modal, LobbyNavigator container) {
        super(id, parentId, controller, modal, container);
    }

    @Override
    public void addView(ControllerFacade view) {
        super.addView(view);
        view.setPageTitle(LABEL_TITLE, "");
        view.setPage(DOCUMENT_WEBVIEW);

        // The link handler is installed here, before any content is set in onPostCreateView.
        final LinkFormatter formatter = getContext().getLinkFormatter();
        view.getHistory().setSettings(formatter.getLinkHandler());
    }

    @Override
    public void onPostCreateView(int id, Object data) {
        super.onPostCreateView(id, data);
        // Data that is not a ValuePair leaves the empty title and no content.
        if (data instanceof ValuePair) {
            ValuePair stringPair = (ValuePair)data;
            if (stringPair.first instanceof String) {
                getViewState().getView().getPresenter().publish(LABEL_TITLE, (String)stringPair.first);
            }
            if (stringPair.second instanceof String) {
                final LinkFormatter formatter = getContext().getLinkFormatter();
                // For example, the pair ("Terms", an HTML string) sets the title to "Terms" and
                // the document to that HTML with link colors applied.
                getViewState().getView().getHistory().setContent(DOCUMENT_WEBVIEW, formatter.applyLinkColors((String)stringPair.second));
            }
        }
    }
}
