/*
 * Connects integer-keyed records held in an AdRegistry to native Android widgets inside one root
 * view, and carries changes both ways. On attach, each stored (native id, key) pair is resolved to
 * a view, and bindView copies the matching record's text, check state, value, list data and
 * enabled/visible flags into the widget and installs listeners. User events come back through the
 * Android listener callbacks, which read the key from the view's tag and pass it to the registry's
 * listeners and EventDispatcher. Setter calls from the controller side update the registry first
 * and then post a UI-thread update that looks up the target view again. rootView and the attached
 * flag are shared state guarded by lock; a one-shot global layout listener reports readiness to
 * the owning StateBase.
 */
package com.rennonex.app.mvc.views;

import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Build;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

import unnamed.ActivityProvider;
import unnamed.AdRegistry;
import unnamed.AdapterFactory;
import unnamed.CheckableRenderer;
import unnamed.CheckedListener;
import unnamed.ClickHandler;
import unnamed.ClickableRenderer;
import unnamed.ControllerFacade;
import unnamed.DataSource;
import unnamed.EventDispatcher;
import unnamed.FieldProvider;
import unnamed.FlagListener;
import unnamed.FlagSource;
import unnamed.IndexListener;
import unnamed.IndexPredicate;
import unnamed.InputListenerRegistry;
import unnamed.InputValidator;
import unnamed.ItemBinder;
import unnamed.ItemEventListener;
import unnamed.ItemPublisher;
import unnamed.LabelSink;
import unnamed.ListController;
import unnamed.ListController.Position;
import unnamed.MvcLog;
import unnamed.ObservableSource;
import unnamed.TextChangeListener;
import unnamed.RunnableDispatcher;
import unnamed.ScreenHolder;
import unnamed.SelectableListAdapter;
import unnamed.SelectionCallback;
import unnamed.StateBase;
import unnamed.TextSink;
import unnamed.ValueListener;
import unnamed.ValueSink;
import unnamed.ViewEventListener;
import unnamed.ViewInfos.ButtonInfo;
import unnamed.ViewInfos.CheckboxInfo;
import unnamed.ViewInfos.ComponentInfo;
import unnamed.ViewInfos.DocumentInfo;
import unnamed.ViewInfos.SimpleLabelInfo;
import unnamed.ViewInfos.ListInfo;
import unnamed.ViewInfos.ValueSelectorInfo;
import unnamed.ViewInfos.LabelInfo;
import unnamed.ViewInfos.InputFieldInfo;
import unnamed.ViewLocator;
import androidx.viewpager.widget.PagerAdapter;
import unnamed.ViewProvider;
import unnamed.VisibilitySink;

/**
 * android-specific Base class for views
 *
 */
