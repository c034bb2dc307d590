/*
 * Wraps one BASS playback channel and times its looping and stopping on one shared high-priority
 * audio thread. play() stores the start, end and restart positions and asks the subclass for a
 * handle through loadChannel. It then seeks, sets volume and pan, and posts a RestartRunnable
 * timed to reach the end point. When that fires, restart2() either seeks back and reposts through
 * resume() or stops. A positive fade in stop() slides volume to zero and posts a StopRunnable,
 * which does the immediate stop that clears the handle and frees the slot. BASS calls are skipped
 * while the handle is 0.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;

import com.un4seen.bass.BASS;

public abstract class BassChannel {
	
	/**
	 * The first channel constructed creates it and every channel shares it, so all restart and
	 * stop callbacks run one after another on a single looper.
	 */
	private static HandlerThread thread;
	public static boolean debug = false;
	protected int handle;
	protected double lengthSeconds;
	protected long lengthBytes;
	protected double startPos;
	protected double endPos;
	/**
	 * A negative value means no loop: restart2 then stops instead of seeking back, and play()
	 * schedules without the lead time.
	 */
	protected double restartPos;
	/**
	 * setVolume stores the percentage divided by 100, so 80 becomes 0.8. The attribute sent to
	 * BASS is masterVolume * volume.
	 */
	protected float volume;
	protected float masterVolume;
	protected BassPlaybackPool owner;
	protected Handler handler;
	protected RestartRunnable restartTask;
	protected StopRunnable stopTask;
	protected Object source;
	private boolean inUse;


	/**
	 * When looping, restart callbacks are posted this many milliseconds early, so the seek back
	 * happens before playback passes the end point.
	 */
	private static int restartLeadMs = 50;
	
	public BassChannel(Context context, Object source) { 	
		reset();	
		if(thread == null){
			thread = new HandlerThread("audio", android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);
			thread.start();
		}
		handler = new Handler(thread.getLooper());
		restartTask = new RestartRunnable(this);
		stopTask = new StopRunnable(this);
		this.source = source;
	}
 
	/**
	 * Restores the default positions and volumes and marks the slot free. The pool calls this each
	 * time it hands the channel out.
	 */
	public void reset(){
		volume = 100;
		startPos = 0;  
		restartPos = 0; 
		endPos = 0;
		masterVolume = 1;
		inUse = false;
	}
	
	public boolean isRestartValid(){
		return restartPos >= 0;
	}
	
	public void seek(double startPos){
 
		if (handle != 0) {
			// BASS_ChannelSetPosition with mode 0 takes a byte offset, so the seconds value is
			// converted first.
			long startTime = BASS.BASS_ChannelSeconds2Bytes(handle, startPos);
			if (BassChannel.debug) {
				BassPlayer.log("Settings channel offset for " + owner.path + " to " + startTime + "(" + startPos + " seconds)");
			}
			if (!BASS.BASS_ChannelSetPosition(handle, startTime, 0)) {
				BassPlayer.logError(owner.path, "BASS_ChannelSetPosition");
			}
		}
	}
	
	public void setPan(double pan){
		if (handle != 0) {
			if (!BASS.BASS_ChannelSetAttribute(handle, BASS.BASS_ATTRIB_PAN, (float) pan)) {
				BassPlayer.logError(owner.path, "BASS_ChannelSetAttribute");
			}
		}
	}
	
	public void setVolume(int newVolume) {
		volume = (float)newVolume / 100;
		applyVolume();
	}
	
	public void setMasterVolume(float newVolume) {
		// Scaled the same way. BassPlayer passes 100 or 0, giving 1 or 0, so masterVolume acts as
		// a mute multiplier.
		float actualVolume = newVolume / 100; 
		masterVolume = actualVolume; 
		applyVolume();
	}
	
	public void applyVolume(){
		if (handle != 0) {
			float finalVolume = masterVolume * volume;
			if(debug) BassPlayer.log("setting sound volume to " + finalVolume);
			if (!BASS.BASS_ChannelSetAttribute(handle, BASS.BASS_ATTRIB_VOL, finalVolume)) {
				BassPlayer.logError(owner.path, "BASS_ChannelSetAttribute");
			}
		}
	}
	  
	public void setInUse(boolean inUse){
		this.inUse = inUse;
	}
	
	public boolean isInUse(){
		return this.inUse;
	}
	
	/**
	 * Runs on the audio thread when the scheduled time arrives. If the handle was cleared in the
	 * meantime, the callback does nothing.
	 */
	protected void restart2(){

		if (debug) BassPlayer.log(String.format("restart(): path%s; channel %d; instance: %s", owner.path, handle, toString()));
		if (handle != 0) {
			if (isRestartValid()) {
				resume();
			} 
			else {
				stop(0);
			}
		}
	}

	
	public void stop(int fadeOut) {
		if(debug)BassPlayer.log(String.format(" stop internal: fadeout: %d", fadeOut));
		// The slot stays in use during the fade, and only the later StopRunnable releases it. The
		// pending restart is cancelled so a fading channel cannot loop back.
		if(fadeOut > 0){
			if (handle != 0) {
				handler.removeCallbacks(restartTask);
				if (!BASS.BASS_ChannelSlideAttribute(handle, BASS.BASS_ATTRIB_VOL, 0, fadeOut)) {
					BassPlayer.logError(owner.path, "BASS_ChannelSlideAttribute");
				}
				handler.postDelayed(stopTask, fadeOut);
			}
		}
		else{
					
			// Both callbacks are removed so that a pending restart or delayed stop cannot act on
			// this slot after it is reused.
			handler.removeCallbacks(restartTask);
			handler.removeCallbacks(stopTask);
					
			if (handle != 0) {
				int activeState = BASS.BASS_ChannelIsActive(handle);
				if(debug){
					if(activeState == BASS.BASS_ACTIVE_STOPPED) BassPlayer.log("  channel is stopped");
					if(activeState == BASS.BASS_ACTIVE_STALLED) BassPlayer.log("  channel is stalled");
					if(activeState == BASS.BASS_ACTIVE_PAUSED) BassPlayer.log("  channel is paused");
				}
				if (!BASS.BASS_ChannelStop(handle)) {
					BassPlayer.logError(owner.path, "BASS_ChannelStop");
				}
			}
			// clearChannel is overridden: stream channels free their stream here, while sample
			// channels only forget the handle.
			clearChannel();
			setInUse(false);
		}		
	}

	public void prepare(Context context, BassPlaybackPool owner){
		this.owner = owner;
		loadChannel(context, owner);
	}
	
	/**
	 * length is the start position in seconds and softStopPosition is the restart point. volume2
	 * and masterVolume are percentages.
	 */
	public void play(Context context, BassPlaybackPool player, double length, double endPosition, double softStopPosition,
			int volume2, double panning, int masterVolume){
		// The slot is marked in use before loading so the pool won't hand it out again. It is set
		// back to false if no handle is obtained.
		setInUse(true);
		this.startPos = length;
		this.endPos = endPosition;
		this.restartPos = softStopPosition;
		prepare(context, player);
		if (handle != 0) {
			
			this.lengthBytes = BASS.BASS_ChannelGetLength(this.handle, 0);
			this.lengthSeconds = BASS.BASS_ChannelBytes2Seconds(handle, this.lengthBytes);	
			
			if(startPos > 0){
				seek(startPos);
			}
			setVolume(volume2);
			setMasterVolume(masterVolume);
			setPan(panning);
			
			if(debug){
				BassPlayer.log("playing " + player.path + " on channel " + handle);
				BassPlayer.log("  instance: " + toString());
				BassPlayer.log("  start pos: " + startPos);
				BassPlayer.log("  end pos: " + endPos);
				BassPlayer.log("  restart pos: " + restartPos);
				BassPlayer.log("  panning: " + panning);
				BassPlayer.log("  volume: " + volume2);
			}
			
			// the restart fires slightly before the end when a restart position is set
			double endTime = endPos == 0 ? lengthSeconds : endPos;
			double timeDifSeconds = endTime - startPos;
			// Example: start 1.0 s with endPos 0 on a 5.0 s file and restartPos 2.0 gives
			// (5.0-1.0)*1000-50 = 3950 ms. With restartPos -1 the full 4000 ms is used, and
			// restart2 then stops.
			long timeDifMs = (long) ((timeDifSeconds * 1000) - (isRestartValid() ? restartLeadMs : 0));			
			
			if(BassChannel.debug) BassPlayer.log("restart scheduled in " + timeDifMs);
			// Any earlier restart is removed so only one is queued. setOwner rebinds the runnable
			// to this channel.
			handler.removeCallbacks(restartTask);
			restartTask.setOwner(this);
			handler.postDelayed(restartTask, timeDifMs);
			
			if (!BASS.BASS_ChannelPlay(handle, false)) {
				BassPlayer.logError(owner.path, "BASS_ChannelPlay");
			}
			
		}
		else{
			if(debug) BassPlayer.log("WARNING> no free channel found for " + player.path);
			setInUse(false);
		}
	}
	
	protected void clearChannel(){
		handle = 0;
	}

	/**
	 * Loops by seeking to restartPos and scheduling the next restart for the span from there to
	 * the end, minus the lead. Example: restart 2.0 s and end 5.0 s give 2950 ms.
	 */
	public void resume() { 
		if (handle != 0) {
			
			double restartTimeSeconds = restartPos;
			double endTimeSeconds = endPos == 0 ? lengthSeconds : endPos;
			
			double runnableTimeMs = (endTimeSeconds - restartTimeSeconds) * 1000;
			long finalRunnableTimeMs = (long)runnableTimeMs - restartLeadMs;	
			
			handler.removeCallbacks(restartTask);
			handler.postDelayed(restartTask, finalRunnableTimeMs);
			
			seek(restartTimeSeconds);
			
			if (!BASS.BASS_ChannelPlay(handle, false)) {
				BassPlayer.logError(owner.path, "BASS_ChannelPlay");
			} 
			applyVolume();
		}
	}
	
	/**
	 * Asks BASS for the length of the current handle, and returns 0 when none is loaded.
	 */
	public double getLengthSeconds(){ 
		if(handle != 0){
			long bytes = BASS.BASS_ChannelGetLength(handle, 0);  
			return BASS.BASS_ChannelBytes2Seconds(handle, bytes); 
		}
		return 0;
	}

	/**
	 * Must set handle, or leave it 0 on failure. play() treats 0 as no channel available.
	 */
	protected abstract void loadChannel(Context context, BassPlaybackPool owner);
	
	/**
	 * Holds an explicit channel reference that setOwner can retarget. Running it delegates to
	 * restart2.
	 */
	public class RestartRunnable implements Runnable { 
		  
		private BassChannel owner;

		public RestartRunnable(BassChannel owner){
			setOwner(owner);
		}
		
		@Override
		public void run() {
			if(debug) BassPlayer.log("restartRunnable.run(): " + owner.toString());
			owner.restart2();
		}
		
		public void setOwner(BassChannel owner) {
			this.owner = owner;			
		}
	}
	
	/**
	 * Posted after a fade-out to finish with an immediate stop, which clears the handle and
	 * releases the slot.
	 */
	public class StopRunnable implements Runnable { 

		private BassChannel owner;
		
		public StopRunnable(BassChannel owner) { 
			this.owner = owner;		
		}

		@Override
		public void run() {
			if(debug) BassPlayer.log("StopRunnable.run()");
			owner.stop(0);
		}

	}
}
