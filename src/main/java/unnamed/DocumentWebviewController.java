package unnamed;

import com.ixledor.gta.app.usecases.CrmActionUseCases;

/**
 * Controller for displaying document web view
 */
public class DocumentWebviewController extends ViewStateContainer<AppMvcController> implements InputValidator {

    public static final int DOCUMENT_WEBVIEW = IdGenerator.nextId();

    public DocumentWebviewController(StateBase state, int stateId) {
        super(state, stateId);
    }

    @Override
    public void onAttach() {
        super.onAttach();
        getView().setPage(DOCUMENT_WEBVIEW);
        getView().getHistory().addValidator(this);
    }

    @Override
    public boolean validate(int page, String url) {
        if (url != null && url.startsWith("cta://")) {
            String actionName = url.substring("cta://".length());
            ValuePair<CrmActionUseCases.ActionType, String> action = CrmActionUseCases.parseAction(actionName);

            if (action != null) {
                CrmActionUseCases.executeAction(action, getContext());
                return true;
            }
        }

        return getContext().getLinkFormatter().getLinkHandler().validate(page, url);
    }

}
