/*
 * Keeps one child presenter and one row controller for each item of a list data source, and
 * rebuilds both on every setItems call. The lifecycle overrides set two flags: pendingInsert is
 * true between onEnter and onLeave, and pendingUpdate is true between onResume2 and onPause.
 * setItems uses these flags to take the old children out of those states and bring the new
 * children into them, so replaced rows follow the parent's current state. Row controllers are kept
 * by index for getViewAt, which list adapters query. The lock guards that list, the flags and the
 * event fan-out.
 */
package unnamed;

import com.rennonex.app.mvc.states.StateViewBase;

import java.util.List;
import java.util.Vector;

public abstract class AbstractListPresenter<C extends ComponentProvider> extends StateContainer<C> implements ViewProvider, StateMessageListener {

  private List<ControllerFacade> views = new Vector<>();
  private final Object lock = new Object();
  private int viewType;
  private final boolean recycleViews;
  private boolean pendingUpdate;
  private boolean pendingInsert;

  private final ListViewFactory viewFactory;

  public AbstractListPresenter(int viewType, StateBase state, ListViewFactory viewFactory) {
    this(viewType, state, viewFactory, true);
  }

  public AbstractListPresenter(int viewType, StateBase state, ListViewFactory viewFactory, boolean recycleViews) {
    super(state);
    this.viewType = viewType;
    this.viewFactory = viewFactory;
    this.recycleViews = recycleViews;
  }

  public AbstractListPresenter(int viewType, StateBase state) {
    // The factory is taken from the state's notifier layout, and row views are recycled by
    // default.
    this(viewType, state, state.getNotifier().getLayout());
  }

  @Override
  public ControllerFacade getViewAt(int position) {
    synchronized (lock) {
      // Any position outside the list returns null; with three rows, position 3 and position -1
      // both give null.
      return position >= 0 && position < views.size() ? views.get(position) : null;
    }
  }

  public void setItems(ListController listView, Object[] items) {
    setItems(listView, new ArrayDataSource(items));
  }

  public void setItems(ListController listView, DataSource items) {
    // The old children are paused first, then get onLeave, then get onRemove, all before
    // clearChildren drops them. This is the reverse of how the new children are brought up below.
    notifyPaused(pendingUpdate);
    notifyStarted(pendingInsert);
    notifyStopped(pendingInsert);

    synchronized (lock) {
      clearChildren();

      // create views and add them to the parent state
      views.clear();
      // An empty source leaves no children and no controllers, and the list view still receives
      // the empty source.
      int count = items.size();
      for (int i = 0; i < count; i++) {
        Object item = items.get2(i);
        StateBase model = getState();
        ControllerFacade controller = viewFactory.createListView(model, viewType, i);
        controller.setEnabled(recycleViews);

        StateView layout = model.getLayout();
        // Only a StateViewBase layout gets the controller added here; with any other layout the
        // controller is created but not attached.
        if (layout instanceof StateViewBase) {
          StateViewBase layoutBase = (StateViewBase) layout;
          layoutBase.addView(controller);
        }
        ViewStateContainer<C> stateContainer = createPresenter(controller, item, i);
        // The index in views equals the item index, so getViewAt(i) returns the controller built
        // for item i.
        views.add(controller);
        addChild(stateContainer);
      }
    }
    // The new children get onEnter first and onResume2 second, and only when this presenter is
    // itself entered or resumed.
    notifyCleared(pendingInsert);
    notifyEnded(pendingUpdate);
    // The data source is handed to the list view only after views has been rebuilt, with viewType
    // as the tag.
    listView.setDataSource(viewType, items);
  }

  /**
   * Each notify helper walks the current children only when its flag is true, passing key -1 and
   * null arguments and skipping null children. This one calls onEnter.
   */
  protected void notifyCleared(boolean pending) {
    if (pending) {
      for (StateNode stateNode : getChildren()) {
        if (stateNode != null) {
          ((StateContainer) stateNode).onEnter(-1, null);
        }
      }
    }
  }

  /**
   * Calls onLeave on each child.
   */
  protected void notifyStarted(boolean pending) {
    if (pending) {
      for (StateNode stateNode : getChildren()) {
        if (stateNode != null) {
          ((StateContainer) stateNode).onLeave(-1);
        }
      }
    }
  }

  protected void notifyStopped(boolean pending) {
    if (pending) {
      for (StateNode stateNode : getChildren()) {
        if (stateNode != null) {
          stateNode.onRemove(-1);
        }
      }
    }
  }

  /**
   * Calls onResume2 on each child.
   */
  protected void notifyEnded(boolean pending) {
    if (pending) {
      for (StateNode stateNode : getChildren()) {
        if (stateNode != null) {
          stateNode.onResume2(-1, null);
        }
      }
    }
  }

  /**
   * Calls onPause on each child.
   */
  protected void notifyPaused(boolean pending) {
    if (pending) {
      for (StateNode stateNode : getChildren()) {
        if (stateNode != null) {
          stateNode.onPause(-1);
        }
      }
    }
  }

  @Override
  public void onEnter(int key, Object arguments) {
    super.onEnter(key, arguments);
    synchronized (lock) {
      pendingInsert = true;
    }
  }

  @Override
  public void onResume2(int key, Object arguments) {
    super.onResume2(key, arguments);
    synchronized (lock) {
      pendingUpdate = true;
    }
  }

  @Override
  public void onPause(int key) {
    super.onPause(key);
    synchronized (lock) {
      pendingUpdate = false;
    }
  }

  @Override
  public void onLeave(int key) {
    super.onLeave(key);
    synchronized (lock) {
      pendingInsert = false;
    }
  }

  @Override
  public void onRemove(int key) {
    // Each controller is refreshed and the list is emptied before the superclass handles removal,
    // so getViewAt returns null from then on.
    synchronized (lock) {
      for (ControllerFacade controller : views) {
        if (controller != null) {
          controller.refresh();
        }
      }
      views.clear();
    }
    super.onRemove(key);
  }

  @Override
  public void onEvent(StateMessage message) {
    synchronized (lock) {
      // The message is forwarded under the lock, and children that are not listeners are skipped.
      for (StateNode stateNode : getChildren()) {
        if (stateNode instanceof StateMessageListener) {
          StateMessageListener listener = (StateMessageListener) stateNode;
          listener.onEvent(message);
        }
      }
    }
  }

  /**
   * Builds the child presenter for the item at index, bound to the controller just created for
   * that row.
   */
  public abstract ViewStateContainer<C> createPresenter(ControllerFacade container, Object item, int index);
}
