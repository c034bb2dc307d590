/*
 * A pool whose slots each open their own stream. getHandle returns the field, which is never
 * assigned here, so it is 0.
 */
package unnamed;

import android.content.Context;

public class BassStreamSound extends BassPlaybackPool {

	private int handle; 
	
	public BassStreamSound(Context context, Object id, String path) {
		super(context, id, path); 
	} 
	 
	@Override
	public int getHandle(){
		return handle;
	}

	@Override
	protected BassChannel createInstance(Context context, Object id) { 
		return new BassStreamChannel(context, id);
	} 
 
	
}
