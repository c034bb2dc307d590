package unnamed;

import android.widget.Adapter;

import com.rennonex.app.mvc.views.ViewBase;

/**
 * The Interface from which to create the application
 * adapter for list and grid views.
 */
public interface AdapterFactory {
  /**
   * Negative offset or limit means no range; limit is an end index.
   */
  Adapter createAdapter(int tag, ViewProvider provider, DataSource source, int offset, int limit);
  androidx.viewpager.widget.PagerAdapter createPagedAdapter(final int tag, final ViewProvider provider, final DataSource source, final ViewBase view);
}
