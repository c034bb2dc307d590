/*
 * Popup built on ClosablePopupView that clears its dark background and lays the model into the
 * empty frame, trimmed at the bottom.
 */
package unnamed;

import android.view.View;
import android.view.ViewGroup;

import resources.R;

public class DarkPopupView extends ClosablePopupView {

    public DarkPopupView(ActivityProvider host, StateBase item) {
        super(host, item);

        // Passing null makes the override register just the close-button pair.
        addPairs(null);
    }

    @Override
    public boolean canLayout(View view) {
        super.canLayout(view);
        // Colour 0 is fully transparent, so the dark background is hidden.
        view.findViewById(R.id.animated_popup_dark_background).setBackgroundColor(0);
        ViewGroup frameContainer = (ViewGroup) view.findViewById(R.id.emptyFrameLayout);

        DimensionProvider dimensionProvider = ((AppMvcController)getOwnerState().getNotifier()).getDimensionProvider();

        // Bounds match the frame's position and size, with the height reduced by the dimension
        // provider's left value.
        presentModel(
                frameContainer,
                new WidgetRect(
                        frameContainer.getX(),
                        frameContainer.getY(),
                        frameContainer.getWidth(),
                        frameContainer.getHeight() - dimensionProvider.getLeft()));
        return true;
    }

    @Override
    public RunnableDispatcher getSettings() {
        return this;
    }
}
