/*
 * Connects a slot game running as HTML5 script in a web view to the native audio and app lifecycle
 * handling inherited from SlotGameBase. The methods carrying both JavascriptInterface annotations
 * can be called from script in either web view flavour, and each one forwards to a base-class
 * method. augmentPlatformGameParameters fixes the audio format that setupSounds later uses to
 * build one URL per sound id; each sound is then created, loaded and stored in soundsLoaded. Pause
 * and resume are passed on to the web view when the view callback is a GameScreenView, and leaving
 * the state releases the shared AudioPlayer.
 */
package com.rennonex.app.game.html5;

import android.webkit.JavascriptInterface;

import java.io.IOException;
import java.util.Hashtable;

import unnamed.AbstractGameBridge;
import unnamed.ActivityProvider;
import unnamed.AudioFactory;
import unnamed.AudioFormats;
import unnamed.AudioInfoReader;
import unnamed.AudioPlayer;
import unnamed.JsonCodec;
import unnamed.ProductDetails;
import unnamed.GameClientListener;
import unnamed.TaskScheduler;
import unnamed.GameScreenView;
import unnamed.ScriptExecutor;
import unnamed.LogFacade;
import unnamed.StorageManager;
import unnamed.TimedEvent;
import unnamed.SlotGameBase;

public class AndroidHTML5GameInterface extends SlotGameBase {
	
	/**
	 * Shared by every sound object this instance creates, because it is handed to AudioFactory
	 * with each one.
	 */
	private Object syncObject = new Object();
	
	private ActivityProvider _activityProvider;
	/**
	 * Set in augmentPlatformGameParameters and read by setupSounds. Parameters must be augmented
	 * first, or the format part of each URL becomes the text "null".
	 */
	private String _overrideAudioFormat;
	
	public static final String AUDIO_FORMAT = "audioformat";
	public static final String SLOTPARK_AUDIO = "slotparkaudio";
	public static final String HTML5_MOBILE_SEPARATE_SOUNDS = "html5mobileseparatesounds";
	
	public AndroidHTML5GameInterface (ActivityProvider activityProvider, TaskScheduler animator, GameClientListener gameClientListener, ScriptExecutor gameState2ViewCallback, ProductDetails slotInfo, AbstractGameBridge gameBridge) {
		super(animator, gameClientListener, gameState2ViewCallback, slotInfo, gameBridge);
		_activityProvider = activityProvider;
	}	
	
	@Override
	public void augmentPlatformGameParameters(Hashtable<String, String> gameParams) {
		super.augmentPlatformGameParameters(gameParams);
		// Falls back to "mp3" when the game parameters carry no audioformat entry.
		_overrideAudioFormat = gameParams.containsKey(AUDIO_FORMAT) ? gameParams.get(AUDIO_FORMAT) : "mp3";
	}
	
	public TimedEvent createSoundObject() {
		return AudioFactory.createSound(AudioFactory.AudioBackend.BASSAUDIO, syncObject);
	}
	
	public void loadSound(String url, TimedEvent sound) {
		AudioFormats.AudioFileInfo options = AudioInfoReader.readAudioInfo(url);
		try {
			AudioFactory.play(url, sound, options);
		} catch (IOException e) {
			e.printStackTrace();
			LogFacade.error("sound not loaded::"+ url);
		}
	}	
	
	@Override
	@JavascriptInterface
	@org.xwalk.core.JavascriptInterface
	public void run() {
		super.run();
	}
	
	@JavascriptInterface
	@org.xwalk.core.JavascriptInterface
	public void notifyPropertyChanged(String key, String value) {
		onPropertyChanged(key, value);
	}
	
	@JavascriptInterface
	@org.xwalk.core.JavascriptInterface
	public void stopGame(String activity, int reason) {
		stop(activity, reason);
	}
	
	@JavascriptInterface
	@org.xwalk.core.JavascriptInterface
	public void setGameVolume(String tag, int volume) {
		setVolume(tag, volume);
	}
	
	@JavascriptInterface
	@org.xwalk.core.JavascriptInterface
	public void playSound(String sound, String reel, double volume, double pan, double samplerate, boolean loop, double fadein, int looppoint) {
		play(sound, reel, volume, pan, samplerate, loop, fadein, looppoint);		
	}
	
	@JavascriptInterface
	@org.xwalk.core.JavascriptInterface
	public void setupGame(String uriPrefix, String storagePrefix, String soundFormats, String spinMessageString) {
		setupSounds(uriPrefix, storagePrefix, soundFormats, spinMessageString);
	}
	
	@Override
	@JavascriptInterface
	@org.xwalk.core.JavascriptInterface
	public void handleError(String errorMessage) {
		super.handleError(errorMessage);
	}
	
	@Override
	public void setupSounds(String uriPrefix, String storagePrefix, String soundFormats, String spinMessageString) {
		// Only the keys of the parsed JSON object are used, as sound ids. A null or empty result
		// loads nothing.
		Hashtable<String, String> soundInfos = (Hashtable<String, String>) JsonCodec.fromJson(soundFormats);
		
		if (soundInfos!= null && !soundInfos.isEmpty()) {
			String baseLocation = String.format("%s/sounds_%s/", _slotInfo.payload.getUrl(), _overrideAudioFormat);
			for (String soundId: soundInfos.keySet()) {
				// With payload URL B and format "ogg", the id "spin" becomes
				// B/sounds_ogg/spin.ogg.
				String url = String.format("%s%s.%s", baseLocation, soundId, _overrideAudioFormat);
				TimedEvent s = createSoundObject();
				loadSound(url, s);
				// A sound id already present in soundsLoaded is overwritten by the new object.
				soundsLoaded.put(soundId, s);
			}
		}
	}
	
	@Override
    public String getFileStorageLocation() {
		return StorageManager.getStorageDir().getAbsolutePath();
    }
	
	@Override
    public String getGameStorageLocation(String uriPrefix, String storagePrefix) {
    	// For example, storage dir /data/files and uriPrefix g1 give /data/files/g1/, with a
    	// trailing slash.
    	return getFileStorageLocation() +"/"+uriPrefix + "/";
    }
	
	@Override
	public void initializeSoundPlayer(boolean muted) {
		_soundPlayer = AudioFactory.createPlayer(_activityProvider.getActivity(), AudioFactory.AudioBackend.BASSAUDIO, muted);
	}
	
	@Override
	public void onAppPause() {
		super.onAppPause();
		onAppPauseEvent(true);
	}
	
	@Override
	public void onAppResume(boolean restart) {
		super.onAppResume(restart);
		onAppPauseEvent(false);
	}
	
	private void onAppPauseEvent(boolean appPause) {
		// Other callback types get no pause notification.
		if (_gameState2ViewCallback instanceof GameScreenView) {
			((GameScreenView) _gameState2ViewCallback).setWebViewPaused(appPause);
		}
	}
	
	@Override
	public void onStateLeave() {
		super.onStateLeave();
		// Runs after the base cleanup, so the shared player is released last.
		AudioPlayer.releaseInstance();
	}
}
