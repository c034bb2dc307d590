/*
 * Plays JavaSound objects through a fixed pool of PlayerInfo slots, each of which gets its own
 * MediaPlayer while busy. insertEvent validates a request and applies a repeat throttle (canPlay).
 * It then either starts a slot taken from the preload cache, or claims a free slot, opens the
 * sound and calls prepareAsync. The prepared callback moves the slot from preparingPlayers to
 * playingSounds and starts it. enqueueEvent stops a sound and returns its slot through
 * cleanupPlayer, which PlayerInfo also reaches via returnPlayer when a sound ends. The two
 * tracking collections are guarded by their own monitors, and the prepared callback takes
 * playingSounds before preparingPlayers.
 */
package unnamed;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.SystemClock;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

public class MediaPlayerSoundPlayer extends AudioPlayer implements MediaPlayer.OnPreparedListener
{
        /**
         * Number of slots; together, playing and preparing sounds can never exceed 20, and further
         * requests are dropped with a pool-full log.
         */
        private static final int SOUND_POOL_SIZE = 20;

        /**
         * Minimum gap in elapsedRealtime ms before an equal sound may start again; a repeat 40 ms
         * after the last start is skipped, while one 70 ms after plays.
         */
        private static final int SAME_SOUND_PLAY_TIME_DISTANCE = 70;
        /**
         * Minimum gap between starts of any two sounds; canPlay tests an elapsed time of 0 or more
         * against it, so at 0 this test never refuses a sound.
         */
        private static final int MINIMUM_SOUND_PLAY_DELAY = 0;

        // how long an entry stays in the preload cache
        private static final long KEEP_PRELOADED_SOUNDS_TIME = 2000;

        /**
         * Master gain from 0 to 1, set to 1 when enabledArg is true and 0 otherwise; it reaches
         * the slots only through setMasterVolume.
         */
        private float volume;

        /**
         * Static pool in which a slot is free while hasPlayer is false; each constructor replaces
         * it, so all instances share the most recently built pool.
         */
        private static ArrayList<PlayerInfo> players;
        // ------------------------------------------------------------

        private PreloadCache preloadCache = new PreloadCache();
        /**
         * Started slots keyed by sound; lookups use JavaSound equality, so a later start of an
         * equal sound replaces the earlier mapping.
         */
        private HashMap<JavaSound, PlayerInfo> playingSounds;
        /**
         * Slots waiting on prepareAsync; being listed here is what allows the prepared callback to
         * start a slot, and findPreparingPlayer matches entries by reference.
         */
        private ArrayList<PlayerInfo> preparingPlayers;

        /**
         * Builds a new pool of SOUND_POOL_SIZE idle slots and empty tracking collections; the
         * master gain is not pushed to the slots here.
         */
        public MediaPlayerSoundPlayer(Context context, boolean enabledArg, AudioFactory.AudioBackend backend) {
                super(context, enabledArg, backend);
                volume = enabledArg ? 1 : 0;

                LogFacade.info("AUDIO: using android MediaPlayer");

                // init pool
                players = new ArrayList<>();
                for (int i = 0; i < SOUND_POOL_SIZE; i++)
                {
                        PlayerInfo info = new PlayerInfo();
                        players.add(info);
                }

                playingSounds = new HashMap<>();
                preparingPlayers = new ArrayList<>();
        }

