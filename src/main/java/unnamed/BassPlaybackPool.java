/*
 * Keeps a fixed set of ten channel slots for one media path and routes play, stop and volume
 * requests to them. play() first stops every slot, then acquireInstance picks a free slot starting
 * at currentIndex and hands it to BassChannel.play. Later stop and volume calls reach only the
 * slot at currentIndex, and only while it is in use. Subclasses supply the slot type through
 * createInstance and the shared BASS handle through getHandle. Slot selection and stopAll lock on
 * the instances array.
 */
package unnamed;

import android.content.Context;

import java.lang.ref.WeakReference;

public abstract class BassPlaybackPool  {	
 
	private static final boolean SEARCH_BACK_FOR_INSTANCES = false;
	/**
	 * Holds -1 until the first acquisition, and afterwards the index of the slot most recently
	 * handed out.
	 */
	protected int currentIndex;
	protected BassChannel[] instances;
	public static boolean debug = false;
	protected String path;
	protected Object source;
	protected static final int MAX_CONCURRENT_PLAY_INSTANCES = 10;	
	/**
	 * Weak so the pool does not keep the Context alive. getLength may therefore pass null to
	 * prepare once the Context is collected.
	 */
	private WeakReference<Context> contextRef;
 
	public BassPlaybackPool(Context context, Object id, String path){
		this.source = id;
		this.path = path;
		contextRef = new WeakReference<Context>(context);
		instances = new BassChannel[MAX_CONCURRENT_PLAY_INSTANCES];
		for(int i = 0; i < MAX_CONCURRENT_PLAY_INSTANCES; i++){
			// createInstance is called here, before the subclass constructor body runs, so it must
			// not depend on subclass fields.
			instances[i] = createInstance(context, id); 
		}		 
		currentIndex = -1;
	}

	protected abstract BassChannel createInstance(Context context, Object id);

	 
	
	protected void stopAll() { 
	    synchronized( instances ){
	        for(BassChannel instance : instances){
	        	if(instance != null){
	        		instance.stop(0);
	        	}
	        }
	    }
	}
	
	/**
	 * Returns the freshly reset slot, or null when findFreeIndex lands on a busy slot.
	 */
	protected BassChannel acquireInstance(){
		synchronized(instances){
			if(debug) BassPlayer.log("picking new play instance for " + this.path);
			// first off we need to know the index of the next instance we'll be picking...
			if (currentIndex == -1) {
				currentIndex = 0;
			}
			int newInstanceIndex = findFreeIndex(currentIndex);
			
			if (!instances[newInstanceIndex].isInUse() ) {
				currentIndex = newInstanceIndex;
				if(debug) BassPlayer.log("returning instance #" + currentIndex);
				BassChannel player = instances[currentIndex];
				player.reset();
				return player;
			}
		}
		return null;
	}

	/**
	 * Only the slot at currentIndex is checked, so other slots that are still sounding are not
	 * found.
	 */
	protected int findPlayingInstance(){
		if(debug)BassPlayer.log("getting last play instance for " + this.path);
		synchronized(instances){
			if (currentIndex == -1) {
				if(debug)BassPlayer.log("found no instance");
				return -1;
			}
			int playingInstanceIndex = currentIndex;
			BassChannel inst = instances[playingInstanceIndex];
			if(inst != null && inst.isInUse()){
				if(debug)BassPlayer.log("found instance #" + playingInstanceIndex);
				return playingInstanceIndex;
			}
		}
		if(debug) BassPlayer.log("no instance found");
		return -1;
	}

	/**
	 * Tests only the given slot. If that slot is busy, it returns the next index through
	 * MathUtils.wrap without testing it, and the caller checks that slot again.
	 */
	private int findFreeIndex(int offset) { 
		if (!instances[offset].isInUse()){
			return offset;
		}		
		offset = MathUtils.wrap(offset+1, 0, MAX_CONCURRENT_PLAY_INSTANCES);
		return offset;
	}

	public void stop(int fadeOut) {
		if(debug)BassPlayer.log("******* stop for " + this.path);
		int instanceIndex = findPlayingInstance();		
		if (instanceIndex != -1 && instances[instanceIndex].isInUse()) {
			instances[instanceIndex].stop(fadeOut);
		}
		else if(debug) BassPlayer.log("no valid instance");
	}
	
	public void setVolume(int volume){
		if(debug)BassPlayer.log("******* set volume of " + this.path);
		int instanceIndex = findPlayingInstance();		
		if (instanceIndex != -1){
			if (instances[instanceIndex].isInUse()) {
				instances[instanceIndex].setVolume(volume);
			}
		}
	}
	
	public void setMasterVolume(int volume){
		if(debug)BassPlayer.log("******* set master volume for " + this.path);
		int instanceIndex = findPlayingInstance();	
		if (instanceIndex != -1){
			if (instances[instanceIndex].isInUse()) {
				instances[instanceIndex].setMasterVolume(volume);
			}
		}
	}
		
	public void play(Context context, double length, double endPosition, double softStopPosition, int volume, double panning, int masterVolume){
		if(debug)BassPlayer.log("******* play sound " + this.path);
		// Stopping every slot at once frees the slot at currentIndex, so acquireInstance normally
		// returns it. The pool therefore plays one slot at a time.
		stopAll();  
		BassChannel instance = acquireInstance();
		if(instance != null){
			instance.play(context, this, length, endPosition, softStopPosition, volume, panning, masterVolume);
		}				
	}
		

	/**
	 * Borrows a free slot and loads its channel only to measure it, returning milliseconds, or 0
	 * when no slot is free. The slot is never marked in use.
	 */
	public double getLength() {
		BassChannel instance = acquireInstance();
		double length = 0;
		if(instance != null){
			instance.prepare(contextRef.get(), this);
			length = instance.getLengthSeconds();
			length = length * 1000;
		}	
		return length;
	}
	
	public abstract int getHandle();
}
