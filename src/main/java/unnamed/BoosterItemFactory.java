/*
 * Builds one fixed-layout booster row: a background image across the row width, a buy button at
 * its right end, and, to the left, a bold duration line above a vip icon with a points line beside
 * it. Every size derives from the background image, so the pieces keep their proportions as the
 * scaled unit changes. The button and both labels carry ids from BoosterBuyComponent, and bindView
 * fills nothing.
 */
package unnamed;

import com.rennonex.app.widgets.IImageViewWidget;

public class BoosterItemFactory extends ItemFactory {
    private static final boolean SHOW_BOUNDS = false;

    @Override
    public Widget createView(DSize areaPx, int slot) {

        WidgetFactory r = getRenderer();

        double m = CellStyles.scaledSize(12);
        // Row height is 1.4 times the scaled unit while the background gets 1.25, so the image has
        // some slack inside the row.
        ContainerWidget root = r.createContainer(areaPx.width, m * 1.4);

        IImageViewWidget image = r.createImage("booster_bg_dark");
        root.addChild(image);
        image.setContentMode(2);
        image.setSize(areaPx.width, m * 1.25);
        image.alignTo(root.getCenterX(), root.getCenterY(), 35);

        ButtonApi button = r.createButton();
        root.addChild(button);
        button.setId(BoosterBuyComponent.BUTTON_BUY);
        CellStyles.applyStyle(button, 11);
        button.setWidth(image.getWidth() * 0.3);
        // This gives the same gap at the right as above and below the button: with image height 50
        // and button height 40, inset is 5, so the button is placed 5 left of the image's right
        // edge.
        double inset = (image.getHeight() - button.getHeight()) / 2;
        button.alignTo(image.getRight() - inset, image.getCenterY(), 34);

        double labelDistance = image.getWidth() * 0.07;
        double lx = image.getX() + labelDistance;

        TextTags durationText = getRenderer().createTextTags();
        root.addChild(durationText);
        durationText.setId(BoosterBuyComponent.LABEL_BOOSTER_DURATION);
        double margin = image.getHeight() * 0.07;
        // The duration label spans the space the button leaves: an image width of 300 gives a
        // label distance of 21, so with a 90-wide button and an inset of 5 the width is 184. Its
        // height is half the image less the 7% margin.
        durationText.setSize(image.getWidth()  - labelDistance - button.getWidth() - inset, image.getHeight() / 2 - margin);
        durationText.setPosition(lx, image.getY() + margin);
        CellStyles.applyTextStyle(durationText, CellStyles.FontSize.NORMAL, CellStyles.FontWeight.BOLD, CellStyles.TextColor.HIGHLIGHT);
        durationText.setMaxLines(1);
        durationText.layout();
        durationText.setAlignment(Alignment.ALIGN_CENTER_VERTICAL);

        // This is the same height as the duration label, so the square vip icon lines up under it.
        double imageSize = image.getHeight() / 2 - margin;
        IImageViewWidget vip = r.createImage("vip");
        root.addChild(vip);
        vip.setContentMode(2);
        vip.setSize(imageSize, imageSize);
        vip.setPosition(lx, durationText.getBottom());

        TextTags pointsText = r.createTextTags();
        root.addChild(pointsText);
        pointsText.setId(BoosterBuyComponent.LABEL_BOOSTER_POINTS);
        double w = durationText.getWidth() - imageSize - margin;
        double gap = vip.getWidth() * 0.35;
        pointsText.setSize(w, imageSize);
        pointsText.setPosition(vip.getRight() + gap, durationText.getBottom());
        CellStyles.applyTextStyle(pointsText, CellStyles.FontSize.NORMAL, CellStyles.FontWeight.BOLD);
        pointsText.setMaxLines(1);
        pointsText.layout();
        pointsText.setAlignment(Alignment.ALIGN_CENTER_VERTICAL);

        return root;
    }


    @Override
    public void bindView(Object view, Object item, int slot, int subslot) {
        // nothing to do here
    }
}
