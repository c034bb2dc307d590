/*
 * Creates a root container for the document webview, holding one empty widget sized to the whole
 * root and tagged with DocumentWebviewController.DOCUMENT_WEBVIEW, reserving that area for the
 * webview.
 */
package unnamed;

/**
 * Empty popup content for webview.
 */
public class WebviewContent extends ViewBuilderHelper {

    @Override
    public Widget createView(Object owner, ControllerFacade controller, StateBase state, AnimationSink sink, WidgetRect bounds) {
        WidgetFactory f = getWidgetFactory();
        ContainerWidget root = f.createContainer(owner);

        final EmptyWidget webviewPlaceholder = f.createEmpty();
        root.addChild(webviewPlaceholder);

        webviewPlaceholder.setId(DocumentWebviewController.DOCUMENT_WEBVIEW);
        webviewPlaceholder.setSize(root.getWidth(), root.getHeight());

        return root;
    }
}
