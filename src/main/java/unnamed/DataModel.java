/*
 * Keeps typed values under declared keys, plus named sub-models that dotted paths such as
 * "ui.count" can reach. A key must be declared with add or addPersistent before set or get, and
 * both throw for an undeclared key. A set only records the key as changed. A later
 * notifyObservers, which Transaction.commit calls, then hands the changed keys to each observer
 * registered for those keys, and to each model-wide observer, once per call. Sub-models hold their
 * parent weakly. load, save and initFromJson run on this model first and then recurse into each
 * sub-model, using that model's StateStorage and StateCallback.
 */
package unnamed;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

public class DataModel {
	
	// A model can be marked as persistent by explicitly adding keys as persistent
	// Otherwise all keys are transient.
	protected final List<String> _persistentKeys = new ArrayList<String>();

	protected final Map<String, Object>   _values          = new HashMap<String, Object>();
	protected final Map<String, Class>    _types           = new HashMap<String, Class>();
	
	/**
	 * Holds the keys set since the last notifyObservers. Every access locks on this set itself.
	 */
	protected final Set<String>			  _valueChanged    = new HashSet<String>();
	/**
	 * Observers for single keys. The model-wide observers in _observers are also called when any
	 * key changes.
	 */
	protected final Map<String, Set<DependencyCollector>> _valueObservers = new HashMap<String, Set<DependencyCollector>>(); 

	protected final List<DependencyCollector>  _observers       = new ArrayList<DependencyCollector>();
	protected final Map<String, DataModel>   _subModels       = new HashMap<String, DataModel>();
	
	/**
	 * Weak, so a sub-model does not keep its parent alive. getUniqueId stops climbing at a cleared
	 * reference.
	 */
	private WeakReference<DataModel> _parent;
	
	/**
	 * Used by initFromJson. After setDeserializer(null), initFromJson does a flat copy of keys
	 * instead.
	 */
	private StateCallback _deserializer = new DefaultDeserializer();
	
	protected String   _name;
	private StateStorage _ioHandler;

	/**
	 * ioHandler may be null. load and save then skip this model's own data but still recurse into
	 * sub-models.
	 */
	public DataModel(String name, StateStorage ioHandler) {
		_name = name;
		_ioHandler = ioHandler;
	}
	
	/**
	 * Declares the key with a null value. Dots are rejected because dotted strings address
	 * sub-models. A second add of the same key throws, even with the same type.
	 */
	public void add(String key, Class type) {
		if(key.contains("."))
			throw new IllegalArgumentException("do not add a model path as model key. There must not be any '.' in the key");
		
		if(_values.containsKey(key)) 
			throw new IllegalArgumentException("Key " + key + " already added");
		
		_values.put(key, null);
		_types.put(key, type);
	}
	
	public void addPersistent(String key, Class type) {
		if(key.contains("."))
			throw new IllegalArgumentException("do not add a model path as model key. There must not be any '.' in the key");
		
		// The type is checked before add, so a rejected type leaves the model unchanged.
		if(!type.equals(String.class) &&
		    !type.equals(Integer.class) &&
			!type.equals(Long.class) && 
			!type.equals(Boolean.class) &&
			!type.equals(Float.class))
		{
			throw new IllegalArgumentException("Unsupported type for persistent Key!");
		}
		
		add(key, type);
		
		if(!_persistentKeys.contains(key))
			_persistentKeys.add(key);
	}
	
	public void set(String key, Object value) {
		// Only the last segment of a dotted key is kept, and it is looked up in this model, not in
		// a sub-model: set("a.b", v) writes key b here.
		key = getKeyName(key);
		checkForKey(key);
		
		Class type = _types.get(key);
		
		// Integer values are widened when the key is declared as Long
		if(value != null && Long.class.equals(type) && Integer.class.equals(value.getClass()))
			value = Long.valueOf(((Integer) value).intValue());
		
		// Class.cast throws ClassCastException before anything is stored when the value has
		// another type. A null value passes for any declared type.
		type.cast(value);	// validate type
		
		_values.put(key, value);
		
		// Only marks the key. Observers hear of it at the next notifyObservers.
		synchronized(_valueChanged) {
			_valueChanged.add(key);
		}
	}
	
