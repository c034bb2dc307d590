/*
 * Builds a popup with a title and an empty widget that fills the root and carries the webview id,
 * reserving the content area for the webview; the content padding is reduced on three sides.
 */
package unnamed;

import com.ixledor.gta.app.states.StateGenericWebviewPopup;

/**
 * Generic popup with a title and a webview.
 */
public class WebviewPopup extends AbstractPopupScreen {
    public WebviewPopup() {
        super(ViewOptions.builder()
                .setStyle(CellStyles.ColorScheme.GLASS_NO_DIVIDER_BIG)
                .setMode(CellStyles.AccentColor.YELLOW).build());
    }

    @Override
    public void play(ContainerWidget root, ControllerFacade controller, StateBase state, AnimationSink sink, WidgetRect bounds) {
        final WidgetFactory f = getWidgetFactory();

        createTitleLabel(StateGenericWebviewPopup.LABEL_TITLE, null);

        final EmptyWidget webviewPlaceholder = f.createEmpty();
        root.addChild(webviewPlaceholder);

        webviewPlaceholder.setId(StateGenericWebviewPopup.DOCUMENT_WEBVIEW);
        webviewPlaceholder.setSize(root.getWidth(), root.getHeight());
    }

    @Override
    protected LayoutMetrics getContentPadding() {
        final LayoutMetrics p = super.getContentPadding();
        return new LayoutMetrics(p.left / 2, p.top / 2, p.right / 2, p.bottom );
    }
}
