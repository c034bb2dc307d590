/*
 * Builds and fills one promotion banner item: a full-size image with a one-line caption button
 * placed near its bottom edge. createView creates the widgets and keeps them in fields, and
 * bindView then loads the image and sets the caption from a PromotionModel.
 */
package unnamed;

import com.rennonex.app.widgets.IImageViewWidget;

public class PromotionBannerView extends ItemFactory {

    private static final int IMAGE_PROMO = IdGenerator.nextId();

    private IImageViewWidget imageView;
    private ButtonApi label;

    @Override
    public Widget createView(DSize size, int screenType) {
        WidgetFactory factory = getWidgetFactory();
        double width = size.width;
        double height = size.height;
        ContainerWidget root = factory.createContainer(size.width, size.height);
        imageView = factory.createImageView(false);
        root.addChild(imageView);
        imageView.setSize(width, height);
        imageView.setId(IMAGE_PROMO);

        label = factory.createButton();
        root.addChild(label);
        CellStyles.applyStyle(label, 8);
        label.setWidth(0.9 * width);
        label.setMaxLines(1);
        label.setVerticalAlignment(Alignment.ALIGN_CENTER_VERTICAL);
        label.setPosition(width / 2.0, height * 0.95, 51);
        // The caption takes no tap of its own: a tap on it reaches the banner item, which redeems.
        label.setClickable(false);

        return root;
    }

    @Override
    public void bindView(Object view, Object bindData, int width, int index) {
        // Updates the widgets kept from createView; the view argument is not read, and data that
        // is not a PromotionModel leaves them unchanged.
        if (bindData instanceof PromotionModel) {
            PromotionModel promotion = (PromotionModel) bindData;
            String image = promotion.getButtonText();
            // The image source is read from getButtonText. A "resource:" prefix (9 characters,
            // removed by substring(9)) marks a local image loaded at the image widget's current
            // size, while anything else is loaded through the state machine.
            if (image.startsWith("resource:")) {
                imageView.loadImage(image.substring(9), imageView.getBounds().getSize());
            } else {
                imageView.loadImage(image, getContext().getStateMachine(), null);
            }

            String text = promotion.getText();
            // The caption is shown only when the text is non-empty, even when the More Info branch
            // sets it; e.g. text "claim now" with no image URL shows "CLAIM NOW".
            boolean showButton = text != null && (!text.isEmpty());

            String imageUrl = promotion.getImageUrl();
            String title = promotion.getTitle();

            if (imageUrl != null && (!imageUrl.isEmpty()) && title != null && (!title.isEmpty()) ) {
                // Both image URL and title are set: show "More Info"
                label.setText("More Info");
            } else if (showButton){
                label.setText(text.toUpperCase());
            }

            label.setVisible(showButton);
        }
    }
}
