package unnamed;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Vector;

/**
 * Tree node that sends lifecycle events to its children first, then to its listeners; children
 * keep insertion order, listener order is unspecified.
 */
public class StateContainer<C extends ComponentProvider>
        implements StateNode, ListenerRegistry, CallbackSink {
    /** Weak reference to the context */
    private final WeakReference<C> viewRef;

    protected StateBase stateContext;

    /** A list of all child state controller */
    private final List<StateNode> children;

    /** A list of all listeners */
    private final Set<StateListener> listeners;

    /** Pending callbacks, run when the state is paused */
    private final CallbackQueue listenerGuard;

    /**
     * Constructor
     *
     * @param context the context of the state
     */
    public StateContainer(StateBase<C> context) {
        // The notifier is held weakly so this node does not keep it alive; a null context leaves
        // getContext returning null.
        viewRef = context != null ? new WeakReference<C>(context.getNotifier()) : null;
        stateContext = context;
        // Compound accesses below synchronize on the children list itself.
        children = new Vector<StateNode>();
        // A HashSet ignores duplicate registrations but accepts null, which is why every listener
        // loop skips null entries.
        listeners = new HashSet<StateListener>();
        listenerGuard = new CallbackQueue();
    }

    protected StateBase getStateContext() {
        return stateContext;
    }

    /**
     * Forwards the remove event to all children and listeners.
     *
     * @param id the id passed on to children and listeners
     */
    @Override
    public void onRemove(final int id) {
        // notify all children
        List<StateNode> children = this.snapshotChildren();
        // Iterates a copy, so a child that adds or clears children during its callback does not
        // disturb this loop, and the children lock is not held while calling out.
        for (int i = 0, size = children.size(); i < size; i++) {
            children.get(i).onRemove(id);
        }

        // notify all listener
        synchronized (listeners) {
            for (StateListener l : listeners) {
                if (l != null) {
                    l.onRemove(id);
                }
            }
        }
    }

    /**
     * Runs the pending callbacks and raises the pause event in this state and all its children
     *
     * @param stateId the id passed on to children and listeners
     */
    @Override
    public void onPause(final int stateId) {
        // Pending callbacks run before any child or listener sees the pause, under the same lock
        // add2 uses.
        synchronized (listenerGuard) {
            listenerGuard.runAll();
        }

        List<StateNode> children = this.snapshotChildren();
        for (int i = 0, size = children.size(); i < size; i++) {
            StateNode node = children.get(i);
            node.onPause(stateId);
        }

        // notify all listener
        synchronized (listeners) {
            for (StateListener l : listeners) {
                if (l != null) {
                    l.onPause(stateId);
                }
            }
        }
    }

    @Override
    public void onAttach() {
        onCreate();
    }

    /** Callers' names for the attach hook: onAttach runs onCreate, which runs initialize. */
    public void onCreate() {
        initialize();
    }

    public void initialize() {
        initView();
        initComponent();
        initComponents();
    }

    /** More names for the attach hook, each run once by initialize. */
    public void initView() {
    }

    public void initComponent() {
    }

    public void initComponents() {
    }

    /**
     * Copies under the lock; callers then iterate the copy without holding it.
     */
    List<StateNode> snapshotChildren() {
        synchronized (children) {
            return new ArrayList<StateNode>(children);
        }
    }

    /**
     * Forwards the resume event to all children and listeners.
     *
     * @param stateId the id passed on to children and listeners
     * @param message the message passed on to children and listeners
     */
    @Override
    public void onResume2(final int stateId, final Object message) {
        onResume(stateId, message);
        onDataChanged(stateId, message);
        List<StateNode> children = this.snapshotChildren();
        for (int i = 0, size = children.size(); i < size; i++) {
            StateNode node = children.get(i);
            node.onResume2(stateId, message);
        }

        // notify all listener
        synchronized (listeners) {
            for (StateListener l : listeners) {
                if (l != null) {
                    l.onResume2(stateId, message);
                }
            }
        }
    }

    /**
     * Runs first in {@link #onResume2}, before the children hear of it.
     */
    public void onResume(final int stateId, final Object message) {
    }

    /**
     * Forwards the enter event to all child containers and listeners.
     */
    public void onEnter(final int id, final Object data) {
        onActivate(id, data);
        for (StateNode child : snapshotChildren()) {
            if (child instanceof StateContainer) {
                ((StateContainer) child).onEnter(id, data);
            }
        }
        notifyEnter(id, data);
    }

    /** Tells the listeners (the lifecycle dispatchers) that the state is entered. */
    protected final void notifyEnter(final int id, final Object data) {
        synchronized (listeners) {
            for (StateListener l : listeners) {
                if (l != null) l.onEnter(id, data);
            }
        }
    }

    /**
     * Forwards the leave event to all child containers and listeners.
     */
    public void onLeave(final int id) {
        onDeactivate(id);
        for (StateNode child : snapshotChildren()) {
            if (child instanceof StateContainer) {
                ((StateContainer) child).onLeave(id);
            }
        }
        notifyLeave(id);
    }

    /** Tells the listeners (the lifecycle dispatchers) that the state is left. */
    protected final void notifyLeave(final int id) {
        synchronized (listeners) {
            for (StateListener l : listeners) {
                if (l != null) l.onLeave(id);
            }
        }
    }

    /**
     * Callers' names for the node's own part of the lifecycle: onDataChanged runs on resume (with
     * the state resumed from and its result), onActivate on enter, onDeactivate on leave.
     */
    public void onDataChanged(final int stateId, final Object message) {
    }

    public void onActivate(final int id, final Object data) {
    }

    public void onDeactivate(final int id) {
    }

    /**
     * Forwards the in-transition-complete event to all children and listeners.
     *
     * @param stateId the id passed on to children and listeners
     * @param message the message passed on to children and listeners
     */
    @Override
    public void onInTransitionComplete(final int stateId, final Object message) {
        List<StateNode> children = this.snapshotChildren();
        for (int i = 0, size = children.size(); i < size; i++) {
            children.get(i).onInTransitionComplete(stateId, message);
        }

        // notify all listener
        synchronized (listeners) {
            for (StateListener l : listeners) {
                if (l != null) {
                    l.onInTransitionComplete(stateId, message);
                }
            }
        }
    }

    /**
     * Adds a {@link StateNode} to the list of children.
     *
     * @param child - the {@link StateNode} to be added.
     */
    public void addChild(StateNode child) {
        // onAttach runs before the child is in the list, so a snapshot taken meanwhile never
        // contains an unattached child.
        child.onAttach();
        synchronized (children) {
            children.add(child);
        }
    }

    /**
     * Returns an unmodifiable {@link java.util.List} of the children.
     *
     * @return an unmodifiable {@link java.util.List} of the children.
     */
    public List<StateNode> getChildren() {
        // The wrapper is a live read-only view over the Vector, so later addChild or clearChildren
        // calls show through it.
        synchronized (children) {
            return Collections.unmodifiableList(children);
        }
    }

    /**
     * Clears all child nodes.
     */
    public void clearChildren() {
        synchronized (children) {
            children.clear();
        }
    }

    /**
     * Returns a flat {@link java.util.List} of all children's {@link StateNode}s.
     *
     * @return a flat {@link java.util.List} of all children's {@link StateNode}s.
     */
    @Override
    public List<StateNode> getDescendants() {
        List<StateNode> descendants = new ArrayList<StateNode>();
        // Each level lists its direct children before their subtrees: children A and B, with A
        // holding A1, give [A, B, A1].
        collectDescendants(descendants);
        return descendants;
    }

    private void collectDescendants(List<StateNode> descendants) {
        synchronized (children) {
            descendants.addAll(children);
            // Every child must be a StateContainer, or the cast below throws ClassCastException;
            // each node's own lock is held while descending.
            for (StateNode child : children) {
                ((StateContainer) child).collectDescendants(descendants);
            }
        }
    }

    /**
     * Returns the context.
     *
     * @return the context, or null if there is none.
     */
    protected C getContext() {
        return viewRef != null ? viewRef.get() : null;
    }

    /**
     * Resolves a label through the context's timeline.
     *
     * @param label the label to be translated
     * @return the translation.
     */
    protected String translate(String label) {
        // Needs a live context: getContext() returns null when there is none or it was collected,
        // and this call then throws.
        return getContext().getTimeline().translate(label);
    }

    /** Callers' names: getController is getContext, getState the owning state, getString/getText translate. */
    public C getController() {
        return getContext();
    }

    public StateBase getState() {
        return getStateContext();
    }

    public StateBase getCurrentState() {
        return getStateContext();
    }

    public C getApp() {
        return getContext();
    }

    public StateBase getScreen() {
        return getStateContext();
    }

    protected String getString(String label) {
        return translate(label);
    }

    public StateBase getOwnerState() {
        return getStateContext();
    }

    protected String localize(String label) {
        return translate(label);
    }

    protected String getText(String label) {
        return translate(label);
    }

    /**
     * Adds a listener.
     *
     * @param l the listener
     */
    @Override
    public void addListener(StateListener l) {
        synchronized (listeners) {
            listeners.add(l);
        }
    }

    /**
     * Forwards the destroy event to all children and listeners, then drops the listeners, context and children.
     *
     * @param id the id passed on to children and listeners
     */
    @Override
    public void onDestroy(int id) {
        // notify all children
        List<StateNode> children = this.snapshotChildren();
        for (int i = 0, size = children.size(); i < size; i++) {
            children.get(i).onDestroy(id);
        }

        // notify all listener
        synchronized (listeners) {
            for (StateListener l : listeners) {
                if (l != null) {
                    l.onDestroy(id);
                }
            }
            // Listeners are dropped after their last callback, so later events on this node reach
            // no listener.
            listeners.clear();
        }

        // Children are cleared only after each of them received onDestroy.
        stateContext = null;
        clearChildren();
    }

    @Override
    public void add2(Cancelable c) {
        // Queued here until the next onPause runs the queue.
        synchronized (listenerGuard) {
            listenerGuard.add2(c);
        }
    }
}
