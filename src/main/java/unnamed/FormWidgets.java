/*
 * Builds the widgets for form validation feedback and a password field with a show/hide toggle.
 * createErrorDialog places an error panel with a close button and a one-line message in an
 * overlay. createErrorBorder frames an existing form field. HighlightRegistry ties one panel and
 * one border to an id, so later calls can set their flags on with a message, or off again. Widgets
 * are reached afterwards through the ids they were given rather than by reference, and registry
 * access is synchronized on its map.
 */
package unnamed;

import com.rennonex.app.widgets.IImageViewWidget;

import java.util.HashMap;
import java.util.Map;

public class FormWidgets {

    public static BaseWidget createErrorDialog(WidgetFactory widgetRenderer, BaseWidget host, int id, int messageId, WidgetRect bounds) {
        double titleWidth = bounds.width;
        double titleHeight = bounds.height;

        ContainerWidget root = widgetRenderer.createContainer(titleWidth, titleHeight);
        host.addChild(root);
        root.setPosition(bounds.x, bounds.y);
        root.setId(id);
        root.setEnabled(false);
        root.setVisible(true);

        IImageViewWidget titleImage = widgetRenderer.createImage("form_error_bg");
        root.addChild(titleImage);
        titleImage.setSize(titleWidth, titleHeight);
        titleImage.setContentMode(2);

        DSize imageSize = widgetRenderer.getImageSize("generic_close_button");

        ButtonApi closeButton = widgetRenderer.createButton();
        root.addChild(closeButton);
        closeButton.setIcons("generic_close_button", "generic_close_button", null);
        closeButton.setSize(imageSize.width, imageSize.height);
        // The close button is drawn at zero alpha over the panel image. On click it disables the
        // panel and, if the panel's focused child is an AnchoredWidget, marks that child selected.
        closeButton.setAlpha(0.0f);
        closeButton.reset();
        closeButton.setOnClick(new Runnable() {
            @Override
            public void run() {
                root.setEnabled(false);
                Widget focused = root.getFocused();
                if (focused instanceof AnchoredWidget) {
                    AnchoredWidget anchored = (AnchoredWidget) focused;
                    anchored.setSelected(true);
                }
            }
        });

        TextWidget info = widgetRenderer.createText();
        root.addChild(info);
        final double padding = CellStyles.getPadding();
        // The text width leaves room for one padding, and the text is then laid out relative to
        // the close button with that same padding.
        info.setSize(titleWidth - padding, titleHeight);
        info.setPadding(padding);
        info.setId(messageId);
        info.setMaxLines(1);
        info.setAlignment(Alignment.ALIGN_CENTER_VERTICAL);
        info.setFont(CellStyles.fontWeight(CellStyles.FontWeight.NORMAL), CellStyles.fontSize(CellStyles.FontSize.NORMAL));
        info.setRole(CellStyles.textRole(CellStyles.TextRole.TEXT));
        info.layoutBeside(closeButton, padding, false);
        return root;
    }

    public static Widget createErrorBorder(WidgetFactory widgetRenderer, BaseWidget host, final int index, int flagId) {
        // The field is looked up by child index; when there is no child at that index, nothing is
        // added and null is returned.
        Widget field = host.getChild(index);
        if (field != null) {
            IImageViewWidget border = widgetRenderer.createImage("form_error_border");
            host.addChild(border);

            WidgetRect areaRel = WidgetUtils.relativeRect(field, host);
            border.setId(flagId);
            // The border takes the field's rectangle relative to host, inflated by 1.0 on both
            // axes, and starts hidden and disabled.
            border.setBounds(areaRel.inflate(1.0, 1.0));
            border.setContentMode(2);
            border.setEnabled(false);
            border.setVisible(false);
            return border;
        }
        return null;
    }