	/**
	 * Logs, then throws an IllegalArgumentException that lists every declared key of this model.
	 */
	protected void checkForKey(String key) {
		if(!containsKey(key)) {
			Logging.fail("Illegal key " + key + ". Add model values with addValue first.");
			StringBuilder str = new StringBuilder();
			for (String modelKey : _values.keySet()) {
				str.append(modelKey + ", ");
			}
			String modelInfo = "ModelName: " + getName() + "; Keys: " + str.toString();
			throw new IllegalArgumentException("Illegal key " + key + ". Add model values with addValue first. " + modelInfo); 
		}
	}
	
	public boolean containsKey(String key) {
		return _values.containsKey(key);
	}
	
	public boolean isValueNull(String key) {
		return get(key) == null;
	}
	
	public Class getType(String key) {
		if(key != null) {
			DataModel parent = getParent(key);
			key = getKeyName(key);
			parent.checkForKey(key);
			return parent._types.get(key);
		} else {
			return null;
		}
	}
	 /**
	  * Returns defaultValue both for a null stored value and for a null key. The cast is
	  * unchecked, so a wrong ValueT fails only where the caller uses the result.
	  */
	 @SuppressWarnings("unchecked")
	public <ValueT> ValueT get(String key, ValueT defaultValue) {
		 Object value = get(key);
		 
		 if(value != null) 
		 {
			 return (ValueT) value;
		 }
		 else
		 {
			 return defaultValue;
		 }
	 }
	/**
	 * A dotted key walks sub-models: "ui.count" finds sub-model ui through getParent and reads
	 * count there. An undeclared key throws, and a null key returns null.
	 */
	@SuppressWarnings("unchecked")
	public <ValueT> ValueT get(String key) {
		if(key != null) {
			DataModel parent = getParent(key);
			key = getKeyName(key);
			parent.checkForKey(key);
			return (ValueT)parent._values.get(key);
		} else {
			return null;
		}
		
	}
	
	/**
	 * A null model, or a model with a null name, is ignored. A name already used by a sub-model
	 * throws. The sub-model records this model as its parent.
	 */
	public void addModel(DataModel model) {
		if(model != null) {
			String key = model.getName();
			if(key != null) {
				if(_subModels.containsKey(key)) {
					throw new IllegalArgumentException("Model with key <" + key + "> already defined.");
				} else {
					_subModels.put(key, model);
					model.setParent(this);
				}
			}
		}
	}
	
	private void setParent(DataModel model) {
		_parent = new WeakReference<DataModel>(model);
	}

	public DataModel getModel(String key) {
		DataModel parent = getParent(key);
		key = getKeyName(key);
		return parent._subModels.get(key);
	}
	
	/**
	 * Keeps the text after the last dot: "a.b.c" gives "c", and a key without a dot is returned
	 * unchanged.
	 */
	protected String getKeyName(String key) {
		int idx = key.lastIndexOf('.');
		if(idx >= 0) {
			key = key.substring(idx + 1);
		}
		
		return key;
	}
	
	/**
	 * Walks every segment except the last. For "ui.list.count" it resolves ui in this model, then
	 * list inside ui, and returns list. A segment that names no sub-model sends the walk back to
	 * this model, not to the model reached so far.
	 */
	protected DataModel getParent(String key) {
		int idxStart = key.indexOf('.');
		
		DataModel model = this;
		String keyName = key;
		while(idxStart >= 0) { // keyName(Start) + modelName/modelKey + . + keyName(End)
			String modelName = keyName.substring(0, idxStart);
			model = model.getModel(modelName);
			if(model == null)
				model = this;
			keyName = keyName.substring(idxStart + 1);
			
			idxStart = keyName.indexOf('.');
		}	
			
		return model;
	}
	
