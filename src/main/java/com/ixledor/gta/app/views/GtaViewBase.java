/*
 * Ties a screen presenter (a ScreenComponent) to an MVC view and plays tag-keyed entry animations
 * on its child views. present builds the presenter's widget tree through ViewBuilderHelper and
 * rebinds, then calls onAttach and posts a layout reset. Most base-class binding calls run their
 * default first. They then reach the presenter only once it has a root widget. Animation steps
 * collect in pendingAnimations through addEntry and play on attach, on layout and when a view
 * turns visible. refresh clears them and tears down the root widget before the base rebuilds the
 * view.
 */
package com.ixledor.gta.app.views;

import android.content.Context;
import android.content.res.Configuration;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.view.inputmethod.InputMethodManager;

import com.rennonex.app.mvc.views.ViewBase;

import java.util.ArrayList;

import org.mightyfrog.widget.CenteringRecyclerView;

import unnamed.ActivityProvider;
import unnamed.AnimationSink;
import unnamed.AnimationStep;
import unnamed.AppMvcController;
import unnamed.ComponentProvider;
import unnamed.ControllerFacade;
import unnamed.DataSource;
import unnamed.Dismissible;
import unnamed.ItemHolder;
import unnamed.ItemRegistry;
import unnamed.ListController;
import unnamed.ListWidget;
import unnamed.ScreenComponent;
import unnamed.StateBase;
import unnamed.StateView;
import unnamed.UiPoster;
import unnamed.ValidationListener;
import unnamed.ViewBuilderHelper;
import unnamed.ViewInfos;
import unnamed.ViewProvider;
import unnamed.VisibilityState;
import unnamed.Widget;
import unnamed.WidgetRect;

