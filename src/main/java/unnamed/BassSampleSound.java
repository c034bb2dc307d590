/*
 * Loads one sample for the whole pool, from storage if the file is there and otherwise from the
 * app assets. Up to ten playbacks can run at once, matching the slot count. Its channels take
 * playback channels from this sample through getHandle. After loading, it reads the BASS_SAMPLE
 * info and computes the length itself from byte count, rate, channel count and sample width.
 */
package unnamed;

import android.content.Context;

import com.un4seen.bass.BASS;

public class BassSampleSound extends BassPlaybackPool {

	private int handle;
	private BASS.BASS_SAMPLE sampleInfo;
 
	public BassSampleSound(Context context, Object id, String path) {
		super(context, id, path);
		// The slots were created by super() before this runs. They read getHandle only when they
		// play.
		loadSample(context);
	}
 
	private void loadSample(Context context)
	{
		if (StorageManager.exists2(path)) {
			handle = BASS.BASS_SampleLoad(StorageManager.findFile(path).getAbsolutePath(), 0, 0, MAX_CONCURRENT_PLAY_INSTANCES, 0);
			if (handle == 0) {
				BassPlayer.logError(path, "BASS_SampleLoad");
			}
		} else {
			if (FileFactory.exists(path)) {
				String assetName = path;
				// Asset names are relative to the assets root, so a leading slash is dropped.
				if (assetName.startsWith("/"))
					assetName = assetName.substring(1);
				handle = BASS
						.BASS_SampleLoad(
								new BASS.Asset(context.getAssets(), assetName),
								0,
								0,
								MAX_CONCURRENT_PLAY_INSTANCES,
								0);
				if (handle == 0) {
					BassPlayer.logError(path, "BASS_SampleLoad");
				}				
			} else {
				BassPlayer.log("ERROR> media not found: " + path);
			}
		}	
		
		if(debug)BassPlayer.log("loading " + path + ". id=" + handle);
		if(handle != 0){
			sampleInfo = new BASS.BASS_SAMPLE();
			if(!BASS.BASS_SampleGetInfo(handle, sampleInfo)){
				// Clearing the info on failure makes getLengthSeconds report 0.
				sampleInfo = null;
				if (debug) BassPlayer.log("NO sample info");
				return;
			}
			if(debug){
				BassPlayer.log("sample info");
				BassPlayer.log("--------------");
				BassPlayer.log("frequency: " + sampleInfo.freq);
				BassPlayer.log("channels (bytes): " + sampleInfo.chans);
				boolean bit8 = (sampleInfo.flags & BASS.BASS_SAMPLE_8BITS) > 0;
				boolean float32 = (sampleInfo.flags & BASS.BASS_SAMPLE_FLOAT) > 0;
				boolean bit16 = !bit8 && !float32;
				BassPlayer.log("bits: " + (bit8 ? "8bit" : (bit16 ? "16 bit" : "float")));
				double durationSec = getLengthSeconds();
				BassPlayer.log("length (bytes): " + sampleInfo.length);
				BassPlayer.log("length (seconds): " + durationSec);
			}
		}
	}
		
	public double getLengthSeconds(){
		if (sampleInfo == null)
			return 0;
		long bytes = sampleInfo.length;	
		return this.bytesToSeconds(bytes);
	}
	
	@Override
	public double getLength() {
		return getLengthSeconds() * 1000;
	}
	
	/**
	 * Example: 441000 bytes of 16-bit stereo at 44100 Hz is 441000/(44100*2*2) = 2.5 s. sampleInfo
	 * must be non-null.
	 */
	public double bytesToSeconds(long byteCount){
		boolean is8bit = (sampleInfo.flags & BASS.BASS_SAMPLE_8BITS) > 0;
		boolean float32 = (sampleInfo.flags & BASS.BASS_SAMPLE_FLOAT) > 0;
		int bytesPerSample = is8bit ? 1 : float32 ? 4 : 2;
		return ((double) byteCount) / (sampleInfo.freq * sampleInfo.chans * bytesPerSample);
	}


	@Override
	public int getHandle() {
		return handle;
	}


	@Override
	protected BassChannel createInstance(Context context, Object source) {
		return new BassSampleChannel(context, source);
	} 

}
