/*
 * Progress widget over an inflated GameProgressControl arc; of the ProgressWidget calls, only
 * setProgress reaches the control.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;

import com.ixledor.gta.app.views.GameProgressControl;

import resources.R;

public class GameProgressWidget extends ViewWidget implements ProgressWidget {

    public GameProgressWidget(Context context) {
        super(LayoutInflater.from(context).inflate(R.layout.gameprogressarc_widget, null));
    }

    @Override
    public void setStrokeWidth(double d) {

    }

    @Override
    public void setStrokeWidthAndColor(double d, int i) {

    }

    /**
     * Casts the inflated view, so the layout must inflate a GameProgressControl.
     */
    private GameProgressControl getProgressControl() {
        return (GameProgressControl)view;
    }

    @Override
    public void setProgress(int i) {
        // Percent to fraction: 45 becomes 0.45f; the float divisor keeps integer division from
        // truncating the result to 0.
        getProgressControl().setProgress(i / 100.0f);
    }

    @Override
    public void setProgressRange(int i, int progress) {
    }

    @Override
    public void setColors(int color, int highlightColor) {

    }

}