public class ViewBase implements View.OnClickListener, View.OnLongClickListener,
        ViewTreeObserver.OnGlobalLayoutListener, AdapterView.OnItemClickListener,
        AdapterView.OnItemSelectedListener, SeekBar.OnSeekBarChangeListener, ControllerFacade,
        RunnableDispatcher, ObservableSource, FlagSource, InputListenerRegistry, FieldProvider, ItemEventListener,
        ItemPublisher, ListController, ScreenHolder, ViewEventListener, ClickHandler, CheckedListener {
    /**
     * Supplies the Activity whose runOnUiThread carries every UI update; the post helpers that
     * null-check it drop the update when no Activity is returned.
     */
    protected ActivityProvider activityProvider;
    /**
     * Holds every record, option and listener list; most public setters write here first, so a
     * later bind or rebindAll can reapply the stored values to fresh views.
     */
    private final AdRegistry registry;

    /**
     * Held weakly so this view does not keep the screen alive; getScreen returns whatever the
     * reference still holds.
     */
    private WeakReference<StateBase> stateRef;

    /**
     * Written only under lock in attach and detach; findTarget, findChildById and findChildByTag
     * return null while it is false, so setView alone does not enable lookups.
     */
    private boolean attached;
    /**
     * Flat list read two entries at a time: the even position is the native id and the odd
     * position is the key, so its length must stay even for applyPairs.
     */
    private ArrayList<Integer> pairs;
    private View rootView;
    /**
     * Must be set before any AdapterView or ViewPager list is bound, because bindListView calls it
     * without a null check.
     */
    private AdapterFactory adapterFactory;
    /**
     * Guards attached and rootView so attach, detach and view lookups from other threads see them
     * change together.
     */
    private final Object lock = new Object();
    /**
     * Edit fields that already carry a text watcher from bindView.
     */
    private final Set<EditText> watchedFields = Collections.newSetFromMap(new WeakHashMap<EditText, Boolean>());

    /**
     * Kept false, so findTarget tries the native id first and only falls back to the tag lookup.
     */
    private static final boolean SEARCH_WITH_TAG_ONLY = false;

    /**
     * The state is wrapped in a weak reference at once, and each ViewBase gets its own fresh
     * registry.
     */
    public ViewBase(ActivityProvider activityProvider, StateBase state) {
        this.activityProvider = activityProvider;
        this.stateRef = new WeakReference<StateBase>(state);
        this.registry = new AdRegistry();
    }

    /**
     * Returns this so configuration calls can be chained before attach.
     */
    public ViewBase setAdapterFactory(AdapterFactory adapterFactory) {
        this.adapterFactory = adapterFactory;
        return this;
    }

    /**
     * Adds entries read as (native id, key) pairs when the view is attached.
     */
    public ViewBase addPairs(int[] pairs) {
        // Pairs accumulate across calls and are only read at attach time; for example
        // addPairs({1001, 5, 1002, 6}) later binds the view with id 1001 to key 5 and id 1002 to
        // key 6.
        if (this.pairs == null) {
            this.pairs = new ArrayList<Integer>();
        }
        for (int p : pairs) {
            this.pairs.add(p);
        }
        return this;
    }

    /**
     * attached and rootView are set before the hooks run, because the lookups inside
     * onViewAttached return null unless both are in place; the whole sequence holds lock, so
     * concurrent lookups wait for binding to finish.
     */
    public final void attach(View view) {
        synchronized (lock) {
            this.attached = true;

            rootView = view;

            onBeforeAttach(view);

            onViewAttached(view);

            onAfterAttach(view);

            // Added last, so the first layout callback sees a fully bound tree; it is removed
            // again by onGlobalLayout once laid out, or by detach.
            rootView.getViewTreeObserver().addOnGlobalLayoutListener(ViewBase.this);
        }
    }

    /**
     * The layout listener is removed before rootView is cleared, because removeLayoutListener does
     * nothing once rootView is null.
     */
    public final void detach() {
        synchronized (lock) {
            this.attached = false;

            removeLayoutListener();

            onDetach();

            rootView = null;
        }
    }

    /**
     * The default binds every stored pair; an override that skips super leaves the pairs unbound.
     * It binds against the field, which attach has just set to the same view.
     */
    protected void onViewAttached(View rootView) {
        applyPairs(this.rootView);
    }

    /**
     * With nativeId above zero the id lookup wins, otherwise only the tag is searched; for example
     * getTag returns 0 for a record never bound, so the lookup falls through to findChildByTag
     * with the key.
     */
    private View findTarget(final int key, final int nativeId) {
        synchronized (lock) {
            // First-pass defensive programming
            if (rootView == null || !attached)
                return null;
            View target = null;
            if (!SEARCH_WITH_TAG_ONLY && nativeId > 0) {
                target = findChildById(rootView, nativeId);
                if (target != null)
                    return target;
            }
            return findChildByTag(rootView, key);
        }
    }

    /**
     * A root implementing ViewLocator resolves ids itself; otherwise the platform id search is
     * used. It returns null before attach or after detach.
     */
    protected final View findChildById(View rootView, int nativeId) {
        // First-pass defensive programming
        if (rootView == null)
            return null;

        synchronized (lock) {
            // Second-pass defensive programming
            if (!attached)
                return null;

            if (rootView instanceof ViewLocator)
                return ((ViewLocator) rootView).findViewByNativeId(nativeId);
            return rootView.findViewById(nativeId);
        }
    }

    /**
     * Same pattern as findChildById, but searches by the Integer key set as tag in bindView, or
     * asks a ViewLocator root for the view at that key.
     */
    protected final View findChildByTag(View rootView, int key) {
        // First-pass defensive programming
        if (rootView == null)
            return null;

        synchronized (lock) {
            // Second-pass defensive programming
            if (!attached)
                return null;

            if (rootView instanceof ViewLocator)
                return ((ViewLocator) rootView).findViewAt(key);
            return rootView.findViewWithTag(key);
        }
    }

    /**
     * Only pairs whose id resolves to a view are made visible and bound; missing ids are skipped
     * silently. Options are replayed afterwards so onPropertyChanged sees the bound views.
     */
    protected final void applyPairs(View rootView) {
        if (pairs != null && rootView != null) {
            for (int i = 0; i < pairs.size(); i += 2) {
                int key = pairs.get(i + 1);
                // Order within a pair is id first, key second, matching what addPairs documents.
                int nativeId = pairs.get(i);

                View target = findChildById(rootView, nativeId);
                if (target != null) {
                    // Forced visible before binding; bindView can hide it again when the record's
                    // visible flag is false.
                    target.setVisibility(View.VISIBLE);
                    bindView(nativeId, key, target);
                }
            }
            applyProperties();
        }
    }

    /**
     * Passes every stored option to {@link #onPropertyChanged(String, Object)}.
     */
    private void applyProperties() {
        // Iterates the keys of the stored properties but reads each value through getOption, the
        // same path putOption writes.
        Set<String> keys = registry.getProperties().keySet();
        for (String key : keys) {
            Object value = registry.getOption(key);
            onPropertyChanged(key, value);
        }
    }

    /**
     * Empty hook; subclasses react here to options both when putOption is called and on every
     * applyPairs or rebindAll replay.
     */
    protected void onPropertyChanged(String key, Object value) {
    }

    public void rebindAll() {
        // The key serves as both id and tag, but findTarget gets nativeId 0, so only views whose
        // tag already equals the key are found, in practice those bound earlier by bindView.
        for (Integer key : registry.getInsertionOrder()) {
            int nativeId = key;
            int tag = key;
            View view = findTarget(tag, 0);
            if (view != null)
                bindView(nativeId, tag, view);
        }

        applyProperties();
    }

    /**
     * Binds the record registered for the given key to the view and installs the matching listeners.
     *
     * @param nativeId
     * @param tag
     * @param view
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    protected void bindView(final int nativeId, final int tag, View view) {
        // Every Android callback below reads the key back with a cast of getTag() to Integer, so
        // this tag must be set before any listener can fire.
        view.setTag(tag);

        // Links
        if (registry.hasBannerRecord(tag)) {
            // Only the first matching record kind is bound, in the order banner, text, label,
            // string, checkbox (video), list (button), value; a ClickableRenderer reports through
            // onClick2 and onLongClick2 instead of the standard listeners.
            if (view instanceof ClickableRenderer)
                ((ClickableRenderer) view).setOnClickHandler(this);
            else {
                view.setOnClickListener(this);
                view.setOnLongClickListener(this);
            }

            ButtonInfo banner = registry.getBannerRecord(tag);
            // Storing the native id lets later post calls find this view by id through getTag
            // instead of by tag.
            banner.nativeViewGlue = nativeId;
            setViewText(tag, view, banner.text);
        }

        // Editing
        else if (registry.hasTextRecord(tag)) {
            if (view instanceof EditText) {
                // A text record bound to a view that is not an EditText gets no glue and no
                // listeners, so later updates for it fall back to tag lookup.
                InputFieldInfo textRec = registry.getTextRecord(tag);
                textRec.nativeViewGlue = nativeId;

                EditText text = (EditText) view;
                text.setHint(textRec.hint);
                // Null or empty record text leaves the field's current content untouched.
                if (textRec.text != null && textRec.text.length() > 0)
                    text.setText(textRec.text);
                // Set.add returns false for a field already watched, so rebinding does not stack a
                // second watcher; the weak map lets a discarded field be collected.
                if (watchedFields.add(text))
                    text.addTextChangedListener(createTextWatcher(text));
                // A fresh editor-action listener replaces any earlier one on each bind, so it
                // never duplicates.
                text.setOnEditorActionListener(new TextView.OnEditorActionListener() {

                    @Override
                    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                        // Only the Done action notifies the change observers; returning false lets
                        // the keyboard continue its default handling.
                        if (actionId == EditorInfo.IME_ACTION_DONE) {
                            for (IndexPredicate predicate : registry.getChangeObservers()) {
                                predicate.onEditorAction(tag);
                            }
                        }
                        return false;
                    }
                });
            }
        }

        // Labels
        else if (registry.hasLabelRecord(tag)) {
            // Label records go through setViewText (TextSink for custom views), while string
            // records below go through setViewLabel (LabelSink).
            LabelInfo stringRecord = registry.getLabelRecord(tag);
            stringRecord.nativeViewGlue = nativeId;

            setViewText(tag, view, stringRecord.text);
        } else if (registry.hasStringRecord(tag)) {
            SimpleLabelInfo labelRecord = registry.getStringRecord(tag);
            labelRecord.nativeViewGlue = nativeId;

            setViewLabel(tag, view, labelRecord.text);
        }

        // Check states
        else if (registry.hasVideoRecord(tag)) {
            // A CheckBox uses a plain click listener; onClick then reads the already toggled
            // isChecked state.
            if (view instanceof CheckBox) {
                CheckboxInfo videoRec = registry.getVideoRecord(tag);
                videoRec.nativeViewGlue = nativeId;

                // For example initial check state.
                CheckBox checkBox = (CheckBox) view;
                checkBox.setChecked(videoRec.checked);
                checkBox.setOnClickListener(this);

                setViewText(tag, checkBox, videoRec.text);
            } else if (view instanceof CheckableRenderer) {
                CheckboxInfo videoRec = registry.getVideoRecord(tag);
                videoRec.nativeViewGlue = nativeId;

                // For example initial check state.
                CheckableRenderer renderer = (CheckableRenderer) view;
                // A CheckableRenderer is given the key with its state and reports back through
                // onCheckedChanged.
                renderer.setChecked(tag, videoRec.checked);
                renderer.setOnCheckedListener(this);

                setViewText(tag, view, videoRec.text);
            }
        }

        // Lists
        else if (registry.hasButtonRecord(tag)) {
            // The data source decides whether an adapter is built now: without one, AdapterView,
            // ViewPager and RecyclerView keep only their listeners and glue until setDataSource or
            // setItems.
            final ListInfo button = registry.getButtonRecord(tag);
            DataSource provider = button.getValueProvider();

            if (view instanceof AdapterView<?>) {
                button.nativeViewGlue = nativeId;

                if (view instanceof ListView) {
                    ListView list = (ListView) view;
                    // Multiselect lists allow many checked rows; otherwise a single choice is
                    // kept, matching what onItemClick passes to setSelected.
                    if (button.isMultiselect) {
                        list.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
                    }
                    else
                        list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
                }

                // Spinners report selections instead of item clicks
                if (view instanceof Spinner) {
                    ((Spinner) view).setOnItemSelectedListener(this);
                } else
                    ((AdapterView<?>) view).setOnItemClickListener(this);
                if (provider != null) {
                    // Posted to the UI thread, so the adapter is set after bindView returns.
                    postBindListView(tag, view, button);
                }
            } else if (view instanceof ViewPager || view instanceof RecyclerView) {
                button.nativeViewGlue = nativeId;

                if (provider != null) {
                    postBindListView(tag, view, button);
                }
            } else {
                button.nativeViewGlue = nativeId;
                // Any other view is bound synchronously; bindListView acts only on ItemBinder
                // views here and ignores the rest.
                bindListView(tag, view, button);
            }
        }

        // Numbers
        else if (registry.hasValueRecord(tag)) {
            // SeekBar is checked before ProgressBar because SeekBar is a ProgressBar subclass. The
            // bar works relative to minValue: with min 10, max 50 and value 30 it gets max 40 and
            // progress 20.
            if (view instanceof SeekBar) {
                ValueSelectorInfo valueRec = registry.getValueRecord(tag);
                valueRec.nativeViewGlue = nativeId;

                SeekBar seekBar = (SeekBar) view;
                seekBar.setMax(valueRec.maxValue - valueRec.minValue);
                seekBar.setProgress(valueRec.value - valueRec.minValue);
                seekBar.setOnSeekBarChangeListener(this);
            } else if (view instanceof ProgressBar) {
                ValueSelectorInfo valueRec = registry.getValueRecord(tag);

                ProgressBar progressBar = (ProgressBar) view;
                // A plain ProgressBar gets the raw value with no minValue offset.
                progressBar.setProgress(valueRec.value);

                valueRec.nativeViewGlue = nativeId;
            } else if (view instanceof ValueSink) {
                ValueSelectorInfo valueRec = registry.getValueRecord(tag);
                ValueSink render = (ValueSink) view;
                render.setValueRange(tag, valueRec.minValue, valueRec.maxValue, valueRec.step);
                render.setValue(tag, valueRec.value);

                valueRec.nativeViewGlue = nativeId;
            }
        }

        // This block runs after the else-if chain, so a WebView is wired whenever an empty record
        // exists for the key, whatever else matched.
        if (view instanceof WebView && registry.hasEmptyRecord(tag)) {
            final WebView webView = (WebView) view;

            final DocumentInfo docRec = registry.getEmptyRecord(tag);
            final InputValidator validator = registry.getSettings2();

            // Without a validator the WebView keeps its current client.
            if (null != validator) {
                // From API N the request overload is the one called; older releases call the
                // string overload. In both, true from validate stops the WebView from loading the
                // URL itself.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    webView.setWebViewClient(new WebViewClient() {

                        @Override
                        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                            // A null request falls back to the default client behaviour.
                            return request == null ?
                                    super.shouldOverrideUrlLoading(view, request) :
                                    validator.validate(tag, request.getUrl().toString());
                        }
                    });
                } else {
                    webView.setWebViewClient(new WebViewClient() {
                        @Override
                        public boolean shouldOverrideUrlLoading(WebView view, String url) {
                            return validator.validate(tag, url);
                        }
                    });
                }
            }

            docRec.nativeViewGlue = nativeId;
        }

        // Enabled and visible flags apply to any record kind, after the kind-specific binding, so
        // they override the forced VISIBLE from applyPairs.
        final ComponentInfo anyRecord = registry.findAnyRecord(tag);
        if (anyRecord != null) {
            setViewEnabled(tag, view, anyRecord.enabled);
            setViewVisible(tag, view, anyRecord.visible);
        }
    }

    /**
     * The tag is read at change time, not captured, so a field rebound to another key reports
     * under the new key; the full current text is sent, not the changed range.
     */
    private TextWatcher createTextWatcher(final EditText editText) {
        return new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // When the screen's openVideoAd returns false the change is not reported; the same
                // gate guards every user callback below.
                if (!getScreen().openVideoAd())
                    return;
                Integer viewTag = (Integer) editText.getTag();
                String value = editText.getText().toString();
                notifyTextChanged(viewTag, value);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        };
    }

    /**
     * The registry is updated before listeners run, so a listener reading the registry sees the
     * new text.
     */
    protected void notifyTextChanged(int key, String text) {
        registry.publish(key, text);
        for (TextChangeListener listener : registry.getResultListeners()) {
            listener.deliver(key, text);
        }
    }

    /**
     * The id reported by a ClickableRenderer is used directly as the key, unlike onClick, which
     * reads the tag.
     */
    @Override
    public void onClick2(Object sender, int nativeId) {
        if (!getScreen().openVideoAd())
            return;
        int key = nativeId;
        dispatchClick(key);
    }

    @Override
    public void onLongClick2(Object sender, int nativeId) {
        if (!getScreen().openVideoAd())
            return;
        int key = nativeId;
        dispatchLongClick(key);
    }

    /**
     * Keys without a checkbox record are ignored; otherwise the stored checked flag is updated
     * before state callbacks run, so they read the new value.
     */
    @Override
    public void onCheckedChanged(Object sender, int key, boolean isChecked) {
        if (!getScreen().openVideoAd())
            return;
        if (registry.hasVideoRecord(key)) {
            CheckboxInfo videoRec = registry.getVideoRecord(key);
            videoRec.checked = isChecked;
            if (registry.getStateCallbacks() != null) {
                for (FlagListener listener : registry.getStateCallbacks()) {
                    listener.onFlagChanged(key, isChecked);
                }
            }
        }

    }

    /**
     * The tag is cast before the screen gate, so the view must carry an Integer tag from bindView.
     */
    @Override
    public void onClick(View v) {
        int tag = (Integer) v.getTag();
        if (!getScreen().openVideoAd())
            return;

        if (registry.hasBannerRecord(tag)) {
            dispatchClick(tag);
        } else if (registry.hasVideoRecord(tag)) {
            if (v instanceof CheckBox) {
                // Only real CheckBox views are routed here; a CheckableRenderer reports its own
                // change.
                onCheckedChanged(v, tag, ((CheckBox) v).isChecked());
            }
        }
    }

    /**
     * Returns true, consuming the long click, even when the key has no banner record; false only
     * when the screen gate rejects it.
     */
    @Override
    public boolean onLongClick(View v) {
        int tag = (Integer) v.getTag();
        if (!getScreen().openVideoAd())
            return false;
        if (registry.hasBannerRecord(tag)) {
            dispatchLongClick(tag);
        }
        return true;
    }

    /**
     * The static EventDispatcher is notified for every key, while the view handlers run only for
     * banner records.
     */
    protected void dispatchClick(int tag) {
        EventDispatcher.dispatch(tag);
        if (registry.hasBannerRecord(tag) && registry.getViewHandlers() != null) {
            for (ValueListener listener : registry.getViewHandlers()) {
                listener.onValueChanged(tag);
            }
        }
    }

    /**
     * Long clicks reach only the event handlers and skip EventDispatcher.
     */
    private void dispatchLongClick(int tag) {
        if (registry.hasBannerRecord(tag) && registry.getEventHandlers() != null) {
            for (IndexListener listener : registry.getEventHandlers()) {
                listener.onIndexChanged(tag);
            }
        }
    }

    /**
     * Public entry for adapters or renderers; it goes through the same screen gate in
     * notifySelection.
     */
    public void onSelectionChanged(int key, int[] keys) {
        notifySelection(key, keys);
    }

    /**
     * Nothing happens unless an ad listener is registered; the adapter must be a
     * SelectableListAdapter. Clicking row 3 in a single-choice list sends {3}, while a multiselect
     * list sends the adapter's full selected set.
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int selected, long position) {
        if (!getScreen().openVideoAd())
            return;

        if (registry.getAdListener() != null) {
            int tag = (Integer) adapterView.getTag();
            ListInfo button = registry.getButtonRecord(tag);
            boolean multiSelect = button.isMultiselect;
            ((SelectableListAdapter) adapterView.getAdapter()).setSelected(selected, multiSelect);
            ((SelectableListAdapter) adapterView.getAdapter()).notifyDataSetChanged();

            if (multiSelect) {
                notifySelection(tag, ((SelectableListAdapter) adapterView.getAdapter()).getSelectedItems());
            } else {
                notifySelection(tag, new int[]{selected});
            }
        }
    }

    /**
     * Returns null once the screen has been collected.
     */
    @Override
    public StateBase getScreen() {
        return stateRef.get();
    }

    /**
     * rootView is checked at call time, but the target is looked up again on the UI thread; if
     * detach ran in between, the lookup returns null and the update is dropped. The registry
     * already holds the value, so the next bind reapplies it.
     */
    private void postViewEnabled(final int key, final int nativeId, final boolean enabled) {
        if (rootView != null) {
            Activity activity = activityProvider.getActivity();
            if (activity != null) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        View target = findTarget(key, nativeId);
                        if (target != null) {
                            setViewEnabled(key, target, enabled);
                        }
                    }
                });
            }
        }
    }

    /**
     * Overridable so subclasses can change how enabling looks.
     */
    protected void setViewEnabled(int key, View target, boolean enabled) {
        target.setEnabled(enabled);
    }

    private void postVisible(final int key, final int nativeId, final boolean visible) {
        if (rootView != null) {
            Activity activity = activityProvider.getActivity();
            if (activity != null) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        View target = findTarget(key, nativeId);
                        if (target != null) {
                            setViewVisible(key, target, visible);
                        }
                    }
                });
            }
        }
    }

    /**
     * Hidden views use GONE, so they give up their layout space; VisibilitySink views decide for
     * themselves.
     */
    protected void setViewVisible(int key, View target, boolean visible) {
        if (target instanceof VisibilitySink) {
            ((VisibilitySink) target).setVisible(key, visible);
        } else {
            target.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * A null text is dropped before any posting; isLabel chooses setViewLabel over setViewText.
     */
    private void postText(final int key, final int nativeId, final String text, final boolean isLabel) {
        if (text == null) {
            return;
        }
        if (rootView != null) {
            Activity activity = activityProvider.getActivity();
            if (activity != null) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        View target = findTarget(key, nativeId);
                        if (target != null) {
                            if (isLabel) {
                                setViewLabel(key, target, text);
                            } else {
                                setViewText(key, target, text);
                            }
                        }
                    }
                });
            }
        }
    }

    /**
     * Null text leaves the view unchanged; custom views get the key along with the text through
     * TextSink.
     */
    protected void setViewText(int key, View target, String text) {
        if (text == null) {
            return;
        }
        if (target instanceof TextView)
            ((TextView) target).setText(text);
        else if (target instanceof CheckBox)
            ((CheckBox) target).setText(text);
        else if (target instanceof TextSink)
            ((TextSink) target).setText(key, text);
    }

    /**
     * Same shape as setViewText, but custom views receive the text through LabelSink.
     */
    protected void setViewLabel(int key, View target, String text) {
        if (text == null) {
            return;
        }
        if (target instanceof TextView)
            ((TextView) target).setText(text);
        else if (target instanceof CheckBox)
            ((CheckBox) target).setText(text);
        else if (target instanceof LabelSink)
            ((LabelSink) target).setLabel(key, text);
    }

    /**
     * Same post pattern as postViewEnabled, ending in setValueView.
     */
    private void postValue(final int key, final int nativeId, final int value) {
        if (rootView != null) {
            Activity activity = activityProvider.getActivity();
            if (activity != null) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        View target = findTarget(key, nativeId);
                        if (target != null) {
                            setValueView(key, target, value);
                        }
                    }
                });
            }
        }
    }

    /**
     * The SeekBar subtracts minValue from its record, so the key needs a value record; for example
     * value 30 with min 10 sets progress 20. A plain ProgressBar takes the raw value.
     */
    protected void setValueView(int key, View target, int value) {
        if (rootView != null) {
            if (target instanceof SeekBar) {
                ValueSelectorInfo valueRecord = registry.getValueRecord(key);
                SeekBar progressBar = (SeekBar) target;
                progressBar.setProgress(value - valueRecord.minValue);
            } else if (target instanceof ProgressBar) {
                ProgressBar progressBar = (ProgressBar) target;
                progressBar.setProgress(value);
            } else if (target instanceof ValueSink) {
                ((ValueSink) target).setValue(key, value);
            }
        }
    }

    /**
     * Same post pattern, ending in setValueRangeView.
     */
    private void postValueRange(final int key, final int nativeId, final int minValue, final int maxValue,
                                final int step) {
        if (rootView != null) {
            Activity activity = activityProvider.getActivity();
            if (activity != null) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        View target = findTarget(key, nativeId);
                        if (target != null) {
                            setValueRangeView(key, target, minValue, maxValue, step);
                        }
                    }
                });
            }
        }
    }

    /**
     * Bars get only the span as max, for example min 10, max 50 gives max 40; step reaches custom
     * views only.
     */
    protected void setValueRangeView(int key, View target, int minValue, int maxValue, int step) {
        if (target instanceof SeekBar) {
            SeekBar seekBar = (SeekBar) target;
            seekBar.setMax(maxValue - minValue);
        } else if (target instanceof ProgressBar) {
            ProgressBar progressBar = (ProgressBar) target;
            progressBar.setMax(maxValue - minValue);
        } else if (target instanceof ValueSink) {
            ((ValueSink) target).setValueRange(key, minValue, maxValue, step);
        }
    }

    /**
     * The registry is updated first; getTag returns the stored native id, or 0 when the record was
     * never bound, in which case findTarget uses the key as tag.
     */
    @Override
    public void setFlag(int key, boolean isEnabled) {
        registry.setFlag(key, isEnabled);
        postViewEnabled(key, getTag(registry.findAnyRecord(key)), isEnabled);
    }

    @Override
    public boolean isEnabled(int key) {
        // Dereferences the record directly, so the key must have a record of some kind.
        return registry.findAnyRecord(key).enabled;
    }

    @Override
    public void setDefault(int key, boolean isVisible) {
        registry.setDefault(key, isVisible);
        postVisible(key, getTag(registry.findAnyRecord(key)), isVisible);
    }

    @Override
    public boolean isVisible(int key) {
        // Same requirement as isEnabled: the key needs a record.
        return registry.findAnyRecord(key).visible;
    }

    /**
     * Posts with isLabel false, so the view is updated through setViewText.
     */
    @Override
    public void setLabel(int key, String value) {
        registry.setLabel(key, value);
        postText(key, getTag(registry.findLabelOrString(key)), value, false);
    }

    /**
     * Posts with isLabel true, so custom views are updated through setViewLabel.
     */
    @Override
    public void dispatch(int key, String text) {
        registry.dispatch(key, text);
        postText(key, getTag(registry.findLabelOrString(key)), text, true);
    }

    /**
     * The text is treated as HTML and loaded into the WebView found via the empty record's native
     * id or the key.
     */
    @Override
    public void onInputChanged(int key, String text) {
        postHtml(key, getTag(registry.getEmptyRecord(key)), text);
    }

    private void postHtml(final int key, final int nativeId, final String html) {
        if (rootView != null && html != null) {
            Activity activity = activityProvider.getActivity();
            if (activity != null) {
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        View target = findTarget(key, nativeId);
                        if (target != null) {
                            loadHtml(key, target, html);
                        }
                    }
                });
            }
        }
    }

    protected void loadHtml(int key, View target, String html) {
        if (target instanceof WebView) {
            final WebView webView = (WebView) target;
            // about:blank serves as the base URL, and the content is declared as UTF-8 HTML.
            webView.loadDataWithBaseURL("about:blank", html, "text/html; charset=utf-8", "utf-8", null);
        }
    }

    @Override
    public void setSettings(InputValidator settings) {
        registry.setSettings(settings);
    }

    /**
     * The registry is updated even when detached; the list is only bound when a root view exists,
     * otherwise the next bind picks up the stored source.
     */
    @Override
    public void setDataSource(int tag, DataSource provider) {
        registry.setDataSource(tag, provider);
        ListInfo button = registry.getButtonRecord(tag);

        if (rootView != null) {
            bindList(tag, button);
        }
    }

    @Override
    public void setItems(int tag, Object[] items) {
        registry.setItems(tag, items);
        ListInfo button = registry.getButtonRecord(tag);

        if (rootView != null) {
            bindList(tag, button);
        }
    }

    /**
     * The value passed as nativeId is the list's key; the lookup is by tag only. Every branch
     * except ItemBinder posts bindListView, and ItemBinder views are bound on the UI thread
     * directly.
     */
    private void bindList(int nativeId, final ListInfo button) {
        Activity activity = activityProvider.getActivity();

        // Lists are looked up by their tag (key) only
        View view = findChildByTag(rootView, nativeId);

        if (view instanceof AdapterView<?>) {
            postBindListView(nativeId, view, button);
        } else if (view instanceof ViewPager) {
            postBindListView(nativeId, view, button);
        } else if (view instanceof RecyclerView) {
            postBindListView(nativeId, view, button);
        } else if (view instanceof ItemBinder) {
            final ItemBinder binder = (ItemBinder) view;
            final int finalNativeId = nativeId;
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    binder.bind(finalNativeId, button);
                }
            });
        } else {
            postBindListView(nativeId, view, button);
        }
    }

    /**
     * Assumes getActivity returns an Activity; unlike the other post helpers there is no null
     * check.
     */
    private final void postBindListView(final int key, final View view, final ListInfo button) {
        Activity activity = activityProvider.getActivity();
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                bindListView(key, view, button);
            }
        });
    }

    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    protected void bindListView(int tag, View view, ListInfo button) {
        if (view instanceof AdapterView<?>) {
            AdapterView listView = (AdapterView) view;
            // A new adapter is built on every call, so each rebinding replaces the previous
            // adapter; the two -1 arguments are passed unchanged.
            listView.setAdapter(adapterFactory.createAdapter(tag, button.viewProvider, button.valueProvider, -1, -1));
        }
        else if (view instanceof ViewPager) {
            ViewPager pager = (ViewPager) view;
            PagerAdapter adapter = adapterFactory.createPagedAdapter(tag, button.viewProvider, button.valueProvider,
                    this);
            // The listener is set before setAdapter, so the page selection that setAdapter emits
            // already reaches the adapter.
            if (adapter instanceof ViewPager.OnPageChangeListener) {
                pager.setOnPageChangeListener((ViewPager.OnPageChangeListener) adapter);
            }
            pager.setAdapter(adapter); // emits onPageSelected
        } else if (view instanceof ItemBinder) {
            ItemBinder binder = (ItemBinder) view;
            binder.bind(tag, button);
        }
    }

    @Override
    public void setRange(int tag, int range) {
        // A null position sends the call to scrollToPosition instead of onRangeChanged.
        setRange(tag, range, (Position) null);
    }

    public void setRange(int tag, int range, Position position) {
        // Ignored while no root view is set.
        if (rootView != null) {
            applyRange(tag, range, position);
        }
    }

    private void applyRange(final int tag, final int range, final Position position) {
        Activity activity = activityProvider.getActivity();
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Looks the list up by tag on the UI thread, so a view detached in the
                    // meantime is skipped.
                    View view = findChildByTag(rootView, tag);
                    if (view != null) {
                        if (position != null) {
                            onRangeChanged(tag, view, range, position);
                        } else {
                            scrollToPosition(tag, view, range);
                        }
                    }
                }
            });
        }
    }

    /**
     * Empty hook for subclasses handling a positioned range change.
     */
    protected void onRangeChanged(int tag, View view, int range, Position position) {
    }

    @TargetApi(Build.VERSION_CODES.FROYO)
    protected void scrollToPosition(int tag, View view, int range) {
        if (view instanceof ListView) {
            ListView list = (ListView) view;
            list.smoothScrollToPosition(range);
        } else if (view instanceof Spinner) {
            ((Spinner) view).setSelection(range);
        } else if (view instanceof ViewPager) {
            ((ViewPager) view).setCurrentItem(range, true);
        } else if (view instanceof RecyclerView) {
            RecyclerView.LayoutManager layoutManager = ((RecyclerView) view).getLayoutManager();
            if (layoutManager != null)
                layoutManager.scrollToPosition(range);
        }
    }

    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    @Override
    public int getFirstIndex(int tag) {
        // getStore returns this, so the check reads the registry's last index; a value below 1,
        // for example 0, returns -1 without touching any view.
        ListController store = getStore();
        if (store != null) {
            int last = store.getLastIndex(tag);
            if (last < 1)
                return -1;
        }

        if (rootView != null) {
            View view = findChildByTag(rootView, tag);
            if (view != null)
                return firstVisibleIndex(tag, view);
        }
        return -1;
    }

    @Override
    public int getLastIndex(int tag) {
        return registry.getLastIndex(tag);
    }

    /**
     * Returns -1 for unsupported views and for a RecyclerView whose layout manager is not a
     * LinearLayoutManager.
     */
    protected int firstVisibleIndex(int tag, View view) {
        if (view instanceof ListView) {
            return ((ListView) view).getFirstVisiblePosition();
        } else if (view instanceof Spinner) {
            return ((Spinner) view).getFirstVisiblePosition();
        } else if (view instanceof ViewPager) {
            return ((ViewPager) view).getCurrentItem();
        } else if (view instanceof RecyclerView) {
            RecyclerView.LayoutManager manager = ((RecyclerView) view).getLayoutManager();
            if (manager instanceof LinearLayoutManager) {
                return ((LinearLayoutManager) manager).findFirstVisibleItemPosition();
            }
        }
        return -1;
    }

    @Override
    public void addFlagListener(FlagListener listener) {
        registry.addFlagListener(listener);
    }

    @Override
    public void removeFlagListener(FlagListener listener) {
        registry.removeFlagListener(listener);
    }

    /**
     * Updates the stored checked state, then posts it to the checkbox or renderer.
     */
    @Override
    public void setFlag2(final int key, final boolean isChecked) {
        registry.setFlag2(key, isChecked);

        postChecked(key, getTag(registry.getVideoRecord(key)), isChecked);
    }

    private void postChecked(final int key, final int nativeId, final boolean isChecked) {
        if (rootView != null) {
            Activity activity = activityProvider.getActivity();
            if (activity != null) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        View target = findTarget(key, nativeId);
                        if (target != null) {
                            applyChecked(key, target, isChecked);
                        }
                    }
                });
            }
        }
    }

    /**
     * Plain CheckBox views take the state directly; renderers also get the key.
     */
    protected void applyChecked(int key, View target, boolean isChecked) {
        if (target instanceof CheckBox) {
            ((CheckBox) target).setChecked(isChecked);
        } else if (target instanceof CheckableRenderer) {
            ((CheckableRenderer) target).setChecked(key, isChecked);
        }
    }

    @Override
    public void onRectChanged(int key, int minVal, int maxVal, int step) {
        // The new range is stored before it is posted, so a later bindView uses it too.
        registry.onRectChanged(key, minVal, maxVal, step);
        postValueRange(key, getTag(registry.getValueRecord(key)), minVal, maxVal, step);
    }

    @Override
    public void onSizeChanged(int key, int module) {
        // The registry stores the value before it is posted, and setValueView applies the minValue
        // offset for SeekBars.
        registry.onSizeChanged(key, module);
        postValue(key, getTag(registry.getValueRecord(key)), module);
    }

    private void notifySelection(int key, int[] keys) {
        if (!getScreen().openVideoAd())
            return;

        // EventDispatcher receives every selection that passes the gate; the ad listener runs only
        // when registered.
        EventDispatcher.dispatchWithData(key, keys);
        if (registry.getAdListener() != null) {
            registry.getAdListener().onSelectionChanged(key, keys);
        }
    }

    /**
     * Spinner path: always single selection, passing false to setSelected whatever the record's
     * multiselect flag says.
     */
    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int selected, long value) {
        if (!getScreen().openVideoAd())
            return;
        if (registry.getAdListener() != null) {
            int tag = (Integer) adapterView.getTag();
            ((SelectableListAdapter) adapterView.getAdapter()).setSelected(selected, false);
            ((SelectableListAdapter) adapterView.getAdapter()).notifyDataSetChanged();
            notifySelection(tag, new int[]{selected});
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {
        if (!getScreen().openVideoAd())
            return;
        if (registry.getAdListener() != null) {
            int tag = (Integer) adapterView.getTag();

            // An empty selection is reported as the single index -1.
            notifySelection(tag, new int[]{-1});
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only user drags are reported, so programmatic setProgress calls from setValueView do not
        // echo back. Progress 20 with min 10 reports value 30.
        if (fromUser) {
            int tag = (Integer) seekBar.getTag();
            ValueSelectorInfo valueRec = registry.getValueRecord(tag);
            if (valueRec != null && valueRec.listener != null) {
                valueRec.listener.onProgress(tag, valueRec.minValue + progress);
            }
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    /**
     * Returns 0 when the record is null or never bound; findTarget skips the id lookup for 0 and
     * searches by tag.
     */
    public static int getTag(ComponentInfo record) {
        return record != null && record.nativeViewGlue != null ? (Integer) record.nativeViewGlue : 0;
    }

    /**
     * May return null before attach or after detach.
     */
    protected View getAttachedView() {
        return rootView;
    }

    @Override
    public boolean getFlag(int key) {
        return registry.getFlag(key);
    }

    @Override
    public String getLabelValue(int key) {
        return registry.getLabelValue(key);
    }

    @Override
    public void addResultListener(TextChangeListener listener) {
        registry.addResultListener(listener);
    }

    @Override
    public void setSelectionListener(int key, SelectionCallback callback) {
        registry.setSelectionListener(key, callback);
    }

    @Override
    public void setProvider(int key, ViewProvider provider) {
        registry.setProvider(key, provider);
    }

    public DataSource getDataSource(int key) {
        return registry.getValueSource(key);
    }

    @Override
    public void addValueListener(ValueListener listener) {
        registry.addValueListener(listener);
    }

    @Override
    public void removeValueListener(ValueListener listener) {
        registry.removeValueListener(listener);
    }

    @Override
    public void addIndexListener(IndexListener listener) {
        registry.addIndexListener(listener);
    }

    @Override
    public void logMessage(int key, String category, String message) {
        registry.logMessage(key, category, message);
    }

    @Override
    public void setFlagWithLabel(int key, boolean isEnabled, String value) {
        registry.setFlagWithLabel(key, isEnabled, value);
    }

    /**
     * setText is the callers' name in both roles (ControllerFacade registers a label, ObservableSource
     * publishes): a registered label gets the text, an unregistered id is registered with it. A string record
     * (ItemEventListener's role) is dispatched, as its binding shows it: the presenter may take it as tagged text.
     */
    @Override
    public void setText(int key, String text) {
        // Checks in order: a string record dispatches as a label, any other label or string record
        // publishes as text, and a key with neither is passed to setPageTitle as the page index.
        if (registry.hasStringRecord(key)) {
            dispatch(key, text);
        } else if (registry.findLabelOrString(key) != null) {
            publish(key, text);
        } else {
            setPageTitle(key, text);
        }
    }

    @Override
    public void publish(int key, String text) {
        // Stored first, then posted as text through setViewText.
        registry.publish(key, text);
        postText(key, getTag(registry.findLabelOrString(key)), text, false);
    }

    @Override
    public void logMessageWithFlag(int key, String category, String message, boolean stopOnError) {
        registry.logMessageWithFlag(key, category, message, stopOnError);
    }

    @Override
    public void setPage(int index) {
        registry.setPage(index);
    }

    @Override
    public void setPageTitle(int index, String text) {
        registry.setPageTitle(index, text);
    }

    @Override
    public void setItemName(int key, String name) {
        registry.setItemName(key, name);
    }

    @Override
    public void removePage(int page) {
        registry.removePage(page);
    }

    @Override
    public final void putOption(String name, Object parameter) {
        // The option is stored before the hook runs, so onPropertyChanged can read it back through
        // getOption.
        registry.putOption(name, parameter);

        onPropertyChanged(name, parameter);
    }

    @Override
    public final Object getOption(String name) {
        return registry.getOption(name);
    }

    @Override
    public void setIndex(int lastIndex) {
        registry.setIndex(lastIndex);
    }

    @Override
    public int getCount() {
        return registry.getCount();
    }

    @Override
    public final void setEnabled(boolean enabled) {
        registry.setEnabled(enabled);
    }

    @Override
    public final boolean isReady() {
        return registry.isReady();
    }

    /**
     * Runs the runnable directly on the calling thread.
     *
     * @param tag
     * @param runnable
     */
    @Override
    public void post(int tag, Runnable runnable) {
        // Runs synchronously on the caller's thread, ignoring tag; a null runnable is ignored.
        if (runnable != null) {
            runnable.run();
        }
    }

    protected AdRegistry getRegistry() {
        return registry;
    }

    public View getView() {
        return rootView;
    }

    /** Callers' names: the content view is the root view, the owner state is the screen. */
    public View getContentView() {
        return getView();
    }

    public StateBase getOwnerState() {
        return getScreen();
    }

    @Override
    public void onGlobalLayout() {
        // Readiness is reported only after the root has a positive size and canLayout agrees;
        // otherwise the listener stays registered and retries on the next layout pass.
        if (rootView != null && rootView.getWidth() > 0 && rootView.getHeight() > 0) {
            if (canLayout(rootView)) {
                // Removed before the callbacks, so onViewLayout and onViewReady run once per
                // attach, even if they trigger more layout passes.
                removeLayoutListener();

                onViewLayout(rootView);

                // Copied to a local so one reference is checked and used, and the screen is
                // reached only if not yet collected.
                WeakReference<StateBase> stateRef = this.stateRef;
                if (stateRef != null) {
                    StateBase stateBase = stateRef.get();
                    if (stateBase != null) {
                        stateBase.onViewReady(getCount());
                    }
                }
            }
        } else if (rootView == null) {
            MvcLog.logger.info("ViewBase.GlobalLayoutListener: Parent is null -> Skipping onConnectedLayout for "
                    + getClass().toString());
        } else {
            MvcLog.logger.info(String.format(
                    "ViewBase.GlobalLayoutListener: Zero width/height -> Skipping onConnectedLayout for %s (w:%d/h:%d)",
                    getClass().toString(), rootView.getWidth(), rootView.getHeight()));
        }
    }

    /**
     * Before Jelly Bean only the older method name exists; both remove this listener from the
     * current root's observer.
     */
    private void removeLayoutListener() {
        if (rootView != null) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                rootView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            } else {
                rootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        }
    }

    public void setView(View view) {
        // Replaces the root without binding, touching attached or moving the layout listener.
        this.rootView = view;
    }

    @Override
    public RunnableDispatcher getSettings() {
        // Each facet getter below returns this object, so every role shares the same registry and
        // root view.
        return this;
    }

    @Override
    public ObservableSource getNavigation() {
        return this;
    }

    @Override
    public ListController getStore() {
        return this;
    }

    @Override
    public FieldProvider getRenderer() {
        return this;
    }

    @Override
    public FlagSource getCache() {
        return this;
    }

    @Override
    public InputListenerRegistry getHistory() {
        return this;
    }

    @Override
    public ItemPublisher getPresenter() {
        return this;
    }

    @Override
    public ItemEventListener getModel() {
        return this;
    }

    @Override
    public ViewEventListener getSession() {
        return this;
    }

    @Override
    public void refresh() {
        // Delegates wholly to the registry; views are not rebound here.
        registry.refresh();
    }

    /**
     * Runs under lock before stored pairs are bound, while rootView is already set.
     */
    protected void onBeforeAttach(View view) {

    }

    /**
     * Runs under lock after binding and before the layout listener is added.
     */
    protected void onAfterAttach(View view) {
    }

    public void onDetach() {
    }

    /**
     * Runs on the first layout pass with a non-zero size, before the screen hears onViewReady.
     */
    protected void onViewLayout(View view) {
    }

    protected boolean canLayout(View view) {
        // Returning false postpones readiness; the listener then stays registered for later
        // passes.
        return true;
    }
}
