/*
 * Keeps an in-memory model of UI components keyed by int id, with one map per record kind and a
 * list of ids in registration order. Registration methods such as logMessage, setPageTitle and
 * setFlagWithLabel create a fresh record, replace any earlier record of that kind for the id, and
 * append the id to insertionOrder. Setters and getters then find records by id, either in one map
 * or by a fixed-order search across several, and change fields such as text, enabled, visible,
 * checked, range and data source. It also holds listener sets, a selection callback, a
 * lock-guarded option map and two registry-wide values, and every role accessor returns this same
 * object.
 */
package unnamed;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class AdRegistry implements ControllerFacade, ObservableSource, FlagSource, InputListenerRegistry, FieldProvider, ItemEventListener, ItemPublisher, ListController, ViewEventListener {
    /**
     * Each map is keyed by component id; the same id may sit in several maps, and findAnyRecord
     * and findLabelOrString decide which record wins.
     */
    private HashMap<Integer, ViewInfos.ButtonInfo> bannerRecords = new HashMap<>();
    private HashMap<Integer, ViewInfos.CheckboxInfo> videoRecords = new HashMap<>();
    private HashMap<Integer, ViewInfos.ListInfo> buttonRecords = new HashMap<>();
    private HashMap<Integer, ViewInfos.InputFieldInfo> textRecords = new HashMap<>();
    private HashMap<Integer, ViewInfos.DocumentInfo> emptyRecords = new HashMap<>();
    private HashMap<Integer, ViewInfos.LabelInfo> labelRecords = new HashMap<>();
    private HashMap<Integer, ViewInfos.SimpleLabelInfo> stringRecords = new HashMap<>();
    private HashMap<Integer, ViewInfos.ValueSelectorInfo> valueRecords = new HashMap<>();
    private HashSet<TextChangeListener> resultListeners = new HashSet<>();
    private HashSet<Object> tags = new HashSet<>();
    /**
     * A single callback, stored by setSelectionListener whatever id is passed and reset to null by
     * refresh.
     */
    private SelectionCallback adListener;

    /**
     * Written by setIndex and read back by getCount; for example setIndex(5) makes getCount()
     * return 5.
     */
    private int state;
    /**
     * Registry-wide flag behind setEnabled and isReady, separate from the per-record enabled field
     * that setFlag changes.
     */
    private boolean enabled;
    private InputValidator settings;

    protected HashSet<ValueListener> viewHandlers = new HashSet<>();
    private HashSet<IndexListener> eventHandlers = new HashSet<>();
    private HashSet<FlagListener> stateCallbacks = new HashSet<>();
    private HashSet<IndexPredicate> changeObservers = new HashSet<>();

    /**
     * Each registration call appends its id, even when the id is already present, so registering
     * id 7 twice leaves 7 in the list twice while its map holds one record.
     */
    private ArrayList<Integer> insertionOrder = new ArrayList<>();
    private final Map<String, Object> properties = new HashMap<>();

    public ViewInfos.LabelInfo getLabelRecord(int id) {
        return labelRecords.get(id);
    }

    public boolean hasLabelRecord(int id) {
        return labelRecords.containsKey(id);
    }

    public ViewInfos.SimpleLabelInfo getStringRecord(int id) {
        return stringRecords.get(id);
    }

    public boolean hasStringRecord(int id) {
        return stringRecords.containsKey(id);
    }

    public ViewInfos.ListInfo getButtonRecord(int id) {
        return buttonRecords.get(id);
    }

    public boolean hasButtonRecord(int id) {
        return buttonRecords.containsKey(id);
    }

    public ViewInfos.CheckboxInfo getVideoRecord(int id) {
        return videoRecords.get(id);
    }

    public boolean hasVideoRecord(int id) {
        return videoRecords.containsKey(id);
    }

    public ViewInfos.InputFieldInfo getTextRecord(int i) {
        return this.textRecords.get(i);
    }

    public boolean hasTextRecord(int id) {
        return textRecords.containsKey(id);
    }

    public ViewInfos.ButtonInfo getBannerRecord(int id) {
        return bannerRecords.get(id);
    }

    public boolean hasBannerRecord(int id) {
        return bannerRecords.containsKey(id);
    }

    public ViewInfos.DocumentInfo getEmptyRecord(int id) {
        return emptyRecords.get(id);
    }

    public boolean hasEmptyRecord(int id) {
        return emptyRecords.containsKey(id);
    }

    public ViewInfos.ValueSelectorInfo getValueRecord(int id) {
        return valueRecords.get(id);
    }

    public boolean hasValueRecord(int i) {
        return valueRecords.containsKey(i);
    }

    /**
     * Searches banner, label, string, button, video, text and then value records; the first
     * non-null hit wins, so an id registered as both banner and label resolves to the banner
     * record.
     */
    public ViewInfos.ComponentInfo findAnyRecord(int id) {
        ViewInfos.ComponentInfo componentInfo = bannerRecords.get(id);
        if (componentInfo == null) {
            componentInfo = labelRecords.get(id);
        }

        if (componentInfo == null) {
            componentInfo = stringRecords.get(id);
        }

        if (componentInfo == null) {
            componentInfo = buttonRecords.get(id);
        }

        if (componentInfo == null) {
            componentInfo = videoRecords.get(id);
        }

        if (componentInfo == null) {
            componentInfo = textRecords.get(id);
        }

        // An id found in none of the searched maps yields null, which setFlag and setDefault treat
        // as a no-op and isEnabled and isVisible as false.
        return componentInfo == null ? valueRecords.get(id) : componentInfo;
    }

    /**
     * Searches banner, label, string, text and then video records; because each is assigned to a
     * LabelInfo variable, every one of these kinds is a LabelInfo, while list and value records
     * are never returned here.
     */
    public ViewInfos.LabelInfo findLabelOrString(int id) {
        ViewInfos.LabelInfo componentInfo = bannerRecords.get(id);
        if (componentInfo == null) {
            componentInfo = labelRecords.get(id);
        }

        if (componentInfo == null) {
            componentInfo = stringRecords.get(id);
        }

        if (componentInfo == null) {
            componentInfo = textRecords.get(id);
        }


        return componentInfo == null ? videoRecords.get(id) : componentInfo;
    }

    @Override
    public void logMessage(int id, String name, String detail) {
        // put replaces any banner record already under this id, so its earlier enabled and visible
        // values are lost.
        bannerRecords.put(id, new ViewInfos.ButtonInfo(name, detail));
        insertionOrder.add(id);
    }

    @Override
    public void setPageTitle(int id, String name) {
        // The same string is passed as both constructor arguments.
        labelRecords.put(id, new ViewInfos.LabelInfo(name, name));
        insertionOrder.add(id);
    }

    @Override
    public void setItemName(int id, String value) {
        stringRecords.put(id, new ViewInfos.SimpleLabelInfo(value, value));
        insertionOrder.add(id);
    }

    @Override
    public void setPage(int id) {
        emptyRecords.put(id, new ViewInfos.DocumentInfo(null));
        insertionOrder.add(id);
    }

    @Override
    public void setFlagWithLabel(int id, boolean active, String label) {
        ViewInfos.ListInfo listInfo = new ViewInfos.ListInfo(label, active);
        buttonRecords.put(id, listInfo);
        insertionOrder.add(id);
    }

    @Override
    public void setLabel(int id, String label) {
        textRecords.put(id, new ViewInfos.InputFieldInfo(label));
        insertionOrder.add(id);
    }

    @Override
    public void removePage(int id) {
        // Registers a fresh value-selector record; onRectChanged and onSizeChanged need it to
        // exist before they are called.
        valueRecords.put(id, new ViewInfos.ValueSelectorInfo());
        insertionOrder.add(id);
    }

    @Override
    public void logMessageWithFlag(int id, String name, String detail, boolean active) {
        videoRecords.put(id, new ViewInfos.CheckboxInfo(name, detail, active));
        insertionOrder.add(id);
    }

    @Override
    public void addValueListener(ValueListener listener) {
        viewHandlers.add(listener);
    }

    @Override
    public void removeValueListener(ValueListener listener) {
        viewHandlers.remove(listener);
    }

    @Override
    public void addIndexListener(IndexListener listener) {
        eventHandlers.add(listener);
    }

    @Override
    public void setSelectionListener(int id, SelectionCallback listener) {
        // The id argument is not stored: one callback serves all ids and a later call replaces the
        // earlier one.
        adListener = listener;
    }

    @Override
    public void setProvider(int id, ViewProvider factory) {
        // Requires a list record for id, made by setFlagWithLabel; for an unknown id the lookup
        // returns null and the assignment throws NullPointerException.
        ViewInfos.ListInfo orCreate = this.buttonRecords.get(id);
        orCreate.viewProvider = factory;
    }

    public DataSource getValueSource(int id) {
        // Same precondition as setProvider; returns null when the record exists but no items or
        // data source were set.
        ViewInfos.ListInfo orCreate = this.buttonRecords.get(id);
        return orCreate.valueProvider;
    }

    @Override
    public void addResultListener(TextChangeListener listener) {
        resultListeners.add(listener);
    }

    @Override
    public void putOption(String key, Object value) {
        // Only the properties map is guarded by a lock, its own monitor, which putOption,
        // getOption, getProperties and refresh all take.
        synchronized (properties) {
            properties.put(key, value);
        }
    }

    @Override
    public Object getOption(String key) {
        synchronized (properties) {
            return properties.get(key);
        }
    }

    public Map<String, Object> getProperties() {
        synchronized (properties) {
            // Copies under the lock so the caller gets a snapshot it can read or change without
            // affecting later options.
            Map<String, Object> map = new HashMap();
            map.putAll(properties);
            return map;
        }
    }

    @Override
    public void setIndex(int id) {
        this.state = id;
    }

    @Override
    public int getCount() {
        return this.state;
    }

    @Override
    public void setEnabled(boolean enable) {
        this.enabled = enable;
    }

    @Override
    public boolean isReady() {
        return this.enabled;
    }

    // Detaches providers and callbacks from the records and drops all listeners and options.
    @Override
    public void refresh() {
        // Record maps, insertionOrder, state, enabled and settings are kept, so ids registered
        // before refresh still resolve afterwards.
        Iterator<ViewInfos.ListInfo> listIterator = buttonRecords.values().iterator();
        while (listIterator.hasNext()) {
            listIterator.next().viewProvider = null;
        }
        Iterator<ViewInfos.ValueSelectorInfo> valueIterator = valueRecords.values().iterator();
        while (valueIterator.hasNext()) {
            valueIterator.next().listener = null;
        }
        resultListeners.clear();
        tags.clear();
        viewHandlers.clear();
        eventHandlers.clear();
        stateCallbacks.clear();
        changeObservers.clear();
        synchronized (properties) {
            properties.clear();
        }
        adListener = null;
    }

    @Override
    public void removeFlagListener(FlagListener listener) {
        stateCallbacks.remove(listener);
    }

    @Override
    public void addFlagListener(FlagListener listener) {
        stateCallbacks.add(listener);
    }

    @Override
    public void setFlag(int id, boolean active) {
        // Works on whichever record findAnyRecord returns, so for an id in two maps only the first
        // in its search order changes; unknown ids are ignored.
        ViewInfos.ComponentInfo orCreate = this.findAnyRecord(id);
        if (orCreate != null) {
            orCreate.enabled = active;
        }

    }

    @Override
    public boolean isEnabled(int id) {
        ViewInfos.ComponentInfo orCreate = findAnyRecord(id);
        return orCreate != null ? orCreate.enabled : false;
    }

    @Override
    public void setDefault(int id, boolean active) {
        ViewInfos.ComponentInfo orCreate = this.findAnyRecord(id);
        if (orCreate != null) {
            // Sets the record's visible field, which isVisible reads back; unknown ids are
            // ignored.
            orCreate.visible = active;
        }

    }

    @Override
    public boolean isVisible(int id) {
        ViewInfos.ComponentInfo orCreate = this.findAnyRecord(id);
        return orCreate != null ? orCreate.visible : false;
    }

    /** Both roles' setText: a registered label gets the text, an unregistered id is registered with it. */
    @Override
    public void setText(int id, String text) {
        if (findLabelOrString(id) != null) {
            publish(id, text);
        } else {
            // setPageTitle registers a label record and appends the id to insertionOrder, so a
            // second setText with the same id takes the publish branch instead.
            setPageTitle(id, text);
        }
    }

    @Override
    public void publish(int id, String text) {
        // Unlike dispatch, this reaches banner, label, string, text and video records through
        // findLabelOrString; unknown ids are ignored.
        ViewInfos.LabelInfo orCreate = this.findLabelOrString(id);
        if (orCreate != null) {
            orCreate.text = text;
        }

    }

    @Override
    public void dispatch(int id, String text) {
        // Only string records are updated; an id held in another label-like map is left unchanged
        // here.
        ViewInfos.SimpleLabelInfo orCreate = this.getStringRecord(id);
        if (orCreate != null) {
            orCreate.text = text;
        }

    }

    @Override
    public void onRectChanged(int id, int minValue, int maxValue, int step) {
        // Requires a value record registered by removePage; otherwise record is null and the first
        // assignment throws NullPointerException.
        ViewInfos.ValueSelectorInfo record = this.valueRecords.get(id);
        record.minValue = minValue;
        record.maxValue = maxValue;
        record.step = step;
    }

    @Override
    public void onSizeChanged(int id, int value) {
        // Same precondition as onRectChanged; the value is stored as given, without clamping to
        // minValue, maxValue or step.
        ViewInfos.ValueSelectorInfo orCreate = this.valueRecords.get(id);
        orCreate.value = value;
    }

    @Override
    public void setFlag2(int id, boolean checked) {
        // Only checkbox records in videoRecords carry checked; getFlag returns false for any other
        // id.
        ViewInfos.CheckboxInfo record = this.videoRecords.get(id);
        if (record != null) {
            record.checked = checked;
        }

    }

    @Override
    public boolean getFlag(int id) {
        ViewInfos.CheckboxInfo orCreate = this.videoRecords.get(id);
        return orCreate != null ? orCreate.checked : false;
    }

    @Override
    public String getLabelValue(int id) {
        // Requires an id found by findLabelOrString; otherwise the null result is dereferenced and
        // throws NullPointerException.
        return this.findLabelOrString(id).text;
    }

    @Override
    public int hashCode() {
        return super.hashCode();
    }

    @Override
    public void setItems(int id, Object[] items) {
        ViewInfos.ListInfo orCreate = this.buttonRecords.get(id);
        if (orCreate != null) {
            // Wraps the array in a new ArrayDataSource, replacing any provider set earlier by
            // setItems or setDataSource; ids without a list record are ignored.
            orCreate.valueProvider = new ArrayDataSource<>(items);
        }

    }

    @Override
    public int getFirstIndex(int id) {
        return 0;
    }

    @Override
    public int getLastIndex(int id) {
        ViewInfos.ListInfo listInfo = this.getButtonRecord(id);
        if (listInfo != null) {
            // Both a missing list record and a record without a provider give 0.
            return listInfo.valueProvider != null ? listInfo.valueProvider.size() : 0;
        } else {
            return 0;
        }
    }

    @Override
    public void setSettings(InputValidator validator) {
        settings = validator;
    }

    /**
     * Returns the InputValidator stored by setSettings; getSettings below returns a different type
     * and does not read this field.
     */
    public InputValidator getSettings2() {
        return settings;
    }

    @Override
    public void setDataSource(int id, DataSource valueProvider) {
        ViewInfos.ListInfo orCreate = this.buttonRecords.get(id);
        if (orCreate != null) {
            // Null is stored as given, clearing the provider so getLastIndex returns 0; unknown
            // ids are ignored.
            orCreate.valueProvider = valueProvider;
        }

    }

    public Set<TextChangeListener> getResultListeners() {
        // Returns the live set, not a copy, so changes made by the caller alter the registry, and
        // refresh clears what the caller holds.
        return resultListeners;
    }

    public SelectionCallback getAdListener() {
        return adListener;
    }

    public Set<ValueListener> getViewHandlers() {
        return viewHandlers;
    }

    public Set<IndexListener> getEventHandlers() {
        return eventHandlers;
    }

    public Set<FlagListener> getStateCallbacks() {
        return stateCallbacks;
    }

    public Set<IndexPredicate> getChangeObservers() {
        return changeObservers;
    }

    public ArrayList<Integer> getInsertionOrder() {
        // Live list; it keeps duplicates from repeated registrations, and refresh does not clear
        // it.
        return insertionOrder;
    }

    @Override
    public void setRange(int id, int value) {

    }

    @Override
    public RunnableDispatcher getSettings() {
        return null;
    }

    @Override
    public void onInputChanged(int id, String value) {

    }

    @Override
    public ObservableSource getNavigation() {
        // Each role accessor returns this registry, so every role shares the same maps, listeners
        // and options.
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
}
