/*
 * Saves each persistent key of a DataModel as a Java-serialized, Base64-encoded string in
 * PreferenceStore and reads it back on load. Entries are named model name, underscore, key, so
 * model "settings" with key "volume" uses "settings_volume". A null or unserializable value
 * removes the entry instead of writing one. A model named "device" is never read from storage:
 * load fills its width, height and dpi from the display of the weakly held context.
 */
package unnamed;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.ref.WeakReference;
import java.util.List;

/**
 * A state storage persisting the persistent model properties as
 * Base64-encoded serialized objects.
 */
class PreferencesStateStorage implements StateStorage {
	
	private WeakReference<Context> contextRef;

	public PreferencesStateStorage(Context context) {
		this.contextRef = new WeakReference<Context>(context);
	}

	/* Creates a preference key name for the given model key. */
	public String keyFor(DataModel model, String key) {
		return model.getName() + "_" + key;
	}

	@Override
	@TargetApi(Build.VERSION_CODES.FROYO)
	public void save(DataModel model) {
		List<String> persistentKeys = model.getPersistentKeys();
		int length = persistentKeys.size();
		for (int i=0; i<length; i++) {
			String key = persistentKeys.get(i);
			Object value = model.get(key);
			if (value != null) {
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				ObjectOutputStream oos = null;
				try {
					oos = new ObjectOutputStream(bos);
					oos.writeObject(value);
					// Closing the stream before toByteArray flushes its buffered bytes, so the
					// encoded string holds the whole object.
					oos.close();
					String serialized = Base64.encodeToString(bos.toByteArray(), Base64.DEFAULT);
					PreferenceStore.putString2(keyFor(model, key), serialized);
				} catch (IOException e) {
					// A value that is not serializable fails here; any earlier stored entry is
					// removed so load will not restore a stale value.
					e.printStackTrace();
					PreferenceStore.remove2(keyFor(model, key));
				}
			} else {
				// A null value clears the stored entry, so the next load leaves the model's value
				// for this key untouched.
				PreferenceStore.remove2(keyFor(model, key));
			}			
		}
	}
	
	@Override
	@TargetApi(Build.VERSION_CODES.FROYO)
	public void load(DataModel model) {
		if ("device".equals(model.getName())) {
			DisplayInfo disp = new DisplayInfo(contextRef.get());
			model.set("width", disp.width);
			model.set("height", disp.height);
			model.set("dpi", (int) disp.densityDpi);
		} else {
			List<String> persistentKeys = model.getPersistentKeys();
			int length = persistentKeys.size();
			for (int i=0; i<length; i++) {
				String key = persistentKeys.get(i);
				String modelKey = this.keyFor(model, key);
				// A key with no entry, a null string, or data that fails to decode or names an
				// unknown class leaves the model's current value in place; such errors are only
				// printed.
				if (PreferenceStore.contains2(modelKey)) {
					String serialized = PreferenceStore.getString3(modelKey, null);
					if (serialized != null) {
						try {
							byte[] buf = Base64.decode(serialized, Base64.DEFAULT);
							ByteArrayInputStream bis = new ByteArrayInputStream(buf);
							ObjectInputStream ois = new ObjectInputStream(bis);
							Object deserialized = ois.readObject();
							// The decoded object is stored under the plain model key, not the
							// prefixed preference key.
							model.set(key, deserialized);
							ois.close();
						} catch (IOException e) {
							e.printStackTrace();
						} catch (ClassNotFoundException e) {
							e.printStackTrace();
						}
					}
				}
			}
		}
	}
}