	/**
	 * HashMap.keySet is a live view of _values, so later adds show up in it.
	 */
	public Set<String> getKeys() {
		return _values.keySet();
	}

	public String getName() {
		return _name;
	}
	
	/**
	 * A key that resolves to a sub-model's name registers a model-wide observer on that sub-model.
	 * A null key registers a model-wide observer here. Key existence is not checked.
	 */
	public void addObserver(DependencyCollector observer, String key) {
		if(observer == null) 
		{
			Logging.fail("observer is null");
			throw new NullPointerException("observer is null");
		}
		
		DataModel model;
		if(key != null) {
			model = getParent(key);
			key = getKeyName(key);
			
			if(model._subModels.containsKey(key)) {
				model = model._subModels.get(key);
				key = null;
			}
		} else {
			model = this;
		}
		
		if(key == null) 
		{
			if(!model._observers.contains(observer))
				model._observers.add(observer);
		} 
		else 
		{
			Set<DependencyCollector> observers;
			
			if(model._valueObservers.containsKey(key))
				observers = model._valueObservers.get(key);
			else
				observers = new HashSet<DependencyCollector>();
			
			// A set per key, so adding the same observer twice has no effect.
			observers.add(observer);
			model._valueObservers.put(key, observers);
		}
	}

	/**
	 * Resolves the key in the same way as addObserver, so it answers for exactly the registration
	 * addObserver would make.
	 */
	public boolean hasObserver(DependencyCollector observer, String key) {
		if(observer == null) 
		{
			Logging.fail("observer is null");
			throw new NullPointerException("observer is null");
		}
		
		DataModel model;
		if(key != null) {
			model = getParent(key);
			key = getKeyName(key);
			
			if(model._subModels.containsKey(key)) {
				model = model._subModels.get(key);
				key = null;
			}
		} else {
			model = this;
		}
		
		if(key == null) 
		{
			return model._observers.contains(observer);
		} 
		else 
		{
			if(model._valueObservers.containsKey(key))
				return model._valueObservers.get(key).contains(observer);
			else
				return false;
		}
	}

	public void removeObserver(DependencyCollector observer, String key) {
		if(observer == null) 
		{
			Logging.fail("observer is null");
			throw new NullPointerException("observer is null");
		}
		
		DataModel model;
		if(key != null) {
			model = getParent(key);
			key = getKeyName(key);
			
			if(model._subModels.containsKey(key)) {
				model = model._subModels.get(key);
				key = null;
			}
		} else {
			model = this;
		}
		
		if(key == null) 
		{
			model._observers.remove(observer);
		} 
		else 
		{
			// A key with no observer set returns without creating one. A set emptied by removal
			// stays in the map.
			if(!model._valueObservers.containsKey(key))
				return;
			
			Set<DependencyCollector> observers = model._valueObservers.get(key);
			observers.remove(observer);
			
			model._valueObservers.put(key, observers);
		}
	}

	public void notifyObservers() {
		Set<DependencyCollector>  modifiedObservers = new HashSet<DependencyCollector>(); // to make sure that every observer gets only notified once
		Set<String>			modifiedKeys;
		
		synchronized(_valueChanged) {
			
			// Model-wide observers are added only when at least one declared key of this model
			// changed. Changes inside sub-models are not seen here.
			for (String key : _values.keySet()) {
				if(_valueChanged.contains(key)) {
					if(_valueObservers.containsKey(key))
						modifiedObservers.addAll(_valueObservers.get(key));
					modifiedObservers.addAll(_observers);
				}
			}
			
			// The copy is taken and the pending set cleared under the lock. A set that runs during
			// the callbacks below therefore lands in the next round.
			modifiedKeys	  = new HashSet<String>(_valueChanged);
			_valueChanged.clear();
		}
		
		// Observers run outside the lock. Each gets this model and the same set of changed keys.
		for(DependencyCollector observer : modifiedObservers) 
		{
			observer.collectDependencies(this, modifiedKeys);
		}
	}
	
