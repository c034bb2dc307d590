/*
 * Adapts AudioPlayer to BASS. The constructor opens the default output device. playSound turns
 * each AudioSource into a BassSound that builds its pool, and insertEvent, enqueueEvent and
 * cancelEvent pass play, stop and volume requests on to that sound. Loaded sounds are kept in a
 * list so master volume changes reach all of them. Every entry point returns early unless
 * BASS_Init succeeded and release() has not run. The static log helpers are shared by all BASS
 * classes.
 */
package unnamed;

import android.content.Context;

import com.un4seen.bass.BASS;

import java.io.IOException;
import java.util.ArrayList;

public class BassPlayer extends AudioPlayer {

	private boolean initialized = false;
	public static final int SAMPLE_RATE = 44100;
	private static final int LATENCY = 50;
	
	private ArrayList<BassSound> sounds;
	private double masterVolume;
	
	private boolean audible;
	
	public BassPlayer(Context context, boolean enabled, AudioFactory.AudioBackend backend){
		super(context, enabled, backend);
		LogFacade.info("AUDIO: using NDK BassPlayer (" + SAMPLE_RATE + "khz, stereo)");
		sounds = new ArrayList<BassSound>();
		
		// Set before BASS_Init, which opens device -1, the default output, at 44100 Hz.
		BASS.BASS_SetConfig(BASS.BASS_CONFIG_DEV_BUFFER, LATENCY);
		if (!BASS.BASS_Init(-1, 44100, 0)) {
			audible = false;
			LogFacade.info("ERROR> cannot init BASS Audio");
			return;
		}		
		initialized = true;
		// The enabled flag is passed as the paused argument, so enabled gives master volume 1.0
		// and disabled gives 0.
		setPaused(enabled);
	}	
	
	@Override
	public void cancelEvent(TimedEvent soundEvent, int fadeout) {
		if(!initialized) return;
		BassSound sound = (BassSound)soundEvent;
		if(sound == null) return;
		// The fadeout argument is passed on as the volume percentage of the sound's current slot.
		sound.setVolume(fadeout);
	}

	@Override
	public void setPaused(boolean paused){
		// Maps to 1.0 or 0.0. setMasterVolume then pushes 100 or 0 to every loaded sound.
		setMasterVolume(paused ? 1.0d : 0.0d); 
	}
	
	public void setMasterVolume(double volume){
		if(!initialized) return;  
		// Example: 0.5 becomes 50, which BassChannel divides back to 0.5.
		int newVolume = (int) (100 * volume);  
		for(BassSound sound : sounds){
			sound.setMasterVolume(newVolume);
		}
		masterVolume = volume;
		// Kept so that sounds started later get a master value of 100 or 0 to match.
		audible = volume > 0;
	}

	@Override
	protected void enqueueEvent(TimedEvent soundEvent, int fadeOut) {
		if(!initialized) return;
		BassSound sound = (BassSound)soundEvent;
		if(sound == null) return;
		sound.stop(fadeOut);
	}
	
	@Override
	protected void insertEvent(TimedEvent sound, double length, double endPosition, double startPosition, int volume, double panning) {
		if(!initialized) return;
		BassSound soundObject = (BassSound)sound;
		if(soundObject == null) return;

		if(enabled){
			log("playing " + soundObject.name);
			log("  instance: " + toString());
			log("  start pos: " + length);
			log("  end pos: " + endPosition);
			log("  restart pos: " + startPosition);
			log("  panning: " + panning);
			log("  volume: " + volume);
		}
		// Positions arrive in milliseconds and are divided by 1000 because BassChannel works in
		// seconds, so 2500 becomes 2.5 s. length is the start position and startPosition is the
		// restart point.
		soundObject.play(getContext(), length / 1000, endPosition / 1000, startPosition / 1000, volume, panning, audible ? 100 : 0);
 
	}
	
	@Override
	public void playSound(Context context, String name, AudioSource sound,
			AudioFormats.AudioFileInfo info) throws IOException {
		if(!initialized) return;
		BassSound soundObject = (BassSound) sound;
		if(soundObject == null) return;
		soundObject.setName(name);
		soundObject.setInfo(info);
		// prepare builds the pool for this name, loading the sample now for .wav names. The sound
		// is then tracked for master volume updates.
		soundObject.prepare(context);
		sounds.add(soundObject);
		if(enabled) log("loading sound " + soundObject.name);
	}
	
	@Override
	protected void release() { 
		initialized = false;
		// initialized is cleared first so later calls return early instead of using the freed
		// library.
		BASS.BASS_Free();
	}
	
	public static void log(String message){
		LogFacade.info("BASS - " + message);
	}
	public static void logError(String path, String command){
 
		log("-----------------------------------");
		log("ERROR for " + path);
		log("command: " + command);
		
		// BASS_ErrorGetCode reports the last BASS call's error, so this must run right after the
		// failing call. Codes without a case print nothing.
		int error = BASS.BASS_ErrorGetCode();
		switch(error){
		case 0: log("BASS_OK"); break;
        case 1: log("BASS_ERROR_MEM"); break;
        case 2: log("BASS_ERROR_FILEOPEN"); break;
        case 3: log("BASS_ERROR_DRIVER"); break;
        case 4: log("BASS_ERROR_BUFLOST"); break;
        case 5: log("BASS_ERROR_HANDLE"); break;
        case 6: log("BASS_ERROR_FORMAT"); break;
        case 7: log("BASS_ERROR_POSITION"); break;
        case 8: log("BASS_ERROR_INIT"); break;
        case 9: log("BASS_ERROR_START"); break;
        case 14: log("BASS_ERROR_ALREADY"); break;
        case 18: log("BASS_ERROR_NOCHAN"); break;
        case 19: log("BASS_ERROR_ILLTYPE"); break;
        case 20: log("BASS_ERROR_ILLPARAM"); break;
        case 21: log("BASS_ERROR_NO3D"); break;
        case 22: log("BASS_ERROR_NOEAX"); break;
        case 23: log("BASS_ERROR_DEVICE"); break;
        case 24: log("BASS_ERROR_NOPLAY"); break;
        case 25: log("BASS_ERROR_FREQ"); break;
        case 27: log("BASS_ERROR_NOTFILE"); break;
        case 29: log("BASS_ERROR_NOHW"); break;
        case 31: log("BASS_ERROR_EMPTY"); break;
        case 32: log("BASS_ERROR_NONET"); break;
        case 33: log("BASS_ERROR_CREATE"); break;
        case 34: log("BASS_ERROR_NOFX"); break;
        case 37: log("BASS_ERROR_NOTAVAIL"); break;
        case 38: log("BASS_ERROR_DECODE"); break;
        case 39: log("BASS_ERROR_DX"); break;
        case 40: log("BASS_ERROR_TIMEOUT"); break;
        case 41: log("BASS_ERROR_FILEFORM"); break;
        case 42: log("BASS_ERROR_SPEAKER"); break;
        case 43: log("BASS_ERROR_VERSION"); break;
        case 44: log("BASS_ERROR_CODEC"); break;
        case 45: log("BASS_ERROR_ENDED"); break;
        case 46: log("BASS_ERROR_BUSY"); break;
		case -1: log("BASS_ERROR_UNKNOWN"); break;
		default:
			break;
		}
		log("-----------------------------------");
	}
}