    public static ContainerWidget createPasswordField(WidgetFactory formsEngine, BaseWidget parent, int index, WidgetRect inputRect) {
        final ContainerWidget container = formsEngine.createContainer(inputRect.width, inputRect.height);
        parent.addChild(container);
        container.setPosition(inputRect.x, inputRect.y);

        double w = inputRect.width;
        double h = inputRect.height;

        // The field is created with zero height inside the container, and the container then takes
        // whatever height the field ended up with.
        final TextFieldWidget passwordField = RegisterFormScreen.createInputField(formsEngine, index, container, new WidgetRect(0, 0, w, 0));
        passwordField.setInputType(TextFieldWidget.InputType.PASSWORD);
        container.setHeight(passwordField.getHeight());

        final IImageViewWidget imageWidget = formsEngine.createImage("icon_eye");
        container.addChild(imageWidget);
        // The icon size is fitted to the container by aspect, then reduced to 0.8 of that width
        // and EYE_IMAGE_SCALE of that height; the toggle button keeps the full fitted size.
        DSize imageSize = WidgetRect.fitAspect(new DSize(imageWidget.getWidth(), imageWidget.getHeight()), container.getSize());
        imageWidget.setSize(imageSize.width * 0.8, imageSize.height * EYE_IMAGE_SCALE);

        final ButtonApi showPasswordButton = formsEngine.createButton();
        container.addChild(showPasswordButton);
        CellStyles.applyStyle(showPasswordButton, 3);
        showPasswordButton.setSize(imageSize.width, imageSize.height);
        showPasswordButton.setAlpha(0.0f);
        showPasswordButton.setOnClick(new Runnable() {
            // Starts true to match the PASSWORD type set above: the first click switches to plain
            // TEXT with a fully opaque icon, and the next goes back to PASSWORD at half alpha.
            private boolean showPassword = true;

            @Override
            public void run() {
                showPassword = !showPassword;
                passwordField.setInputType(showPassword ? TextFieldWidget.InputType.PASSWORD : TextFieldWidget.InputType.TEXT);
                imageWidget.setAlpha(showPassword ? 0.5f : 1f);
            }
        });
        imageWidget.alignTo(showPasswordButton.getCenterX(), showPasswordButton.getCenterY(), 35);
        imageWidget.setVisible(false);
        // Half alpha matches the masked starting state that the click handler also uses.
        imageWidget.setAlpha(0.5f);
        return container;
    }

    /**
     * Maps each id to the Highlight built for it; a repeated id replaces the earlier map entry.
     */
    public static class HighlightRegistry {

        private Map<Integer, Highlight> highlightsById = new HashMap<Integer, Highlight>();

        public void addHighlight(int id, WidgetFactory formsEngine, int border, BaseWidget formScope, BaseWidget overlayScope, WidgetRect areaAbs) {
            // In this overload, the border argument rather than the id is the child index of the
            // field to frame in formScope.
            Highlight highlight = new Highlight(border, formsEngine, formScope, overlayScope, areaAbs);
            synchronized (highlightsById) {
                highlightsById.put(id, highlight);
            }
        }

        public void addHighlight(int id, WidgetFactory formsEngine, BaseWidget formScope, BaseWidget overlayScope, WidgetRect areaAbs) {
            // Here the id itself doubles as the child index of the field in formScope.
            Highlight highlight = new Highlight(id, formsEngine, formScope, overlayScope, areaAbs);
            synchronized (highlightsById) {
                highlightsById.put(id, highlight);
            }
        }

        public void updateHighlight(int id, Widget overlayRoot, String textKey) {
            synchronized (highlightsById) {
                // An id that was never registered is silently ignored, and both the lookup and the
                // widget update happen while holding the map lock.
                Highlight h = highlightsById.get(id);
                if (h != null) {
                    h.applyHighlight(overlayRoot, textKey);
                }
            }
        }

        public void removeHighlight(int id, Widget overlayRoot) {
            synchronized (highlightsById) {
                Highlight h = highlightsById.get(id);
                if (h != null) {
                    h.clearHighlight(overlayRoot);
                }
            }
        }

        /** The login popup's names: register adds a highlight, refresh clears it or shows the text. */
        public void register(int id, WidgetFactory formsEngine, BaseWidget formScope, BaseWidget overlayScope, WidgetRect areaAbs) {
            addHighlight(id, formsEngine, formScope, overlayScope, areaAbs);
        }

        public void refresh(int id, Widget overlayRoot) {
            removeHighlight(id, overlayRoot);
        }

        public void refresh(int id, Widget overlayRoot, String textKey) {
            updateHighlight(id, overlayRoot, textKey);
        }

        static class Highlight {
            private final int bgId;
            private final int labelId;
            private final int borderId;

            public Highlight(int index, WidgetFactory formsEngine, BaseWidget formScope, BaseWidget overlayScope, WidgetRect areaAbs) {
                // Three fresh ids are drawn so that each Highlight addresses its own panel,
                // message text and border.
                borderId = IdGenerator.nextId();
                bgId = IdGenerator.nextId();
                labelId = IdGenerator.nextId();

                FormWidgets.createErrorDialog(formsEngine, overlayScope, bgId, labelId, areaAbs);
                // The panel goes into overlayScope and the border into formScope; if the index has
                // no child, no border is made and borderId matches nothing.
                FormWidgets.createErrorBorder(formsEngine, formScope, index, borderId);
            }

            public void applyHighlight(Widget root, String textKey) {
                WidgetUtils.setChildFlag(root, bgId, true);
                WidgetUtils.setChildFlag(root, borderId, true);
                // Both flags are set on children found under the given root, and the label text
                // becomes textKey; clearHighlight leaves the last text in place.
                WidgetUtils.setChildText(root, labelId, textKey);
            }

            public void clearHighlight(Widget root) {
                WidgetUtils.setChildFlag(root, bgId, false);
                WidgetUtils.setChildFlag(root, borderId, false);
            }
        }

    }

    /**
     * Height factor for the eye icon in createPasswordField; its width uses a separate factor of
     * 0.8.
     */
    public static final double EYE_IMAGE_SCALE = 0.6;

}
