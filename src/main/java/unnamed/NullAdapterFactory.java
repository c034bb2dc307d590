package unnamed;

import android.widget.Adapter;

import com.rennonex.app.mvc.views.ViewBase;

/**
 * The default factory to be used by list and grid views.
 * It provides no adapters.
 */
public class NullAdapterFactory implements AdapterFactory {
  /**
   * Both methods always return null, so callers must cope with having no adapter.
   */
  @Override
  public Adapter createAdapter(int tag, ViewProvider provider, DataSource data, int offset, int limit) {
    return null;
  }

  @Override
  public androidx.viewpager.widget.PagerAdapter createPagedAdapter(int tag, ViewProvider provider, DataSource data, ViewBase view) {
    return null;
  }
}
