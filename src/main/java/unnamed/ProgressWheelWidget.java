/*
 * Inflates the progress wheel layout and exposes it as a plain view widget with no further
 * settings.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;

import resources.R;

public class ProgressWheelWidget extends ViewWidget
{
    public ProgressWheelWidget(Context context)
    {
        super(LayoutInflater.from(context).inflate(R.layout.progresswheel_widget, null));
    }
}
