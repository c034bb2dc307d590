/*
 * Presents the layout's emptyFrameLayout group and dismisses itself on attach through its parent
 * class; layout succeeds only when that group exists.
 */
package unnamed;

import android.view.View;
import android.view.ViewGroup;

import resources.R;

public class EmptyFrameContentView extends DismissOnAttachView {

    public EmptyFrameContentView(ActivityProvider host, StateBase item) {
        super(host, item);
    }

    @Override
    public boolean canLayout(View view) {
        super.canLayout(view);

        ViewGroup emptyFrameContentView =  (ViewGroup) view.findViewById(R.id.emptyFrameLayout);

        if (emptyFrameContentView != null){
            present(emptyFrameContentView);
        }

        return emptyFrameContentView != null;
    }
}
