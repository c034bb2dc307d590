/*
 * Inflates the system progress layout and sizes it as a square whose width and height both equal
 * size.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;

import resources.R;

public class SystemProgressWidget extends ViewWidget implements Widget
{
    public SystemProgressWidget(Context context, double size)
    {
        super(LayoutInflater.from(context).inflate(R.layout.system_progressview_widget, null));
        setSize(size, size);
    }
}