	/**
	 * One root model is held in a static field shared by every instance. It stays null until
	 * setRootModel is called.
	 */
	private static DataModel sRootModel;
	
	public static void setRootModel(DataModel rootModel) {
		sRootModel = rootModel;
	}
	
	public static DataModel getRootModel() {
		return sRootModel;
	}

	public Transaction beginTransaction() {
		return new Transaction(this);
	}

	/**
	 * This model loads before its sub-models, so a parent's values are in place when a child
	 * loads.
	 */
	public void load() {
		// Load own data
		if(_ioHandler != null) 
			_ioHandler.load(this);
		
		// Load sub models
		for (String subModelName : _subModels.keySet()) {
			DataModel subModel = _subModels.get(subModelName);
			subModel.load();
		}		
	}

	public void save() {
		// Save own data
		if(_ioHandler != null) {
			_ioHandler.save(this);
		}
		
		// Save sub models
		for (String subModelName : _subModels.keySet()) {
			DataModel subModel = _subModels.get(subModelName);
			subModel.save();
		}		
	}

	public Map<String, DataModel> getSubModels() {
		return _subModels;
	}

	public List<String> getPersistentKeys() {
		return _persistentKeys;
	}

	/**
	 * The generic path copies only flat entries for declared keys and ignores extra JSON keys.
	 * Without strictCheck, a missing key leaves the current value as it was.
	 */
	public void initFromJson(Hashtable jsonMap, boolean strictCheck) {
		if(_deserializer != null)
		{
			_deserializer.apply(this, jsonMap, strictCheck);
		}
		else
		{
			for (String key : this._values.keySet()) 
			{
				if(jsonMap.containsKey(key))
				{
					Object value = jsonMap.get(key);
					if(value instanceof Hashtable || value instanceof Vector)
					{
						throw new IllegalArgumentException("generic deserialization failed: no simple entry for '" + key + "' found (Hashtable or Vector found instead)");
					}
					
					// JSON numbers may arrive as Double, so they are narrowed for Long or Integer
					// keys before set checks the type.
					this.set(key, DataModel.potentiallyConvertFromDoubleToDesiredType(value, this.getType(key)));
				}
				else
				{
					if(strictCheck)
					{
						throw new IllegalArgumentException("generic deserialization failed strict check: no entry for '" + key + "' found");
					}
				}
			}
		}
	}

	/**
	 * Truncates toward zero: 3.9 becomes 3L for Long and 3 for Integer, and -2.5 becomes -2.
	 * Values of any other class, or with any other target type, are returned unchanged.
	 */
	static public Object potentiallyConvertFromDoubleToDesiredType(Object value, Class type) {
		if(value instanceof Double)
		{
			// Doubles are narrowed when the target type is Long or Integer; otherwise they are left as they are
			if(type.equals(Long.class))
			{
				value = Long.valueOf(((Double)value).longValue());
			}
			else if(type.equals(Integer.class))
			{
				value = Integer.valueOf(((Double)value).intValue());
			}
		}
		return value;
	}
	
	public void setDeserializer(DefaultDeserializer deserializer) {
		_deserializer = deserializer;
	}
	
	public StateCallback getDeserializer() {
		return _deserializer;
	}

	/**
	 * DefaultDeserializer's strict check counts a sub-model as handled when it has a deserializer
	 * or has no sub-models of its own.
	 */
	public boolean hasDeserializer() {
		return (_deserializer != null || _subModels.isEmpty());
	}

