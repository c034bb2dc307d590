/*
 * Obtains a channel for one playback of the pool's loaded sample, with true requesting only a new
 * channel. A 0 handle is logged, and play() then treats it as unavailable.
 */
package unnamed;

import android.content.Context;

import com.un4seen.bass.BASS;

public class BassSampleChannel extends BassChannel {
 
	public BassSampleChannel(Context context, Object id) { 
		super(context, id);
	}
	
	@Override
	protected void loadChannel(Context context, BassPlaybackPool owner) {
		handle = BASS.BASS_SampleGetChannel(owner.getHandle(), true);
		if(handle == 0){
			BassPlayer.logError(this.owner.path, "BASS_SampleGetChannel");
		}
	}
}
