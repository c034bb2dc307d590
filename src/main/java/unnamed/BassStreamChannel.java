/*
 * Gives each slot its own stream, opened from storage or assets on every play. clearChannel frees
 * the stream before zeroing the handle, so an immediate stop releases it.
 */
package unnamed;

import android.content.Context;

import com.un4seen.bass.BASS;

public class BassStreamChannel extends BassChannel {
  
	public BassStreamChannel(Context context, Object owner) {
		super(context, owner);
	} 

	public void createStream(Context context) {	
		 
		if (context == null)
			return;
		// prepare sets owner before calling loadChannel, so its path is available here.
		if (StorageManager.exists2(this.owner.path)) {
			handle = BASS.BASS_StreamCreateFile(StorageManager.findFile(
					owner.path).getAbsolutePath(), 0, 0, 0);
			if (handle == 0) {
				BassPlayer.logError(owner.path, "BASS_StreamCreateFile");
			}			
		} 
		else if (FileFactory.exists(this.owner.path)) {
			String assetName = this.owner.path;
			if (assetName.startsWith("/")) {
				assetName = assetName.substring(1);
			}	 

			handle = BASS.BASS_StreamCreateFile(new BASS.Asset(
					context.getAssets(), assetName), 0, 0, 0);

			if (handle == 0) {
				BassPlayer.logError(owner.path, "BASS_StreamCreateFile");
			}			
		} else {
			BassPlayer.log("ERROR> media not found: " + this.owner.path);
		}		
		this.lengthBytes = BASS.BASS_ChannelGetLength(this.handle, 0);
		this.lengthSeconds = BASS.BASS_ChannelBytes2Seconds(this.handle,
				this.lengthBytes);
		if(debug){
			BassPlayer.log("-----------------------------------"); 
			BassPlayer.log("Stream " + this.owner.path + " created");
			BassPlayer.log("  Length in bytes: " + lengthBytes);
			BassPlayer.log("  Length in seconds: " + lengthSeconds);
			BassPlayer.log("  Handle: " + handle);
		}
 	}

	@Override
	protected void loadChannel(Context context, BassPlaybackPool owner) {
		createStream(context);
	}
	
	@Override
	protected void clearChannel(){
 
		// The guard skips freeing when the handle is already 0, as after an earlier stop.
		if (handle != 0) {
			if (!BASS.BASS_StreamFree(handle)) {
				BassPlayer.logError(owner.path, "BASS_StreamFree");
			} 
			handle = 0;
		}
	}

}