	/**
	 * Prefixes forKey with the names of this model and its ancestors, without the root's name. For
	 * root > ui > list, list.getUniqueId("count") builds "list.count", then "ui.list.count", and
	 * stops at root because root has no parent. With a null forKey, the root returns "".
	 */
	public String getUniqueId(String forKey) {
		StringBuilder resultModelPath = new StringBuilder(forKey == null ? "" : forKey);
		
		DataModel currentModel = this;
		while(currentModel != null && currentModel._parent != null && currentModel._parent.get() != null)
		{
			if(resultModelPath.length() > 0)
				resultModelPath.insert(0, ".");
			
			resultModelPath.insert(0, currentModel.getName());
			currentModel = currentModel._parent.get();
		}
		
		return resultModelPath.toString();
	}
	
	/**
	 * Pairs an observer with the path it was registered at, relative to the model that
	 * getObserverList ran on. A null path means a model-wide observer of that model.
	 */
	public static class ObserverEntry {
		public String modelPath;
		public DependencyCollector observer;
		
		public ObserverEntry(String modelPath, DependencyCollector observer) {
			this.modelPath = modelPath;
			this.observer = observer;
		}

		@Override
		public String toString() {
			return "ObserverEntry [modelPath=" + modelPath + ", observer=" + observer + "]";
		}
		
		/**
		 * Equality and hash both use the two fields and accept nulls, so equal entries meet in
		 * sets and maps.
		 */
		@Override
		public boolean equals(Object obj) {
			if(this == obj)
				return true;
			if(!(obj instanceof ObserverEntry))
				return false;
			ObserverEntry casted = (ObserverEntry)obj;
			
			if(this.modelPath != null ? !this.modelPath.equals(casted.modelPath) : casted.modelPath != null)
				return false;
			return this.observer != null ? this.observer.equals(casted.observer) : casted.observer == null;
		}
		
		@Override
		public int hashCode() {
			return (this.modelPath != null ? this.modelPath.hashCode() : 0) * 31 + (this.observer != null ? this.observer.hashCode() : 0);
		}
	}
	
	/**
	 * Paths in the result are relative to this model, so setObserversFromList on the same model
	 * can replay them.
	 */
	public List<ObserverEntry> getObserverList() {
		List<ObserverEntry> resultList = new ArrayList<ObserverEntry>();
		
		_getObserverListImpl(null, resultList);
		
		return resultList;
	}
	
	/**
	 * A sub-model's model-wide observers are listed under that sub-model's path. addObserver maps
	 * such a path back to a model-wide registration, because its last segment names a sub-model.
	 */
	private void _getObserverListImpl(String modelPath, List<ObserverEntry> resultList) {
		
		// Handle self
		for (int i = 0, e = _observers.size(); i < e; i++)
		{
			DependencyCollector observer = _observers.get(i);
			resultList.add(new ObserverEntry(modelPath, observer));
		}
		for (String valueKey : _valueObservers.keySet())
		{
			String prefixedValueKey = valueKey;
			if(modelPath != null && !modelPath.isEmpty())
			{
				prefixedValueKey = modelPath + "." + valueKey;
			}
			Set<DependencyCollector> observerSet = _valueObservers.get(valueKey);
			for (DependencyCollector observer : observerSet)
			{
				resultList.add(new ObserverEntry(prefixedValueKey, observer));
			}
		}
		
		// Handle descendant models (this is a complete recursion)
		for (String subKey : _subModels.keySet()) // the keySet only contains the name of the submodel (not the path), but the added ObserverEntries will contain a complete path
		{
			DataModel subModel = _subModels.get(subKey);
			String subModelPath = subModel.getName();
			if(modelPath != null && !modelPath.isEmpty())
			{
				subModelPath = modelPath + "." + subModelPath;
			}
			subModel._getObserverListImpl(subModelPath, resultList);
		}
	}
	
	/**
	 * Registrations already present are kept. Replaying a list taken from the same model adds
	 * nothing new, because addObserver ignores duplicates.
	 */
	public void setObserversFromList(List<ObserverEntry> observerEntryList) {
		
		for (int i = 0, e = observerEntryList.size(); i < e; i++)
		{
			ObserverEntry entry = observerEntryList.get(i);
			addObserver(entry.observer, entry.modelPath);
		}
	}
}
