/*
 * Wraps a PreferencesStateStorage created once from the given context, and getStorage returns that
 * same storage on every call. The context itself is only weakly referenced.
 */
package unnamed;

import android.content.Context;

import java.lang.ref.WeakReference;

/**
 * Provides a storage for persisting model properties on the device.
 */
public class ContextStorageProvider implements StorageProvider {
	
	private WeakReference<Context> contextRef;
	private PreferencesStateStorage storage;
	
	public ContextStorageProvider(Context context) {
		this.contextRef = new WeakReference<Context>(context);
		this.storage = new PreferencesStateStorage(context);
	}
	
	@Override
	public StateStorage getStorage() {
		return this.storage;
	}
}
