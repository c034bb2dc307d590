/*
 * Fills a DataModel from a JSON-style Hashtable. A ModelBuilder registered under a key turns that
 * raw value into the stored value. Other declared keys are copied, with Double narrowed to Long or
 * Integer when needed. A nested table under a sub-model's name is handed to that sub-model's
 * initFromJson. In strict mode the key sets of the model, the JSON and the deserializer must match
 * before anything is set.
 */
package unnamed;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Set;

public class DefaultDeserializer implements StateCallback {

	private HashMap<String, ModelBuilder> builders;

	public DefaultDeserializer() {
		builders = new HashMap<String, ModelBuilder>();
	}

	@Override
	public void apply(DataModel model, Hashtable json, boolean strictCheck) {
		if(json == null) {
			throw new IllegalArgumentException("Cannot deserialize Model - the passed hashtable is null");
		}
		
		// Model keys are the value keys plus sub-model names. Builder keys plus sub-models that
		// pass hasDeserializer must equal them, and so must the JSON keys.
		if(strictCheck) {
			Set<String> modelKeys = modelKeys(model);
			
			@SuppressWarnings("unchecked")
			HashSet<String> jsonKeys = new HashSet<String>(json.keySet());

			HashSet<String> deserializerKeys = deserializerKeys(model);
			if(!modelKeys.equals(jsonKeys) || !modelKeys.equals(deserializerKeys))
				throw new IllegalArgumentException("model / json / deserializers don't match");
		}

		// Each key is cast to String, so a non-String key throws ClassCastException. Sub-model
		// names are not value keys, so they fall through here.
		for (Object key : json.keySet()) {
			String sKey = (String) key;
			Object value = json.get(key);
			if (builders.containsKey(key)) {
				model.set(sKey, builders.get(key).build(value));
			} else if (model.containsKey(sKey)) {
				// values of another type are converted from Double where possible
				Class type = model.getType(sKey);
				// {"count": 2.0} with count declared Long is not assignable, so it is converted to
				// 2L and set. A value that still does not fit is skipped silently.
				if(type.isAssignableFrom(value.getClass())) {
					model.set(sKey, value);
				} else {
					Object converted = DataModel.potentiallyConvertFromDoubleToDesiredType(value, model.getType(sKey));
					if(type.isAssignableFrom(converted.getClass()))
						model.set(sKey, converted);
				}
			}
		}

		// A sub-model missing from the JSON is left as it is. Each nested table goes through that
		// sub-model's own deserializer.
		for (String key : model.getSubModels().keySet()) {
			if (json.containsKey(key)) {
				Object value = json.get(key);
				if (value instanceof Hashtable) {
					model.getModel(key).initFromJson((Hashtable<String, Object>) value, strictCheck);
				} 
				else {
					throw new IllegalArgumentException("sub model requires a JSON dictionary: " + key);
				}
			}
		}
	}

	private HashSet<String> deserializerKeys(DataModel model) {
		HashSet<String> result = new HashSet<String>(builders.keySet());
		for (DataModel subModel : model.getSubModels().values())
		{
			if(subModel.hasDeserializer())
				result.add(subModel.getName());
		}
		
		return result;
	}

	private Set<String> modelKeys(DataModel model) {
		Set<String> result = new HashSet<String>();
		result.addAll(model.getKeys());
		result.addAll(model.getSubModels().keySet());
		
		return result;
	}
	
	public void addBuilder(String key, ModelBuilder builder) {
		builders.put(key, builder);
	}
}