        /**
         * time is the start position, endp the end (0 for none), loopp the loop point (negative
         * for a one-shot, per PlayerInfo.isLooping), vol a level from 0 to 100 and panning a value
         * from -1 to 1. Any argument out of range throws before a slot is touched.
         */
        @Override
        public void insertEvent(
        	    TimedEvent event,
                double time,
                double endp,
                double loopp,
                int vol,
                double panning) {

                if (event == null) {
                        throw new NullPointerException("sound is null");
                }
                if (time < 0) {
                        throw new IllegalArgumentException("startposition < 0");
                }
                if (vol < 0) {
                        throw new IllegalArgumentException("volume < 0");
                }
                if (vol > 100) {
                        throw new IllegalArgumentException("volume > 100");
                }
                if (panning < -1) {
                        throw new IllegalArgumentException("panning < -1");
                }
                if (panning > 1) {
                        throw new IllegalArgumentException("panning > 1");
                }
                // An endp of 0 plays to the natural end; any other value must lie after the start,
                // so time 500 with endp 500 is rejected.
                if (endp != 0 && endp <= time) {
                        throw new IllegalArgumentException("endposition has illegal value (must be 0 or > startposition)");
                }
                if (!(event instanceof JavaSound)) {
                        throw new IllegalArgumentException("sound is not a java sound");
                }


                // if sound is preloaded:
                // start playing, add to playingSounds, delete from preloaded
                // otherwise:
                // preload, add to preparingSounds
                try
                {
                        final JavaSound jSound = (JavaSound) event;

                        // get cached entry of the same sound, if it has
                        // already been played
                        PlayerInfo cachedInfo = preloadCache.takePreloaded(jSound, time);
                        // takePreloaded has already removed the entry from the cache, so from here
                        // this slot is in the caller's hands.
                        if (cachedInfo != null)
                        {
                                // WORKAROUND: check if sound should play
                                if (!canPlay(jSound))
                                {
                                        preloadCache.forget(jSound, time);
                                        return;
                                }

                            PlayerInfo info = cachedInfo;
                            // A cached slot keeps the start position it was stored with; only
                            // volume, pan, end and loop point are refreshed here.
                            info.setParams(vol, panning, endp, loopp);
                            info.applyVolume();
                            // isPrepared reflects setPrepared; a cached slot that was never marked
                            // prepared is only logged and is not started.
                            if (info.isPrepared())
                            {
                                    log("sound prepared");
                                    // Stamping the time before start is what feeds canPlay's
                                    // repeat throttle for this sound.
                                    info.setLastPlayTime(SystemClock.elapsedRealtime());
                                    info.start(this);

                                    // add sound to play
                                    synchronized (playingSounds)
                                    {
                                            playingSounds.put(jSound, info);
                                    }
                            } else
                            {
                                log("WARNING *** > sound " + jSound.getName() + " is not prepared. but it should");
                            }
                        } else
                        {
                            // cache entry is null, create new player and prepare playing...

                            // check if sound should play before search for free player
                            if (!canPlay(jSound)) return;

                            // Throws PoolFullException when every slot holds a player; that
                            // exception is caught at the end of this method.
                            final PlayerInfo info = acquireFreePlayer();
                            if (info == null) return;

                            // create the media player
                            final MediaPlayer player = new MediaPlayer();
                            // After init the slot holds a MediaPlayer, so hasPlayer is true and
                            // the slot counts as busy even before preparation finishes.
                            info.init(this.getContext(), player, jSound, vol, panning, time, endp, loopp);

                            if (enabled)
                            {
                                    if (info.getSound() != null)
                                    {
                                            String name = info.getSound().getName();
                                            log("new "+ (info.isLooping() ? "looped" : "sound") + " [" + countFreePlayers() + "/" + SOUND_POOL_SIZE + " players free] " + name);
                                    }
                            }

                            String soundName = jSound.getName();

                            // Opens the sound from storage and falls back to the asset with the
                            // same name.
                            info.setDataSource(soundName);
                            info.applyVolume();
                            // ownsPlayer is set only by setPrepared and cleared by cleanup2, so a
                            // slot returned through cleanup2 comes back unprepared and takes the
                            // prepareAsync path below.
                            if (info.isPrepared())
                            {
                                    log("sound prepared - start " + info.getSound().getName());
                                    info.start(this);
                            } else
                            {
                                    // The slot is listed before prepareAsync is called so that the
                                    // prepared callback is able to find it.
                                    synchronized (preparingPlayers)
                                    {
                                            preparingPlayers.add(info);
                                    }
                                    if (enabled)
                                    {
                                            log("adding to preparing sounds: " + jSound.getName());
                                            logPreparingSounds();
                                    }

                                    // Runs when preparation completes; it starts the slot only if
                                    // the slot is still listed, because enqueueEvent unlists any
                                    // slot it stops before this callback fires.
                                    player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                                            public void onPrepared(MediaPlayer mp) {
                                                    
                                                    PlayerInfo preparingInfo;
                                                    synchronized (preparingPlayers)
                                                    {
                                                            preparingInfo = preparingPlayers.contains(info) ? info : null;
                                                    }
                                                    if (preparingInfo != null)
                                                    {
                                                            preparingInfo.setPrepared(true);

                                                            // Nested locks taken in the order playingSounds then
                                                            // preparingPlayers; keep this order in any code that
                                                            // takes both.
                                                            synchronized (playingSounds)
                                                            {
                                                                    synchronized (preparingPlayers)
                                                                    {
                                                                            preparingPlayers.remove(preparingInfo);
                                                                            if (enabled)
                                                                            {
                                                                                log("prepared, removing from preparing sounds: " + jSound.getName());
                                                                                logPreparingSounds();
                                                                            }
                                                                            // add sound to play
                                                                            playingSounds.put(jSound, preparingInfo);
                                                                    }
                                                            }
                                                            info.start(MediaPlayerSoundPlayer.this);
                                                    } else if (enabled)
                                                    {
                                                            log("sound not found in preparingSounds: " + jSound.getName());
                                                    }
                                            }
                                    });

                                    if (enabled)
                                    {
                                            // Registered only when enabled. Returning false lets
                                            // MediaPlayer go on to a completion listener, if
                                            // PlayerInfo.start set one.
                                            player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                                                    @Override
                                                    public boolean onError(MediaPlayer mp, int what, int extra) {

                                                            logError(jSound.getName(), what, extra);
                                                            return false;
                                                    }
                                            });
                                    }
                                    try
                                    {
                                            // Stamped before preparing, so canPlay also throttles
                                            // repeats of this sound while it is still preparing.
                                            info.setLastPlayTime(SystemClock.elapsedRealtime());
                                            player.prepareAsync();
                                    } catch (IllegalStateException e)
                                    {
                                            if (enabled)
                                            {
                                                    log("WARNING: illegal MediaPlayer state!");
                                            }
                                            // On a state error the player is stopped and
                                            // preparation is requested once more; a second
                                            // IllegalStateException propagates out of insertEvent.
                                            player.stop();
                                            player.prepareAsync();
                                    }
                            }
                        }
                } catch (PoolFullException e)
                {
                        log("ERROR: SoundPlayer pool is full!");
                }
        }

        /**
         * Logs the preparing list under its lock; a slot without a sound prints NULL, and a sound
         * whose name is null is left out.
         */
        private void logPreparingSounds()
        {
                synchronized (preparingPlayers)
                {
                	log("preparingPlayersSize: " + preparingPlayers.size());
                	
                	for (int i=0; i < preparingPlayers.size(); i++)
                	{
                		if (preparingPlayers.get(i).getSound() == null)
                		{
                			log("preparing sound [" + i + "] = NULL!!");
                		} else
                		{
                			String soundName = preparingPlayers.get(i).getSound().getName();
                			if (soundName != null)
                			{
                				log("preparing sound [" + i + "] = " + soundName);
                			}
                		}
                	}
                }
        }

        /**
         * Called by PlayerInfo when a sound ends or its scheduled end fires; it hands the slot to
         * cleanupPlayer.
         */
        public void returnPlayer(PlayerInfo info)
        {
                cleanupPlayer(info);
        }

        /**
         * Stops a sound by looking in playingSounds first and then among the preparing slots. A
         * preparing slot is also unlisted, so a later prepared callback will not start it.
         * Whichever slot is found is then cleaned up and returned to the pool, and an unknown
         * sound is ignored.
         */
        @Override
        public void enqueueEvent(TimedEvent event, int time)
        {
                if (event == null) throw new NullPointerException("sound is null");

                // if sound is currently playing
                // stop playing sound
                PlayerInfo info = findPlayer(event);
                if (info == null)
                {
                        // if sound is currently preparing
                        // stop preparing sound
                        info = findPreparingPlayer(event);
                        if (info != null)
                        {
                                if (enabled)
                                {
                                        log("removing from prepared: " + info.getSound().getName());
                                }
                                synchronized (preparingPlayers)
                                {
                                        preparingPlayers.remove(info);
                                }
                        }
                }
                if (info != null)
                {
                        cleanupPlayer(info);
                }
        }

        /**
         * Sets the 0 to 100 level of the sound's slot, trying playing slots before preparing ones.
         * The level is stored in the slot and pushed to its player at once if it has one.
         */
        @Override
        public void cancelEvent(TimedEvent event, int end_volume)
        {
                if (event == null) throw new NullPointerException("sound is null");

                PlayerInfo info = findPlayer(event);
                if (info != null)
                {
                        info.setVolume(end_volume);
                } else
                {
                        if (enabled)
                        {
                                log("setting volume of preparing player to " + end_volume);
                        }
                        info = findPreparingPlayer(event);
                        if (info != null)
                        {
                                info.setVolume(end_volume);
                        }
                }
        }

        /**
         * Maps active true to master gain 1 and false to 0, which mutes every slot rather than
         * halting playback.
         */
        @Override
        public void setPaused(boolean active)
        {
                if (enabled)
                {
                        log("set active: " + active);
                }
                setMasterVolume(active ? 1 : 0);
        }

        /**
         * Stores the gain and pushes it to every slot, idle ones included, so each later
         * applyVolume uses it; the value is narrowed to float.
         */
        public void setMasterVolume(double vol)
        {
                this.volume = (float) vol;
                for (int i = 0; i < players.size(); i++)
                {
                        PlayerInfo player = players.get(i);
                        player.setMasterVolumeLevel(volume);
                }
        }

        /**
         * Find a soundplayer which is not busy
         * 
         * @throws PoolFullException if every player of the pool is in use
         */
        private PlayerInfo acquireFreePlayer() throws PoolFullException
        {
                for (int t = 0; t < players.size(); t++)
                {
                        PlayerInfo player = players.get(t);
                        // The first slot without a MediaPlayer is taken, scanning from index 0.
                        if (!player.hasPlayer()) return player;
                }
                throw new PoolFullException();
        }

        /**
         * Refuses a sound if a busy slot was stamped within MINIMUM_SOUND_PLAY_DELAY ms, or if a
         * busy slot holding an equal sound was stamped within SAME_SOUND_PLAY_TIME_DISTANCE ms.
         * Slots whose lastPlayTime is -1 are ignored, and a null sound is allowed. For example, an
         * equal sound stamped at 10000 with the clock now at 10050 gives 50 < 70, so it is
         * skipped.
         */
        private boolean canPlay(JavaSound jSound)
        {
            long currentTime = SystemClock.elapsedRealtime();
                if (jSound != null)
                {
                        for (int t = 0; t < players.size(); t++)
                        {
                            PlayerInfo player = players.get(t);
                                if (player.hasPlayer())
                                {
                                    long lastPlayTime = player.getLastPlayTime();
                                        // keep a minimum delay between any two sounds
                                        if (lastPlayTime != -1 && currentTime - lastPlayTime < MINIMUM_SOUND_PLAY_DELAY)
                                        {
                                            if (jSound.getName() != null)
                                            {
                                                log("Will skip playing sound " + jSound.getName() + " cause another sound has been played withing the last " + MINIMUM_SOUND_PLAY_DELAY + " ms");
                                            }
                                            return false;
                                        }
                                        // prevent multiple interrupting playing of the same sound
                                        if (jSound.equals(player.getSound())
                                                        && lastPlayTime != -1
                                                        && currentTime - lastPlayTime < SAME_SOUND_PLAY_TIME_DISTANCE) {

                                            if (jSound.getName() != null)
                                            {
                                                log("Will skip playing sound " + jSound.getName() + " cause it has been played withing the last " + SAME_SOUND_PLAY_TIME_DISTANCE + " ms");
                                            }

                                                return false;
                                        }
                                }
                        }
                }
                return true;
        }

        /**
         * Counts slots without a MediaPlayer; every caller uses the count only in log lines.
         */
        private int countFreePlayers()
        {
                int count = 0;
                for (int t = 0; t < players.size(); t++)
                {
                	PlayerInfo player = players.get(t);
                        
                        if (!player.hasPlayer()) count++;
                }
                return count;
        }

        /** Returns a player to the player pool */
        private void cleanupPlayer(PlayerInfo player)
        {
                // The name is read first because cleanup2 clears the slot's sound. cleanup2 then
                // stops the player, releases it if prepared and drops the playingSounds entry; a
                // null slot is ignored.
                if (player != null)
                {
                	String name = "";
                	if (player.getSound() != null)
                	{
                		name = player.getSound().getName();
                	}
                    String type = (player.isLooping() ? "looped" : "sound");
                        player.cleanup2(playingSounds);

                        // The free count is taken after cleanup2, so it already includes this
                        // slot.
                        if (enabled && name != null)
                        {
                        	log("cleanup " + type + " [" + countFreePlayers() + "/" + SOUND_POOL_SIZE + " players free] " + name);
                        }
                }
        }
        // -------------- helper methods - find playing sound info -------------------
        private PlayerInfo findPlayer(TimedEvent sound)
        {
                // The cast throws ClassCastException for a non-JavaSound event; the lookup relies
                // on JavaSound equality and hashing.
                synchronized (playingSounds)
                {
                        return playingSounds.get((JavaSound) sound);
                }
        }

        private PlayerInfo findPreparingPlayer(TimedEvent sound)
        {
                // Matches by reference, unlike findPlayer, so an equal but distinct JavaSound
                // object is not found here.
                synchronized (preparingPlayers)
                {
                        for (int i = 0; i < preparingPlayers.size(); i++)
                        {
                            PlayerInfo info = preparingPlayers.get(i);
                                if (info.getSound() == sound) return info;
                        }
                }
                return null;
        }


        /**
         * Plays nothing. It attaches the path and info to the source and measures the duration,
         * and the source must be a JavaSound or the cast throws. loadDuration fills info only when
         * it is null, so a non-null info passed here keeps its size.
         */
        @Override
        public void playSound(Context context, String path, AudioSource source, AudioFormats.AudioFileInfo info) throws IOException {
        	
        	if (enabled) log(path);

                source.setName(path);
                source.setInfo(info);

                JavaSound javaSound = (JavaSound) source;
                javaSound.loadDuration();
        }

        public static void log(String msg)
        {
                LogFacade.info("MpPlayer - " + msg);
        }

        /**
         * Releases the MediaPlayer of every slot and empties the shared pool, after which
         * acquireFreePlayer finds no slot and throws; before any pool exists it returns at once.
         */
        @Override
        protected void release()
        {
                if (players == null) return;
                for (int i=0; i < players.size(); i++)
                {
                	PlayerInfo player = players.get(i);
                	player.release();
                }
                players.clear();
        }

        /**
         * Starts a player as soon as it reports prepared, whenever this object is its registered
         * listener; insertEvent registers its own listener instead.
         */
        @Override
        public void onPrepared(MediaPlayer mp)
        {
                mp.start();
        }

        /**
         * Turns MediaPlayer error codes into names. what and extra are matched separately, and
         * unrecognised codes add nothing, so what UNKNOWN with extra IO logs "Code:
         * MEDIA_ERROR_UNKNOWN MEDIA_ERROR_IO".
         */
        public static void logError(String name, int what, int extra)
        {
                String header = "ERROR for " + name;
                log("-----------------------------------");
                log(header);
                String output = "Code:";
                switch (what)
                {
                case (MediaPlayer.MEDIA_ERROR_SERVER_DIED):
                        output += " MEDIA_ERROR_SERVER_DIED";
                        break;
                case MediaPlayer.MEDIA_ERROR_UNKNOWN:
                        output += " MEDIA_ERROR_UNKNOWN";
                        break;
                }
                switch (extra)
                {
                case (MediaPlayer.MEDIA_ERROR_IO):
                        output += " MEDIA_ERROR_IO";
                        break;
                case (MediaPlayer.MEDIA_ERROR_MALFORMED):
                        output += " MEDIA_ERROR_MALFORMED";
                        break;
                case MediaPlayer.MEDIA_ERROR_TIMED_OUT:
                        output += " MEDIA_ERROR_TIMED_OUT";
                        break;
                case MediaPlayer.MEDIA_ERROR_UNSUPPORTED:
                        output += " MEDIA_ERROR_UNSUPPORTED";
                        break;
                }
                log(output);
                log("-----------------------------------");
        }

        /**
         * Checked inner exception thrown by acquireFreePlayer; its private constructor means only
         * this class raises it.
         */
        class PoolFullException extends Exception
        {
                private PoolFullException() {}
        }

        /**
         * A slot held for reuse, together with the elapsedRealtime ms at which it was stored;
         * removeExpired ages the entry from that time.
         */
        public static class PreloadEntry
        {
                public PlayerInfo player;
                public long time;
        }

        /**
         * Holds prepared slots matched by sound plus exact start position, with all access guarded
         * by the entries list's monitor. takePreloaded hands an entry over and forget releases
         * one. Entries older than KEEP_PRELOADED_SOUNDS_TIME are released by removeExpired, which
         * forget runs only when it finds no match.
         */
        class PreloadCache
        {
                private ArrayList<PreloadEntry> entries;

                public PreloadCache()
                {
                        entries = new ArrayList<>();
                }

                private void removeExpired()
                {
                        long currentTime = SystemClock.elapsedRealtime();
                        synchronized (entries)
                        {
                                // Walks backwards so that removing at index i does not shift the
                                // lower indices still to be visited.
                                for (int i = entries.size() - 1; i >= 0; i--)
                                {
                                    PreloadEntry entry = entries.get(i);
                                        long e = currentTime - entry.time;
                                        // The comparison is strictly greater: an entry stored at
                                        // 10000 survives at 12000 and is dropped at 12001.
                                        if (e > KEEP_PRELOADED_SOUNDS_TIME)
                                        {
                                                if (enabled)
                                                {
                                                        String name = entry.player.getSound().getName();
                                                        if (name != null)
                                                        {
                                                                LogFacade.info("Removing sound: " + name);
                                                        }
                                                }
                                                // release frees the MediaPlayer but leaves the
                                                // slot's sound set, so its name stays readable.
                                                entry.player.release();
                                                entries.remove(i);
                                        }
                                }
                                if (enabled)
                                {
                                	LogFacade.info("cleanup: cleanup [" + countFreePlayers() + "/" + SOUND_POOL_SIZE + " players free] ");
                                }
                        }
                }

                /**
                 * Releases and removes the first entry with an equal sound and the same start
                 * position, then returns; only when no entry matches does it purge expired
                 * entries.
                 */
                public void forget(JavaSound sound, double startPosition) {
                    // find and remove entry
                    synchronized (entries)
                    {
                        for (PreloadEntry entry : entries)
                        {
                                // Start positions are compared with ==, so a request must carry
                                // exactly the stored value to match.
                                if (sound.equals(entry.player.getSound()) && startPosition == entry.player.getStartPosition())
                                {
                                        entry.player.release();
                                        entries.remove(entry);
                                        if (enabled)
                                        {
                                                String name = entry.player.getSound().getName();
                                                if (name != null)
                                                {
                                                        LogFacade.info("explicitly forgetting sound: " + name);
                                                        LogFacade.info("forget: cleanup [" + countFreePlayers() + "/" + SOUND_POOL_SIZE + " players free] " + name);
                                                }
                                        }
                                        // Returning right after the remove keeps the for-each
                                        // iterator from advancing over the modified list.
                                        return;
                                }
                        }
                    }

                    // remove expired
                    removeExpired();
                }

                /**
                 * Removes and returns the first entry matching sound and start position, or
                 * returns null. It does not check age, so an entry past the keep time can still be
                 * handed out if removeExpired has not run.
                 */
                public PlayerInfo takePreloaded(JavaSound sound, double startPosition) {
                    synchronized (entries)
                    {
                        // t follows the loop position so the removal below is done by index, and
                        // the method returns right after it.
                        int t = 0;
                        for (PreloadEntry entry : entries)
                        {
                                if (sound.equals(entry.player.getSound()) && startPosition == entry.player.getStartPosition())
                                {
                                        if (enabled)
                                        {
                                                String name = entry.player.getSound().getName();
                                                if (name != null)
                                                {
                                                        LogFacade.info("found preloaded sound: " + name);
                                                }
                                        }
                                        entries.remove(t);
                                        return entry.player;
                                }
                                t++;
                        }
                    }
                    return null;
                }
        }
}
