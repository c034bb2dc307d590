/*
 * Lays out the promotions list and makes it snap to whole items. canLayout succeeds only once a
 * view with the games list tag exists in the content view. It then presents that view and gives
 * the promotions RecyclerView from the root view a slower smooth-scrolling layout manager, plus a
 * listener that scrolls to the item nearest the release point when a drag ends. scrollToPosition
 * moves the list only while it is idle.
 */
package unnamed;

import android.content.Context;
import android.graphics.PointF;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

import com.ixledor.gta.app.views.GtaViewBase;

public class PromotionsListView extends GtaViewBase {

    public PromotionsListView(ActivityProvider activityProvider, StateBase requestParams) {
        super(activityProvider, requestParams);
        addPairs(new int[0]);
    }

    @Override
    public boolean canLayout(android.view.View rootView) {
        // Returns false, with nothing attached, while no view carries the games list tag.
        ViewGroup list = getContentView().findViewWithTag(GameListComponent.ListTypes.GAMES_LIST);
        if (list != null) {
            present((Object) list);
            attachScrollListener(rootView);

            return true;
        }

        return false;
    }

    private void attachScrollListener(android.view.View rootView) {
        View list = rootView.findViewWithTag(PromotionListComponent.LIST_PROMOTIONS);
        if (list instanceof RecyclerView) {
            RecyclerView recyclerView = (RecyclerView) list;
            // Replacing the layout manager routes smoothScrollToPosition calls, including the snap
            // below, through the slower scroller.
            recyclerView.setLayoutManager(new SmoothScrollLayoutManager(rootView.getContext()));
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

                // These fields carry values between callbacks: the last vertical delta from
                // onScrolled and the state seen before the current change.
                public int lastDy;
                public int lastState;

                @Override
                public void onScrollStateChanged(RecyclerView v, int newState) {
                    super.onScrollStateChanged(v, newState);

                    // Snapping runs only when a finger drag ends, not when a settle turns idle
                    // after a programmatic scroll.
                    if (lastState == RecyclerView.SCROLL_STATE_DRAGGING && (newState == RecyclerView.SCROLL_STATE_SETTLING || newState == RecyclerView.SCROLL_STATE_IDLE)) {
                        RecyclerView.LayoutManager layoutManager = v.getLayoutManager();
                        if (layoutManager instanceof LinearLayoutManager) {
                            LinearLayoutManager llm = (LinearLayoutManager) layoutManager;
                            int firstVisible = llm.findFirstVisibleItemPosition();

                            View firstView = v.getChildAt(0);
                            float firstViewY = firstView.getY();
                            int firstViewHeight = firstView.getHeight();

                            // Snap to the nearest item, taking the last scroll delta into account
                            int es = lastDy * 5;
                            float val = firstViewY - es;

                            float c = MathUtils.clampFloat(val, -firstViewHeight, 0);

                            // i is 0 or 1 because c lies in [-h, 0]. With h = 200, firstViewY =
                            // -60 and lastDy = 10, val = -110 and i = (110 + 100) / 200 = 1, so
                            // the next item is chosen. With lastDy = -10, val = -10 and i = 0
                            // keeps the first visible item.
                            int i = (int) (((-c) + (firstViewHeight / 2)) / firstViewHeight);
                            v.smoothScrollToPosition(firstVisible + i);
                        }
                    }

                    lastState = newState;
                }

                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);

                    lastDy = dy;
                }
            });
        }
    }

    @Override
    public void scrollToPosition(int listType, View view, int index) {
        if (listType == PromotionListComponent.LIST_PROMOTIONS && view instanceof RecyclerView) {
            RecyclerView list = (RecyclerView) view;
            if (list.getScrollState() == RecyclerView.SCROLL_STATE_IDLE) {
                View firstView = list.getChildAt(0);
                // The move is skipped when the first child is activated; when there is no child at
                // all it proceeds.
                if (firstView == null || !firstView.isActivated()) {
                    list.smoothScrollToPosition(index);
                }
            }
        }
    }

    /**
     * Vertical, non-reversed linear manager whose smooth scrolls use the scroller below.
     */
    static class SmoothScrollLayoutManager extends LinearLayoutManager {
        public SmoothScrollLayoutManager(Context context) {
            super(context, RecyclerView.VERTICAL, false);
        }

        @Override
        public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
            final LinearLayoutManager manager = this;

            LinearSmoothScroller smoothScroller = new LinearSmoothScroller(recyclerView.getContext()) {

                @Override
                public PointF computeScrollVectorForPosition(int target) {
                    // Delegating to the outer manager gives the scroller its direction toward the
                    // target.
                    return manager.computeScrollVectorForPosition(target);
                }

                @Override
                protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
                    // Milliseconds per pixel equal to 100 ms per inch: at 480 dpi a pixel takes
                    // about 0.21 ms, so 1000 px take about 208 ms.
                    return 100f / displayMetrics.densityDpi;
                }
            };

            smoothScroller.setTargetPosition(position);
            startSmoothScroll(smoothScroller);
        }
    }
}
