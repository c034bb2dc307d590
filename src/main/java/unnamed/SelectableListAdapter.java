/*
 * Base for list adapters that read rows from a DataSource, optionally through a window given by an
 * offset and an end index, and that remember which positions are selected. Subclasses build rows
 * in getView and call bindView. bindView asks the ViewProvider for the controller at the same
 * shifted position, attaches it to the row and records it in a cache. The cache keeps at most one
 * controller per Android view, so binding a new controller to a recycled view detaches the one
 * previously attached there.
 */
package unnamed;

import android.util.SparseBooleanArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.rennonex.app.mvc.list.MvcGridView;
import com.rennonex.app.mvc.list.MvcListView;
import com.rennonex.app.mvc.views.ViewBase;

import java.util.Iterator;
import java.util.Vector;

public abstract class SelectableListAdapter extends BaseAdapter {

  private Vector<ViewBase> viewCache;
  protected ViewProvider provider;
  protected DataSource source;
  /**
   * Only true values are ever stored, and unselecting a position deletes its key.
   */
  private SparseBooleanArray selection = new SparseBooleanArray();
  protected int limit = -1;
  protected int offset = -1;
  protected int pageSize = -1;

  public SelectableListAdapter() {
  }

  public SelectableListAdapter(int tag, ViewProvider provider, DataSource items) {
    pageSize = tag;
    source = items;
    this.provider = provider;
  }

  /**
   * Without toggle, this is single selection: every other position is cleared and this position is
   * selected. With toggle, this position flips and the others stay as they are.
   */
  public void setSelected(int position, boolean toggle) {
    if (!toggle) {
      selection.clear();
      selection.put(position, true);
    } else {
      if (selection.get(position)) {
        selection.delete(position);
      } else {
        selection.put(position, true);
      }
    }
  }

  protected boolean isSelected(int position) {
    return selection.indexOfKey(position) >= 0 ? selection.get(position) : false;
  }

  /**
   * Because only true values are stored, every slot is filled. Keys come out in ascending order,
   * so selecting 5 and then 2 with toggle gives [2, 5].
   */
  public int[] getSelectedItems() {
    int[] selectedItems = new int[selection.size()];
    for (int i = 0; i < selection.size(); i++) {
      if (selection.valueAt(i)) {
        selectedItems[i] = selection.keyAt(i);
      }
    }
    return selectedItems;
  }

  @Override
  public void notifyDataSetChanged() {
    super.notifyDataSetChanged();
  }

  @Override
  public Object getItem(int position) {
    // With offset 8, position 2 reads source item 10; without a range, the position is used as is.
    return source.get2(offset >= 0 ? position + offset : position);
  }

  public ControllerFacade getViewItem(int position) {
    return provider.getViewAt(offset >= 0 ? position + offset : position);
  }

  @Override
  public long getItemId(int position) {
    return position;
  }

  @Override
  public int getCount() {
    // limit is an end index, so offset 8 and limit 16 give 8 items. Unless both are set, the rest
    // of the source from offset counts.
    final int visibleItems = (offset < 0 || limit < 0) ? Integer.MAX_VALUE : limit - offset;
    return Math.min(source.size() - Math.max(offset, 0), visibleItems);
  }

  public void setRange(int offset, int count) {
    this.offset = offset;
    limit = count;
  }

  private boolean shouldRender(int position, ViewGroup parent) {
    // the first position is skipped while the parent view is measuring
    if (parent instanceof MvcListView) {
      MvcListView lv = (MvcListView) parent;
      return position != 0 || !lv.measuring;
    } else if (parent instanceof MvcGridView) {
      MvcGridView gv = (MvcGridView) parent;
      return position != 0 || !gv.measuring;
    }
    // Any other parent always renders.
    return true;
  }

  /**
   * Adds the ViewBase controller to the cache, releasing and
   * removing any other cached controller with the same view id.
   */
  private void trackView(ViewBase view) {
    if ((null == viewCache)) {
      viewCache = new Vector<>();
    }

    boolean cached = false;

    for (Iterator<ViewBase> iterator = viewCache.iterator(); iterator.hasNext();) {
      ViewBase cachedView = iterator.next();
      // Views are matched by the identity of the underlying Android view, not by controller.
      if (cachedView.getView() == view.getView()) {
        if (cachedView != view) {
          cachedView.detach();
          iterator.remove();
        } else {
          cached = true;
        }
      }
    }
    if (!cached) {
      viewCache.add(view);
    }
  }

  public void bindView(View view, int position, ViewGroup parent) {
    // If the provider returns null or a controller that is not a ViewBase, the row is left
    // unbound.
    if (shouldRender(position, parent) && null != provider) {
      ControllerFacade controller = getViewItem(position);
      if (controller instanceof ViewBase) {
        ViewBase viewBase = (ViewBase) controller;
        viewBase.attach((ViewGroup) view);
        trackView(viewBase);
      }
    }
  }
}
