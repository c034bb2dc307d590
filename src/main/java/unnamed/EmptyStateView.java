/*
 * Presents the popup's content into the bounds of the empty frame layout, with the controller's
 * left dimension subtracted from the height.
 */
package unnamed;

import android.view.View;
import android.view.ViewGroup;

import resources.R;

public class EmptyStateView extends ClosablePopupView {

    public EmptyStateView(ActivityProvider activityProvider, StateBase state) {
        super(activityProvider, state);
        addPairs((int[])null);
    }

    @Override
    public boolean canLayout(View view) {
        super.canLayout(view);

        ViewGroup layout = (ViewGroup)view.findViewById(R.id.emptyFrameLayout);

        // The owner state's notifier must be an AppMvcController; any other type makes this cast
        // throw.
        DimensionProvider dimensionService = ((AppMvcController)getOwnerState().getNotifier()).getDimensionProvider();
        WidgetRect bounds = new WidgetRect(layout.getX(), layout.getY(), layout.getWidth(), layout.getHeight() - dimensionService.getLeft());
        presentModel(layout, bounds);
        return true;
    }
}
