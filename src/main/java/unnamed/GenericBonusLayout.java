/*
 * Places the bonus popup's header image, title and main text. The image is scaled and positioned
 * from the bounds, then the title and text are fitted between it and the twists label.
 */
package unnamed;

import com.ixledor.gta.app.states.StateGenericBonus;
import com.rennonex.app.widgets.IImageViewWidget;

public class GenericBonusLayout extends ClaimPopup {

    private static final boolean SHOW_BOUNDS = false;

    @Override
    protected void addExtras(ContainerWidget container, AnimationSink sink, final WidgetRect bounds) {

        IImageViewWidget iconImage =
                (IImageViewWidget) container.findChild(HEADER_IMAGE);
        double imageBottom = 0;
        if (bounds != null && iconImage != null) {
            // Example: bounds 400 wide and a 100x60 image give a 180x108 image whose anchor sits
            // at 13% of the bounds height.
            double imageWidth = iconImage.getWidth();
            // scale the image to 45% of the width, keeping its proportions
            iconImage.setSize(bounds.width * .45,
                    (bounds.width * .45) / (imageWidth) * iconImage.getHeight());
            iconImage.alignTo(container.getWidth() / 2, (bounds.height * 0.13), 35);
            iconImage.layout();
            imageBottom = iconImage.getBottom();
        }

        TextTags title = (TextTags) container.findChild(StateGenericBonus.LABEL_TITLE);
        TextTags label = (TextTags) container.findChild(StateGenericBonus.LABEL_MAIN_TEXT);
        EditableLabelWidget twistscount = (EditableLabelWidget) container.findChild(StateGenericBonus.LABEL_TWISTS);


        if(title!=null && label!=null && twistscount!=null) {

            // The title's top is one line height above the image's bottom; with no bounds or image
            // it is measured from 0.
            title.setY(imageBottom - title.getLineHeight());

            label.setHeight(label.getHeight()*.7);
            label.setY(title.getBottom());
            label.setHeight(twistscount.getTop() - title.getBottom());

        }
    }
}