public class GtaViewBase extends ViewBase

    implements AnimationSink, Dismissible, ItemRegistry, ItemHolder, ValidationListener
{
    /**
     * Base start delay in milliseconds for every queued animation; each animation itself always
     * runs for 400 ms.
     */
    public  static final int DURATION = 200;
    /**
     * Extra delay per step in endFrame, so elements with higher endFrame values start one after
     * another.
     */
    private static final int ELEMENT_ANIM_INTERVAL = 30;

    /**
     * Steps added through addEntry. They are never removed one by one, so a step can replay on
     * each later layout or visibility change until refresh clears the list.
     */
    private ArrayList<AnimationStep>    pendingAnimations = new ArrayList<>();
    /**
     * Set through setItem; most forwarding below also needs its root widget, which bindModel sets.
     */
    protected ScreenComponent       presenter;
    /**
     * Read by isOrientationAllowed; when false, global layout passes in portrait are skipped.
     */
    private boolean allowPortrait = true;

    public GtaViewBase(ActivityProvider outer, StateBase state)
    {
        super(outer, state);
    }

    public GtaViewBase setAllowPortrait(boolean allowPortrait)
    {
        this.allowPortrait = allowPortrait;
        return this;
    }

    @Override
    public void setItem(ScreenComponent presenter)
    {
        this.presenter = presenter;
    }

    @Override
    public ScreenComponent getItem()
    {
        return presenter;
    }

    protected final void present(Object data)
    {
        presentModel(data, null);
    }

    /**
     * Synchronized so a bind and its shown notification from one call are not interleaved with
     * another present call.
     */
    protected final synchronized void presentModel(Object data, WidgetRect rect)
    {
        bindModel(data, rect);
        notifyShown();
    }

    protected void bindModel(Object data, WidgetRect rect)
    {
        // Only a ViewBuilderHelper presenter gets a widget tree; any other presenter, or null,
        // goes straight to rebindAll.
        if (presenter instanceof ViewBuilderHelper) {
            final ViewBuilderHelper  builder = (ViewBuilderHelper) presenter;
            final Widget root = builder.createView(data, this, getOwnerState(), this, rect);
            final ComponentProvider notifier = getOwnerState().getNotifier();
            AppMvcController control = (notifier instanceof AppMvcController) ? (AppMvcController) notifier : null;

            // The root is set before the list loop so that hasPresenter is already true for any
            // forwarding the dispatches trigger.
            presenter.setRootWidget(root);

            // set the data providers for all lists
            for (final ListWidget list : root.findChildrenOfType(ListWidget.class))
            {
                final ViewInfos.ListInfo info = getListInfo(list.getId());
                // Lists with no ListInfo in the registry get no data source pushed here.
                if (info != null) {
                    final ViewProvider viewProvider = info.viewProvider;
                    final DataSource valueProvider  = info.valueProvider;
                    builder.dispatchWidgetEvent(list.getId(), valueProvider, this);
                }
            }
        }
        // Runs for every presenter type, including null, so base bindings are always refreshed.
        rebindAll();
    }

    protected void notifyShown()
    {
        if (presenter instanceof ViewBuilderHelper) {
            // onAttach runs at once; the layout reset is posted through the presenter's controller
            // and runs later, and only when both the state and its layout are non-null.
            presenter.onAttach();

            final UiPoster poster = presenter.getController();
            if (poster != null) {
                poster.post(new Runnable() {
                    @Override
                    public void run()
                    {
                        final StateBase state = getOwnerState();
                        final StateView layout = (state != null) ? state.getLayout() : null;
                        if (layout != null)
                            layout.reset();
                    }
                });
            }
        }
    }

    @Override
    public void onViewAttached(View v)
    {
        super.onViewAttached(v);
        if (presenter != null) {
            final StateBase state = getOwnerState();
            final ComponentProvider notifier = (state != null) ? state.getNotifier() : null;
            // The presenter only gets a screen when the owner state's notifier is an
            // AppMvcController; otherwise it keeps whatever it had.
            if (notifier instanceof AppMvcController) {
                presenter.setScreen((AppMvcController) notifier);
            }
        }
    }

    @Override
    public void onAfterAttach(View v)
    {
        super.onAfterAttach(v);
        // Together with onViewLayout, this means INIT animations replay on every layout pass, not
        // only on the first attach.
        this.playInitAnimations();
    }

    @Override
    public void onViewLayout(View v)
    {
        super.onViewLayout(v);
        this.playInitAnimations();
    }

    @Override
    public final void setState(final VisibilityState state, final int index)
    {
        final View container = this.getContentView();

        // Without a content view there is nothing to search by tag, so no animation is scheduled.
        if (null == container) {
            return;
        }

        StateBase stateBase = this.getOwnerState();
        if (null == stateBase) {
            return;
        }

        {
            // The loop runs on the notifier's input executor, so it reads pendingAnimations as it
            // is at run time, not at call time.
            stateBase.getNotifier().getInput().execute(new Runnable() {
                @Override
                public void run()
                {
                    for (AnimationStep entry : pendingAnimations) {
                        if (entry.visibility != state)
                            continue;

                        // A negative index plays every step for the state; otherwise only the step
                        // whose startFrame equals the index plays, e.g. a resource id from
                        // setViewVisible.
                        if (index >= 0 && index != entry.startFrame)
                            continue;

                        // startFrame doubles as the view tag; findViewWithTag compares tags with
                        // equals, so the view's tag must be an equal Integer.
                        final View target = container.findViewWithTag(entry.startFrame);
                        if (target == null)
                            continue;
                        // Worked example: endFrame 3 gives 200 + 30 * 3 = 290 ms before the 400 ms
                        // animation starts.
                        int delay = DURATION + (ELEMENT_ANIM_INTERVAL * entry.endFrame);
                        switch (entry.animation)
                        {
                            case FADE_IN:
                                // Each case first sets the start values by hand, so an animation
                                // replayed on a later layout starts again from the same point.
                                target.setAlpha(0f);
                                target.animate().alpha(1f).setStartDelay(delay).setDuration(400).start();
                                break;

                            case BOUNCE_SCALE_ZERO_TO_ONE:
                                target.setScaleX(0f);
                                target.setScaleY(0f);
                                target.animate().scaleX(1).scaleY(1).setInterpolator(new OvershootInterpolator()).
                                    setStartDelay(delay).setDuration(400).start();
                                break;

                            case SCALE_ZERO_TO_ONE:
                                target.setAlpha(0f);
                                target.setScaleX(0f);
                                target.setScaleY(0f);
                                target.animate().scaleX(1).scaleY(1).alpha(1).
                                    setStartDelay(delay).setDuration(400).start();
                                break;

                            case SCALE_TO_TWO_AND_FADE_OUT:
                                target.setScaleX(1);
                                target.setScaleY(1);
                                target.setAlpha(1);
                                target.animate().scaleX(2f).scaleY(2f).alpha(0f).
                                    setInterpolator(new AccelerateInterpolator()).
                                        setStartDelay(delay).setDuration(400).start();
                                break;

                            case SCALE_TWO_TO_ONE:
                                target.setAlpha(1);
                                target.setScaleX(2f);
                                target.setScaleY(2f);
                                target.animate().scaleX(1f).scaleY(1f).
                                    setInterpolator(new AccelerateInterpolator()).
                                        setStartDelay(delay).setDuration(400).start();
                                break;
                        }
                    }
                }
            });
        }
    }

    private void playInitAnimations()
    {
        // -1 means no index filter: all INIT steps play.
        this.setState(VisibilityState.INIT, -1);
    }

    private void playVisibleAnimations(final int index)
    {
        this.setState(VisibilityState.VISIBLE, index);
    }

    private boolean hasPresenter()
    {
        // A presenter without a root widget has not been bound yet, so property forwarding is
        // skipped until bindModel has run.
        return (presenter != null) && (presenter.getRootWidget() != null);
    }

    @Override
    public void onPropertyChanged(final String propName, final Object value)
    {
        if (hasPresenter()) {
            presenter.onPropertyUpdated(propName, value);
        }
    }

    @Override
    public void setViewEnabled(final int resId, final View view, final boolean visible)
    {
        super.setViewEnabled(resId, view, visible);

        if (this.hasPresenter()) {
            presenter.onBooleanChanged(this, resId, visible);
        }
    }

    @Override
    public void setViewVisible(final int resId, final View view, final boolean visible)
    {
        super.setViewVisible(resId, view, visible);

        // Hidden views get no animation; a visible one plays only the VISIBLE steps whose
        // startFrame equals resId.
        if (visible) {
            this.playVisibleAnimations(resId);
        }

        if (this.hasPresenter()) {
            presenter.onBooleanProperty(this, resId, visible);
        }
    }

    @Override
    public void refresh()
    {
        // Cleared at once, before the posted teardown runs, so steps added after this call survive
        // into the rebuilt view.
        if (pendingAnimations != null) {
            pendingAnimations.clear();
        }

        final StateBase state = getOwnerState();
        if (state == null) {
            return;
        }

        // Teardown runs on the input executor, in the same queue as the animation runnables from
        // setState.
        state.getNotifier().getInput().execute(new Runnable() {
            @Override
            public void run() {

                if (presenter != null) {
                    final Widget root = presenter.getRootWidget();
                    if (root != null) {
                        // The root is unparented before onDetach, and the presenter's root is
                        // cleared afterwards, so hasPresenter is false while the base rebuilds.
                        root.setParent(null);
                    }
                    presenter.onDetach();
                    presenter.setRootWidget((Widget) null);
                }
                // The base refresh runs only after the presenter is detached, inside the posted
                // runnable.
                GtaViewBase.super.refresh();
            }
        });
    }

    @Override
    public void logMessage(int resId, String refPath, String propPath)
    {
        super.logMessage(resId, refPath, propPath);
    }

    @Override
    public void addEntry(AnimationStep entry)
    {
        if (entry != null) {
            pendingAnimations.add(entry);
        }
    }

    @Override
    public void applyChecked(final int resId, final View view, final boolean selected)
    {
        super.applyChecked(resId, view, selected);

        if (this.hasPresenter()) {
            presenter.onBooleanConfirmed(this, resId, selected);
        }
    }

    @Override
    public void setValueView(final int resId, final View view, final int value)
    {
        super.setValueView(resId, view, value);

        if (this.hasPresenter()) {
            presenter.onIntProperty(this, resId, value);
        }
    }

    @Override
    public void setValueRangeView(int resId, View view, int min, int max, int step)
    {
        super.setValueRangeView(resId, view, min, max, step);

        if (this.hasPresenter()) {
            presenter.onValueRangeProperty(this, resId, min, max, step);
        }
    }

    @Override
    public void setViewText(final int resId, final View view, final String value)
    {
        super.setViewText(resId, view, value);

        if (this.hasPresenter()) {
            presenter.onStringProperty(this, resId, value);
        }
    }

    @Override
    public void setViewLabel(int resId, View view, String value)
    {
        // The presenter can claim the label: a true result skips the base update altogether,
        // unlike the setters above.
        if (this.hasPresenter() && presenter.handleTextInput(this, resId, value))
            return;

        super.setViewLabel(resId, view, value);
    }

    @Override
    public void post(final int resId, final Runnable action)
    {
        // The presenter may queue the action itself; only when it returns false does the base post
        // it.
        if (this.hasPresenter() && presenter.queueAction(resId, action)) {
            return;
        }
        super.post(resId, action);
    }

    @Override
    public ViewInfos.ListInfo getListInfo(int listId)
    {
        // Also used by bindModel and the scroll callbacks; a null result means the list is not
        // registered.
        return getRegistry().getButtonRecord(listId);
    }

    @Override
    public void add(final ControllerFacade child, Object payload)
    {
        // Only a ViewBase child with a View payload is attached and rebound; any other pair is
        // ignored.
        if ((child instanceof ViewBase) && (payload instanceof View)) {
            ((ViewBase) child).attach((View) payload);
            ((ViewBase) child).rebindAll();
        }
    }

    @Override
    public void remove(final ControllerFacade child)
    {
        // GtaViewBase is checked first, because it is also a ViewBase; its children are cleared
        // through setView and setItem instead of detach.
        if (child instanceof GtaViewBase) {
            ((GtaViewBase) child).setView(null);
            ((GtaViewBase) child).setItem(null);
        }
        else if (child instanceof ViewBase) {
            ((ViewBase) child).detach();
        }
    }

    @Override
    public void scrollToPosition(int listId, View view, int selectedItem)
    {
        // The presenter sees the selection only after the base has scrolled, along with the list's
        // registered info.
        super.scrollToPosition(listId, view, selectedItem);
        if (this.hasPresenter()) {
            presenter.onGameEvent(listId, getListInfo(listId), selectedItem);
        }
    }

    /************************************************************************************************
     *  override scrolling behaviour of list-view to use customized centering-recycler control
     ***********************************************************************************************/

    @Override
    public void onRangeChanged(
            final int listId, final View view, final int itemIndex,
            ListController.Position hint)
    {
        // The centering scroll is posted to the view's queue, so it runs after pending layout;
        // other view types get no scroll here.
        if (view instanceof CenteringRecyclerView)
        {
            Runnable r;
            // A null hint is treated as Head, and so is any unlisted value through the default
            // label.
            switch (hint != null ? hint : ListController.Position.Head)
            {
                case Head:
                default:
                    r = new Runnable() {
                        @Override
                        public void run() {
                            ((CenteringRecyclerView) view).j(itemIndex);
                        }
                    };
                    break;

                case Tail:
                    r = new Runnable() {
                        @Override
                        public void run() {
                            ((CenteringRecyclerView) view).k(itemIndex);
                        }
                    };
                    break;

                case Center:
                    r = new Runnable() {
                        @Override
                        public void run() {
                            ((CenteringRecyclerView) view).l(itemIndex);
                        }
                    };
                    break;
            }

            view.post(r);
        }

        if (this.hasPresenter()) {
            // The presenter is told for any view type, with the original hint, which may be null.
            presenter.onGameEventDetailed(listId, getListInfo(listId), itemIndex, hint);
        }
    }

    @Override
    public int firstVisibleIndex(int listResId, View view)
    {
        // A presenter index of 0 or more wins; -1, or no bound presenter, falls back to the base
        // result.
        int idx = hasPresenter() ? presenter.getDefaultIndex(listResId) : -1;
        if (idx >= 0) {
            return idx;
        }

        return super.firstVisibleIndex(listResId, view);
    }

    @Override
    public void dismiss()
    {
        final View view = this.getContentView();
        InputMethodManager imm = (InputMethodManager) activityProvider.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // With no content view there is no window token, so the soft keyboard is left as it is.
        if ((view != null) && (imm != null)) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    @Override
    public void setDataSource(int resId, DataSource values)
    {
        super.setDataSource(resId, values);

        if (this.hasPresenter()) {
            presenter.dispatchWidgetEvent(resId, values, this);
        }
    }

    @Override
    public void setItems(int listResId, Object[] values)
    {
        super.setItems(listResId, values);

        if (this.hasPresenter()) {
            presenter.dispatchWidgetEvent(listResId, getDataSource(listResId), this);
        }
    }

    /**
     * Layout is only applied in landscape, or in portrait when portrait is allowed.
     */
    private boolean isOrientationAllowed()
    {
        final Configuration config = activityProvider.getActivity().getResources().getConfiguration();
        // Landscape always passes. Portrait passes only when allowPortrait is set. Any other
        // orientation value, or a null configuration, returns false.
        return (config != null) && (
            (config.orientation == Configuration.ORIENTATION_LANDSCAPE) ||
            (allowPortrait && (config.orientation == Configuration.ORIENTATION_PORTRAIT)));
    }

    @Override
    public final void onGlobalLayout()
    {
        // Skipping the base call leaves the layout untouched while the orientation is not allowed.
        if (isOrientationAllowed())
            super.onGlobalLayout();
    }

    @Override
    public boolean onFieldInvalid(int key)
    {
        // Presenters that are not ValidationListener implementations, or a null presenter, answer
        // false to all three validation callbacks.
        return (presenter instanceof ValidationListener)
            ? ((ValidationListener) presenter).onFieldInvalid(key)
            : false;
    }

    @Override
    public boolean onFieldValid(int key, String value)
    {
        return (presenter instanceof ValidationListener)
            ? ((ValidationListener) presenter).onFieldValid(key, value)
            : false;
    }

    @Override
    public boolean onValidityChanged(boolean launched)
    {
        return (presenter instanceof ValidationListener)
            ? ((ValidationListener) presenter).onValidityChanged(launched)
            : false;
    }
}
