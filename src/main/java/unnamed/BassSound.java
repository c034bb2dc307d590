/*
 * Connects an AudioSource to a playback pool. prepare picks a sample pool for names ending in .wav
 * and a stream pool for all others, and play, stop and volume calls are forwarded to that pool.
 * Before prepare runs, these calls do nothing.
 */
package unnamed;

import android.content.Context;

public class BassSound extends AudioSource {
	BassPlaybackPool player;
	
	public BassSound(Object id) {
		super(id);
	}

	@Override
	public boolean equals(Object obj){
		if(!(obj instanceof BassSound)) return false;
		return super.equals(obj);

	}
	public void prepare(Context context) {
		// The suffix test is case-sensitive, and the name also serves as the media path.
		if(name.endsWith(".wav")){
			player = new BassSampleSound(context, source, name);
		}
		else{
			player = new BassStreamSound(context, source, name);
		}		
	}

	public void play(Context context, double length, double endPosition, double startPosition,
			int volume, double panning, int masterVolume) {
		
		if(player != null){
			player.play(context, length, endPosition, startPosition, volume, panning, masterVolume);
		}	
	}
	
	public void stop(int fadeOut){
		if(player != null){
			player.stop(fadeOut);
		}	
	}
	
	public void setVolume(int volume){
		if(player != null){
			player.setVolume(volume);
		}		
	}
	
	public void setMasterVolume(int volume){
		if(player != null){
			player.setMasterVolume(volume);
		}		
	}
	
	@Override
	public double getTime() {
		if (enabled) {
			BassPlayer.log("Get length for Sound: " + name);
			if (info != null)
				BassPlayer.log("Info.duration: " + info.size);
			if (player != null)
				BassPlayer.log("Media.length: " + player.getLength());
		}
		// The duration comes from info.size, or -1 when there is no info. The pool's length is
		// only logged.
		if (info != null) {
			return info.size;
		} else
			return -1;
	}
	

}
