/*
 * Plays keyframed animations parsed from a nested Hashtable/Vector document. load turns the bitmap
 * table and the named timelines into Frame layers of Keyframes, links sub-clips by name, picks the
 * current timeline and creates its root Playback. init maps bitmap names to renderer image ids and
 * precomputes each keyframe's transform; update advances the root Playback from the played time,
 * and setRenderer draws it. A Playback turns elapsed milliseconds into a frame, finds each layer's
 * active keyframe, interpolates it with easing, builds matrices and draws layers bottom-up,
 * clipping to mask layers and recursing into cached sub-clip Playbacks. Range playback and the
 * seek flag are changed only while holding the shared lock.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import unnamed.TimelinePlayer.Timeline.Playback;

public class TimelinePlayer extends Animation {

    /**
     * Event id queued by a Playback when a non-repeating range reaches its end frame; the listener
     * set in load forwards it to notifyFrame.
     */
    public static final int ANIM_EVENT_RANGE_COMPLETE = IdGenerator.nextId();
    /**
     * Event id queued when a non-repeating playback sits on the timeline's last frame with
     * completeOnEnd set; the listener turns it into finish() rather than a step notification.
     */
    private static final int ANIM_EVENT_ANIM_COMPLETE = IdGenerator.nextId();
    /**
     * Key index marker for a layer whose first keyframe lies after the current frame; render
     * treats any negative index as nothing to draw.
     */
    private static final int SPECIAL_FRAME_BEFORE_FIRST_KEYFRAME = -1;
    /**
     * Key index marker for a layer whose final keyframe index is below the current frame.
     */
    private static final int SPECIAL_FRAME_AFTER_LAST_KEYFRAME = -2;
    /**
     * Indexed by the numeric "id" of each bitmap entry, not by its position in the table, so ids
     * must fall in 0..count-1.
     */
    private String[] bitmapNames;
    /**
     * Declared display size per bitmap id; an entry stays null when the document gives no width
     * and height, and the renderer's image size is used instead.
     */
    private BitmapSize[] bitmapSizes;
    /**
     * Renderer image index per bitmap id, parallel to bitmapNames; filled by init.
     */
    private int[] bitmapIds;
    private double width;
    private double height;
    private boolean ready;
    private double fileVersion;
    private Playback playback;
    private boolean loading = true;
    /**
     * Sub-clip playbacks keyed by layer and sub-timeline hash, so a nested clip keeps its own
     * clock from one render to the next.
     */
    private Map<Integer, Playback> playbackCache = new HashMap<>();

    /**
     * Suffixes stripped from bitmap names before the renderer lookup in init.
     */
    private final String[] imageExtensions = new String[]{".png", ".jpg", ".gif", ".jpeg", ".webp"};

    private float speed = 1f;
    private final Map<String, Timeline> timelines = new HashMap<>();
    private Timeline currentTimeline = null;
    private boolean loop;
    /**
     * Set by playRange and consumed by the next update or applySeek, which restart the running
     * state.
     */
    private boolean seekPending;

    /**
     * Everything is parsed here; nothing can draw until init resolves images, and init leaves
     * ready false if no timeline was loaded.
     */
    public TimelinePlayer(Hashtable data, String timelineName, boolean loop) {
        this.loop = loop;
        load(data, timelineName);
    }

    /**
     * Numbers arrive as Double and are truncated to int with the double-then-int cast. When the
     * "timelines" table is empty, nothing else is read, currentTimeline stays null and the player
     * never becomes ready.
     */
    private void load(Hashtable data, String timelineName) {
        Vector bitmapTable = (Vector) data.get("bitmaps");
        int bitmapCount = bitmapTable.size();
        Hashtable scenes = (Hashtable) data.get("timelines");
        if (scenes.size() > 0) {
            Hashtable info = (Hashtable) data.get("info");
            Double fps = (Double) info.get("fps");
            width = (Double) info.get("width");
            height = (Double) info.get("height");
            Double version = (Double) info.get("fileversion");
            // Documents without a "fileversion" entry are parsed as version 1.
            fileVersion = version != null ? version : 1d;
            bitmapNames = new String[bitmapCount];
            bitmapSizes = new BitmapSize[bitmapCount];
            for (int i = 0; i < bitmapCount; i++) {
                Hashtable bitmap = (Hashtable) bitmapTable.get(i);
                int id = (int) (double) ((Double) bitmap.get("id"));
                String name = (String) bitmap.get("name");
                bitmapNames[id] = name;
                // Only when both dimensions are present is a declared size stored.
                if (bitmap.get("width") != null && bitmap.get("height") != null) {
                    double w = (Double) bitmap.get("width");
                    double h = (Double) bitmap.get("height");
                    bitmapSizes[id] = new BitmapSize(w, h);
                }
            }
            for (Object key : scenes.keySet()) {
                // Every timeline shares the document-wide fps, so a sub-clip runs at the same
                // frame rate as its parent.
                Timeline scene = new Timeline(fps);
                timelines.put((String) key, scene);
                Hashtable timelineTable = (Hashtable) scenes.get(key);
                Vector layerTable = (Vector) timelineTable.get("layers");
                // setLastFrame must run before newPlayback, because a Playback reads lastFrame
                // once when constructed to set its endFrame.
                scene.setLastFrame((int) (double) ((Double) timelineTable.get("lastFrame")));
                int layerCount = layerTable.size();
                scene.layers = new Frame[layerCount];
                for (int i = 0; i < layerCount; i++) {
                    // Version 1 stores each layer as a bare vector of frames; versions 2 and 3
                    // wrap it in a table that also carries mask data.
                    if (fileVersion < 2) {
                        scene.layers[i] = parseLayerV1(layerTable.get(i));
                    } else if (fileVersion == 2) {
                        scene.layers[i] = parseLayerV2(layerTable.get(i));
                    } else if (fileVersion == 3) {
                        scene.layers[i] = parseLayerV3(layerTable.get(i));
                    }
                }
            }
            // Sub-clips refer to other timelines by name, so they can only be linked once all are loaded
            for (Timeline scene : timelines.values()) {
                for (Frame layer : scene.layers) {
                    for (Keyframe keyframe : layer.keyframes) {
                        if (keyframe.getType() == PartType.Subclip) {
                            keyframe.resolveSubTimeline(timelines);
                        }
                    }
                }
            }
            // A lone timeline is used whatever name was asked for; otherwise the requested name
            // wins, with "Scene 1" as the fallback.
            if (timelines.size() == 1) {
                currentTimeline = timelines.values().iterator().next();
            } else {
                if (timelineName != null) {
                    currentTimeline = timelines.get(timelineName);
                }
                if (currentTimeline == null) {
                    currentTimeline = timelines.get("Scene 1");
                }
            }
            // The root playback starts with offset 0, so its elapsed time equals the played time
            // handed to advance.
            playback = currentTimeline.newPlayback(0);
            // Routes the playback's queued events: ANIM_EVENT_ANIM_COMPLETE ends the animation,
            // any other id is reported as a frame step.
            AnimationListener listener = new AnimationListener() {
                @Override
                public void onFinished() {
                    finish();
                }

                @Override
                public void onStep(int event) {
                    notifyFrame(event);
                }
            };
            playback.setListener(listener);
            playback.setRepeat(loop);
            loading = false;
        }
    }

    /**
     * Version 3 layers share the version 2 layout.
     */
    private Frame parseLayerV3(Object layerTable) {
        return parseLayerV2(layerTable);
    }

    private Frame parseLayerV2(Object layerTable) {
        Hashtable layer = (Hashtable) layerTable;
        Vector frames = (Vector) layer.get("frames");
        // A layer with "is_mask" true is a clip region and is never drawn itself; "use_mask" gives
        // the index of the mask layer that clips this one, -1 when absent.
        boolean masked = (Boolean) layer.get("is_mask");
        Double maskNo = (Double) layer.get("use_mask");
        int use_mask = maskNo != null ? (int) (double) maskNo : -1;
        Vector sequence = (Vector) layer.get("mask_size");
        // The mask size is kept only when given as exactly two numbers (width, height); render
        // uses it as the far corner of the clip rectangle.
        unnamed.PixelSize maskSize = sequence != null && sequence.size() == 2 ? new unnamed.PixelSize((int) (double) ((Double) sequence.get(0)), (int) (double) ((Double) sequence.get(1))) : null;
        Frame decodedLayer = new Frame();
        decodedLayer.masked = masked;
        decodedLayer.maskLayer = use_mask;
        decodedLayer.maskSize = maskSize;
        // Without a "frames" entry the layer's keyframes array stays null.
        if (frames != null) {
            int frameCount = frames.size();
            decodedLayer.keyframes = new Keyframe[frameCount];
            for (int i = 0; i < frameCount; i++) {
                Hashtable frame = (Hashtable) frames.get(i);
                Keyframe keyframe = new Keyframe(frame);
                decodedLayer.keyframes[i] = keyframe;
            }
        }
        return decodedLayer;
    }

    private unnamed.TimelinePlayer.Frame parseLayerV1(Object layerTable) {
        Vector vector = (Vector) layerTable;
        int frameCount = vector.size();
        Frame decodedLayer = new Frame();
        decodedLayer.keyframes = new Keyframe[frameCount];
        for (int i = 0; i < frameCount; i++) {
            Hashtable frame = (Hashtable) vector.get(i);
            Keyframe keyframe = new Keyframe(frame);
            decodedLayer.keyframes[i] = keyframe;
        }
        return decodedLayer;
    }

    @Override
    public void init(RendererHolder rendererHolder, int width, int height, int rotation) {
        synchronized (this) {
            super.init(rendererHolder, width, height, rotation);
            synchronized (lock) {
                Renderer renderer = rendererHolder.getRenderer();
                ready = currentTimeline != null;
                if (ready) {
                    bitmapIds = new int[bitmapNames.length];
                    // A bitmap id never listed in the document leaves a null name; the resulting
                    // exception is caught and only marks the player as not ready.
                    for (int i = 0; i < bitmapNames.length; i++) {
                        String name = bitmapNames[i];
                        try {
                            // Each suffix is tested in array order against the shrinking name, so
                            // "hero.png" becomes "hero" before the lookup.
                            for (String extension : imageExtensions) {
                                if (name.endsWith(extension)) {
                                    name = name.substring(0, name.length() - extension.length());
                                }
                            }
                            bitmapIds[i] = renderer.getImageIndex(name);
                            if (renderer.getSize(bitmapIds[i]) == null) {
                                ready = false;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            ready = false;
                        }
                    }
                    if (ready && currentTimeline != null) {
                        // Transforms are precomputed only once every image is known, since prepare
                        // needs renderer sizes; running starts even when prepare reports failure.
                        ready = currentTimeline.prepare(renderer, bitmapIds, bitmapSizes);
                        setRunning(true);
                    }
                }
            }
        }
    }

    @Override
    public void reset() {
        // Running is restored before the base reset so a player halted by stopRange plays again;
        // rewind then puts the root playback's key indices back on frame 0.
        setRunning(true);
        super.reset();
        if (playback != null) {
            playback.rewind();
        }
    }

    @Override
    public void update(int elapsed) {
        // Both the pending seek and the advance happen under the lock so playRange cannot change
        // the range halfway through a frame.
        synchronized (lock) {
            super.update(elapsed);
            if (seekPending) {
                setRunning(true);
                seekPending = false;
            }
            if (playback != null) {
                // Advancing only computes key indices and fires events; drawing happens in
                // setRenderer.
                playback.advance(getPlayedTime());
            }
        }
    }

    @Override
    public void setRenderer(Renderer renderer) {
        synchronized (lock) {
            super.setRenderer(renderer);
            if (bitmapIds != null && ready) {
                if (!isRunning()) {
                    return;
                }
                for (int id : bitmapIds) {
                    Size size = getActiveRenderer().getSize(id);
                    if (size == null) {
                        return;
                    }
                }
                // The computed scale goes in as render's alpha argument, which computeMatrix feeds
                // to the final builder step; speed goes in as fadeAlpha, which multiplies each
                // drawn layer's alpha.
                float scale = computeScale(renderer);
                if (playback != null) {
                    playback.render(renderer, scale, speed, null, null);
                }
            }
        }
    }

    /**
     * Ratio of renderer width to content width, e.g. a 1080-wide renderer and a 540-wide animation
     * give 2.
     */
    protected float computeScale(Renderer renderer) {
        return renderer.getWidth() / (float) getWidth();
    }

    // One playback per layer and sub-timeline pair
    private static Playback getPlayback(Frame layer, Timeline scene, int offset, Map<Integer, Playback> playbackCache) {
        // The offset is used only when the playback is first created; later calls return the
        // cached one unchanged. The int arithmetic wraps on overflow.
        int key = layer.hashCode() * 31 + scene.hashCode();
        Playback playback = playbackCache.get(key);
        if (playback == null) {
            // The offset is the parent's elapsed time at the moment the clip first appears, so
            // e.g. a clip first reached at 2000 ms starts at its own time 0.
            playback = scene.newPlayback(offset);
            playbackCache.put(key, playback);
        }
        return playback;
    }

    public boolean isReady() {
        return ready;
    }

    /**
     * reset runs first so the root playback is rewound and running before the new range is set;
     * the running state is set again on the next update or applySeek.
     */
    public void playRange(int start, int end, boolean loop) {
        synchronized (lock) {
            reset();
            if (playback != null) {
                playback.playRange(start, end, loop);
                this.loop = loop;
                seekPending = true;
            }
        }
    }

    /**
     * Applies a seek queued by playRange now instead of on the next update, so the range starts
     * from the current clock.
     */
    public void applySeek() {
        synchronized (lock) {
            if (seekPending) {
                setRunning(true);
                seekPending = false;
            }
        }
    }

    /**
     * Stops the current range; the player stays still until the next playRange.
     */
    public void stopRange() {
        synchronized (lock) {
            seekPending = false;
            setRunning(false);
        }
    }

    public void gotoEnd() {
        synchronized (lock) {
            if (currentTimeline != null) {
                // Converts a frame count from RandomUtil.nextIntBelow(lastFrame - 1) into
                // milliseconds through frameDuration and passes that to shiftStart.
                int end = (int) (RandomUtil.nextIntBelow(currentTimeline.lastFrame - 1) * currentTimeline.frameDuration);
                shiftStart(end);
            }
        }
    }

    public int getLastFrame() {
        // lastFrame counts frames, so the highest playable index is one less; 0 when no timeline
        // is loaded, as after stop.
        return currentTimeline != null ? currentTimeline.lastFrame - 1 : 0;
    }

    public void setCompleteOnEnd(boolean completeOnEnd) {
        if (playback != null) {
            playback.setCompleteOnEnd(completeOnEnd);
        }
    }

    public final double getWidth() {
        return width;
    }

    public final double getHeight() {
        return height;
    }

    @Override
    public void stop() {
        // Clears every timeline's layers and releases both the cached sub-clip playbacks and the
        // root playback, leaving nothing to advance or draw; the base stop runs after the lock is
        // released.
        synchronized (lock) {
            if (timelines != null) {
                for (Timeline scene : timelines.values()) {
                    scene.unload();
                }
                timelines.clear();
            }
            if (playbackCache != null) {
                for (Playback playback : playbackCache.values()) {
                    playback.release();
                }
                playbackCache.clear();
            }
            if (playback != null) {
                playback.release();
                playback = null;
            }
            currentTimeline = null;
        }
        super.stop();
    }

    enum PartType {
        Bitmap,
        Subclip,
        Empty
    }

    /**
     * Non-static inner class, so instances are tied to the enclosing player.
     */
    class BitmapSize {
        double width;
        double height;

        BitmapSize(double width, double height) {
            this.width = width;
            this.height = height;
        }
    }

    /**
     * A keyframe read from the document's 2x2 matrix and translation. computeTransform turns it
     * into scale, rotation and an anchor-corrected translation, and interpolate lets a scratch
     * instance hold the blended result between two keyframes.
     */
    static class Keyframe {
        final Vec2 scale = new Vec2();
        final Vec2 translation = new Vec2();
        public int index;
        /**
         * Range -100..100 in steps of percent: negative blends toward an ease-out curve, positive
         * toward an ease-in curve, 0 leaves ease in charge.
         */
        int acceleration;
        String subclip;
        int bitmap;
        double rotation;
        private final double matrixA;
        private final double matrixB;
        private final double matrixC;
        private final double matrixD;
        private final double translateX;
        private final double translateY;
        Ease ease;
        private final BlendMode blendMode;
        private final RotateDirection rotateDirection;
        private final double rotateTimes;
        private Timeline subTimeline;
        public double alpha;
        public boolean tween;


        /**
         * A null table builds the zeroed scratch keyframe used by Playback for interpolation; its
         * bitmap is 0 until interpolate copies one in.
         */
        Keyframe(Hashtable keyframe) {
            if (keyframe != null) {
                index = readInt(keyframe, "index", 0);
                bitmap = readInt(keyframe, "bitmap", -1);
                subclip = readString(keyframe, "subclip", null);
                acceleration = readInt(keyframe, "acceleration", 0);
                matrixA = readDouble(keyframe, "ma", 0);
                matrixB = readDouble(keyframe, "mb", 0);
                matrixC = readDouble(keyframe, "mc", 0);
                matrixD = readDouble(keyframe, "md", 0);
                translateX = readDouble(keyframe, "tx", 0);
                translateY = readDouble(keyframe, "ty", 0);
                // A missing or unrecognised ease name gives null, meaning linear timing unless
                // acceleration is set.
                ease = parseEase((String) keyframe.get("easeMethodName"));
                blendMode = BlendMode.fromString(readString(keyframe, "blendMode", "blend"));
                String rotateMode = (String) keyframe.get("rotateTween");
                // Any rotateTween value other than these two falls back to AUTO, which adds no
                // extra turns.
                if ("clockwise".equals(rotateMode)) {
                    rotateDirection = RotateDirection.CW;
                } else if ("counter-clockwise".equals(rotateMode)) {
                    rotateDirection = RotateDirection.CCW;
                } else {
                    rotateDirection = RotateDirection.AUTO;
                }
                rotateTimes = readDouble(keyframe, "rotateTimes", 1);
                alpha = readDouble(keyframe, "alpha", 1);
                Boolean aBoolean = (Boolean) keyframe.get("tween");
                tween = aBoolean != null && aBoolean;
            } else {
                matrixA = 0;
                matrixB = 0;
                matrixC = 0;
                matrixD = 0;
                translateX = 0;
                translateY = 0;
                rotateDirection = RotateDirection.AUTO;
                blendMode = BlendMode.Blend;
                rotateTimes = 0;
            }
        }

        /**
         * A sub-clip name takes precedence over a bitmap index; with neither the keyframe is
         * Empty, used for mask layers and blank frames.
         */
        public PartType getType() {
            if (subclip != null) {
                return PartType.Subclip;
            } else if (bitmap >= 0) {
                return PartType.Bitmap;
            } else {
                return PartType.Empty;
            }
        }

        /**
         * Each reader returns the default only when the key is absent; a present key with a value
         * of another type fails the cast.
         */
        private double readDouble(Hashtable keyframe, String name, double defaultValue) {
            return keyframe.containsKey(name) ? ((Double) keyframe.get(name)) : defaultValue;
        }

        private int readInt(Hashtable keyframe, String name, int defaultValue) {
            return keyframe.containsKey(name) ? ((int) (double) ((Double) keyframe.get(name))) : defaultValue;
        }

        private String readString(Hashtable keyframe, String name, String defaultValue) {
            return keyframe.containsKey(name) ? ((String) keyframe.get(name)) : defaultValue;
        }

        /**
         * Every family is checked in turn and a later match overwrites an earlier one; the result
         * is null if none matches.
         */
        private Ease parseEase(String name) {
            if (name == null) {
                return null;
            }
            Ease ease = null;
            ease = pickEase(ease, BounceEase.EASE_IN, BounceEase.EASE_OUT, BounceEase.EASE_IN_OUT, "bounce", name);
            ease = pickEase(ease, ElasticEase.EASE_IN, ElasticEase.EASE_OUT, ElasticEase.EASE_IN_OUT, "elastic", name);
            ease = pickEase(ease, SineEase.EASE_IN, SineEase.EASE_OUT, SineEase.EASE_IN_OUT, "sine", name);
            ease = pickEase(ease, QuadEase.EASE_IN, QuadEase.EASE_OUT, QuadEase.EASE_IN_OUT, "quad", name);
            ease = pickEase(ease, CubicEase.EASE_IN, CubicEase.EASE_OUT, CubicEase.EASE_IN_OUT, "cubic", name);
            ease = pickEase(ease, QuartEase.EASE_IN, QuartEase.EASE_OUT, QuartEase.EASE_IN_OUT, "quart", name);
            ease = pickEase(ease, QuintEase.EASE_IN, QuintEase.EASE_OUT, QuintEase.EASE_IN_OUT, "quint", name);
            ease = pickEase(ease, CircEase.EASE_IN, CircEase.EASE_OUT, CircEase.EASE_IN_OUT, "circ", name);
            ease = pickEase(ease, BackEase.EASE_IN, BackEase.EASE_OUT, BackEase.EASE_IN_OUT, "back", name);
            return ease;
        }

        /**
         * Strips every occurrence of the prefix and rebuilds the name as prefix, dot, remainder,
         * then returns whichever of the three constants has a toString equal to it ignoring case,
         * or the earlier result otherwise.
         */
        private Ease pickEase(Ease ease, Ease a, Ease b, Ease c, String easePrefix, String name) {
            if (name.startsWith(easePrefix)) {
                name = easePrefix + "." + name.replace(easePrefix, "");
                if (a.toString().equalsIgnoreCase(name)) {
                    return a;
                }
                if (b.toString().equalsIgnoreCase(name)) {
                    return b;
                }
                if (c.toString().equalsIgnoreCase(name)) {
                    return c;
                }
            }
            return ease;
        }

        /**
         * Scale comes from the matrix column lengths, e.g. ma 3, mb 4 give scale.x 5, and rotation
         * from atan2(-mc, ma). The image centre is passed through the local matrix, and how far it
         * moves is added to tx and ty, so translation refers to the image centre rather than its
         * corner.
         */
        void computeTransform(int width, int height) {
            scale.x = Math.sqrt(matrixA * matrixA + matrixB * matrixB);
            scale.y = Math.sqrt(matrixC * matrixC + matrixD * matrixD);
            rotation = Math.atan2(-matrixC, matrixA);
            Matrix23 localMatrix = new TransformBuilder()
                    .translate(scale.x, scale.y)
                    .rotate(rotation)
                    .getMatrix();
            Vec2 origin = new Vec2();
            Vec2 anchor = new Vec2();
            // For a 100 by 50 image the anchor is (50, 25); masks and sub-clips pass 0 by 0, which
            // puts it at the origin.
            anchor.set(width / 2d, height / 2d);
            origin.copyFrom(anchor);
            localMatrix.transformPoint(anchor);
            translation.set(
                    translateX + (anchor.x - origin.x),
                    translateY + (anchor.y - origin.y));
        }

        /**
         * Writes into this instance; bitmap, sub-clip and sub-timeline always come from k1. The
         * transform and alpha are held at k1's values when there is no k2, or when k1 is not a
         * sub-clip, k2 has no bitmap and the layer is not a mask.
         */
        void interpolate(Keyframe k1, Keyframe k2, double t, boolean maskFrame) {
            bitmap = k1.bitmap;
            subclip = k1.subclip;
            subTimeline = k1.subTimeline;
            if (k2 == null || (k1.subTimeline == null && k2.bitmap < 0 && !maskFrame)) {
                rotation = k1.rotation;
                scale.copyFrom(k1.scale);
                translation.copyFrom(k1.translation);
                alpha = k1.alpha;
            } else {
                // 6.283185307179586 is one full turn in radians
                double k2Rotation = k2.rotation;
                // Forces the target onto the requested side, e.g. CW from 0.5 to 0.2 lifts 0.2 to
                // about 6.48, and rotateTimes 1 then adds another full turn.
                if (k1.rotateDirection == RotateDirection.CCW && k2Rotation > k1.rotation) {
                    k2Rotation -= 6.283185307179586;
                } else if (k1.rotateDirection == RotateDirection.CW && k2Rotation < k1.rotation) {
                    k2Rotation += 6.283185307179586;
                }
                switch (k1.rotateDirection) {
                    case CCW:
                        k2Rotation -= k1.rotateTimes * 6.283185307179586;
                        break;
                    case CW:
                        k2Rotation += k1.rotateTimes * 6.283185307179586;
                        break;
                }
                rotation = MathUtils.lerp(k1.rotation, k2Rotation, t);
                scale.lerp(k1.scale, k2.scale, t);
                translation.lerp(k1.translation, k2.translation, t);
                alpha = MathUtils.lerp(k1.alpha, k2.alpha, t);
                // Alpha is clamped only on this blended path, so a value outside 0..1 can never
                // come from tweening.
                alpha = MathUtils.clampFloat((float) alpha, 0, 1);
            }
        }

        /**
         * Must run after every timeline is in the map; an unknown name leaves subTimeline null and
         * render skips the clip.
         */
        void resolveSubTimeline(Map<String, Timeline> timelinePlayers) {
            subTimeline = timelinePlayers.get(subclip);
        }

        enum RotateDirection {
            CW, CCW, AUTO
        }

    }

    /**
     * One named timeline: its layers, frame timing and prepared bitmap data. Playbacks created
     * from it share its layers, so several clocks can run the same timeline at once.
     */
    public class Timeline {
        private final double frameRate;
        /**
         * Milliseconds per frame, e.g. 30 fps gives about 33.33.
         */
        private double frameDuration;
        public Frame[] layers;
        private int[] bitmapIndices;
        private BitmapSize[] sizes;
        /**
         * A single builder and vector pair reused for every matrix and mask corner, so rendering
         * allocates no per-frame objects.
         */
        private TransformBuilder matrixBuilder = new TransformBuilder();
        private Vec2[] vectors = Vec2.newArray(2);
        private FloatRect bounds = new FloatRect();
        public int lastFrame = 0;

        Timeline(double frameRate) {
            this.frameRate = frameRate;
            this.frameDuration = 1000d / frameRate;
        }

        void unload() {
            layers = null;
        }

        Playback newPlayback(int offset) {
            return new Playback(offset);
        }

        /**
         * Stores the image ids and declared sizes, then precomputes each keyframe transform,
         * recursing into sub-clips with the same arrays. Returns false as soon as a bitmap has no
         * renderer size.
         */
        public boolean prepare(Renderer renderer, int[] imageIds, BitmapSize[] sizes) {
            bitmapIndices = imageIds;
            this.sizes = sizes;
            for (Frame frame : layers) {
                for (Keyframe keyframe : frame.keyframes) {
                    if (frame.masked) {
                        keyframe.computeTransform(0, 0);
                    } else {
                        if (keyframe.getType() == PartType.Subclip && keyframe.subTimeline != null) {
                            keyframe.subTimeline.prepare(renderer, bitmapIndices, sizes);
                        }
                        if (keyframe.subTimeline != null) {
                            keyframe.computeTransform(0, 0);
                        } else if (keyframe.bitmap >= 0) {
                            Size imageSize = renderer.getSize(bitmapIndices[keyframe.bitmap]);
                            if (imageSize == null) {
                                return false;
                            }
                            // A declared size wins over the loaded image size so scaled-down
                            // images still lay out at their authored dimensions.
                            BitmapSize size = sizes[keyframe.bitmap];
                            if (size != null) {
                                keyframe.computeTransform((int) size.width, (int) size.height);
                            } else {
                                keyframe.computeTransform(imageSize.width, imageSize.height);
                            }
                        }
                    }
                }
            }
            return true;
        }

        void setLastFrame(int lastFrame) {
            this.lastFrame = lastFrame;
        }

        double getFrameRate() {
            return frameRate;
        }

        /**
         * Bitmaps are built around the image's centre and scaled by declared over actual size,
         * e.g. declared 200 wide on a 100-wide image gives scaleX 2. Sub-clips and empty keyframes
         * skip the image terms. A parent matrix is prepended last so nested clips inherit it.
         */
        private Matrix23 computeMatrix(Renderer renderer, float alpha, Keyframe keyframe, Matrix23 baseTransform) {
            int bitmap = keyframe.bitmap;
            if (bitmap >= 0) {
                Size imageSize = renderer.getSize(bitmapIndices[bitmap]);
                double scaleX = 1;
                double scaleY = 1;
                BitmapSize size = sizes[bitmap];
                if (size != null) {
                    scaleX = size.width / imageSize.width;
                    scaleY = size.height / imageSize.height;
                }
                matrixBuilder.reset()
                        .scale(-imageSize.width / 2d, -imageSize.height / 2d)
                        .translate(scaleX, scaleY)
                        .translate(keyframe.scale.x, keyframe.scale.y)
                        .rotate(keyframe.rotation)
                        .scale(scaleX * imageSize.width / 2d, scaleY * imageSize.height / 2d)
                        .scale(keyframe.translation.x, keyframe.translation.y)
                        .translate(alpha, alpha);
            } else if (keyframe.subTimeline != null) {
                matrixBuilder.reset()
                        .translate(keyframe.scale.x, keyframe.scale.y)
                        .rotate(keyframe.rotation)
                        .scale(keyframe.translation.x, keyframe.translation.y)
                        .translate(alpha, alpha);
            } else {
                matrixBuilder.reset()
                        .translate(keyframe.scale.x, keyframe.scale.y)
                        .scale(keyframe.translation.x, keyframe.translation.y)
                        .translate(alpha, alpha);
            }
            Matrix23 result = matrixBuilder.getMatrix();
            if (baseTransform != null) {
                result.prepend(baseTransform);
            }
            return result;
        }

        /**
         * A clock over one timeline: it turns elapsed time into a frame position, tracks the
         * active keyframe per layer, queues and fires events, and draws. The root one is driven by
         * update and setRenderer; sub-clip ones are advanced from their parent's render.
         */
        public class Playback {

            /**
             * Per layer: active keyframe index, or one of the negative markers.
             */
            public int[] keyIndices;
            /**
             * Created lazily by the first advance; render relies on advance having run first.
             */
            public LayerState[] layerStates = null;
            private int elapsed;
            private List<Integer> events = new ArrayList<>();
            private Keyframe scratchKeyframe = new Keyframe(null);
            private boolean completeOnEnd = true;
            private int startFrame = 0;
            /**
             * Read from the timeline when the playback is built, so it reflects lastFrame only if
             * that was set beforehand.
             */
            private int endFrame = lastFrame - 1;
            private AnimationListener listener;
            private boolean repeat = true;
            private boolean finished;
            /**
             * Fractional frame number, used by computeEase to place the position between two
             * keyframes.
             */
            public double position;
            private int offset;


            Playback(int offset) {
                this.offset = offset;
            }

            /**
             * Key indices are moved to the range start at once so a render before the next advance
             * already shows that frame. The end is clamped, e.g. playRange(10, 100) on a 60-frame
             * timeline ends at 59.
             */
            public void playRange(int start, int end, boolean loop) {
                updateKeyIndices(start);
                resetOffsets();
                startFrame = start;
                endFrame = Math.min(end, lastFrame - 1);
                repeat = loop;
                finished = false;
            }

            /**
             * Each cached sub-playback gets its offset set to minus its last elapsed value; its
             * next setElapsed(e) therefore yields e plus that old value.
             */
            private void resetOffsets() {
                for (Playback playback : playbackCache.values()) {
                    if (playback != null) {
                        playback.offset = -playback.elapsed;
                    }
                }
            }

            // Finds, per layer, the keyframe active at the given frame
            final void updateKeyIndices(double frame) {
                // Two passes per layer: the first takes the last keyframe whose index is not past
                // the frame, the second rechecks from there and applies the markers. With
                // keyframes at 0, 5, 10, frame 7 gives 1; frame 12 gives
                // SPECIAL_FRAME_AFTER_LAST_KEYFRAME because the final keyframe, 10, is below 12.
                keyIndices = new int[layers.length];
                Arrays.fill(keyIndices, -1);
                for (int i = 0; i < layers.length; i++) {
                    Frame layer = layers[i];
                    if (layer.keyframes.length == 0) {
                        continue;
                    }
                    // At frame 0 a layer is active only if its first keyframe sits exactly on 0;
                    // otherwise it stays at -1 and the check below skips it.
                    if (frame == 0) {
                        if (layer.keyframes[0].index == 0) {
                            keyIndices[i] = 0;
                        }
                    } else {
                        for (int j = 0; j < layer.keyframes.length; j++) {
                            if (layer.keyframes[j].index > frame) {
                                break;
                            }
                            keyIndices[i] = j;
                        }
                    }
                    Keyframe keyframe = null;
                    if (keyIndices[i] != SPECIAL_FRAME_AFTER_LAST_KEYFRAME) {
                        if (keyIndices[i] == SPECIAL_FRAME_BEFORE_FIRST_KEYFRAME) {
                            if (layer.keyframes[0].index > frame) {
                                continue;
                            }
                            keyIndices[i] = 0;
                        }
                        int keyIndex = SPECIAL_FRAME_BEFORE_FIRST_KEYFRAME;
                        for (int j = keyIndices[i]; j < layer.keyframes.length; j++) {
                            keyframe = layer.keyframes[j];
                            if (keyframe.index > frame) {
                                break;
                            }
                            keyIndex = j;
                        }
                        if (keyframe != null && keyframe.index < frame) {
                            keyIndex = SPECIAL_FRAME_AFTER_LAST_KEYFRAME;
                        }
                        keyIndices[i] = keyIndex;
                    }
                }
            }

            /**
             * Event order matters: range-complete is queued by computeFrame before anim-complete,
             * and fireEvents delivers and clears both in that order.
             */
            public void advance(int elapsed) {
                setElapsed(elapsed);
                int frame = computeFrame();
                updateKeyIndices(frame);
                if (frame == lastFrame - 1 && !repeat) {
                    if (completeOnEnd) {
                        addEvent(ANIM_EVENT_ANIM_COMPLETE);
                    }
                }
                fireEvents();
                if (layerStates == null) {
                    layerStates = new LayerState[layers.length];
                    for (int i = 0; i < layerStates.length; i++) {
                        layerStates[i] = new LayerState();
                    }
                }
            }

            void setElapsed(int elapsed) {
                // The offset shifts this playback's clock relative to the caller's, e.g. played
                // time 2500 with offset 2000 gives elapsed 500.
                this.elapsed = elapsed - offset;
            }

            /**
             * First pass computes every layer's interpolated alpha and matrix, so mask layers have
             * their matrices ready before the second pass uses them. A layer's matrix is updated
             * only when its alpha is above 0.
             */
            void render(Renderer renderer, float alpha, float fadeAlpha, Matrix23 matrix, BlendMode blendMode) {
                for (int i = 0; i < layers.length; i++) {
                    Frame layer = layers[i];
                    Keyframe[] keyframes = layer.keyframes;
                    int index = keyIndices[i];
                    if (index < 0) {
                        layerStates[i].keyframe = null;
                        continue;
                    }
                    Keyframe keyframe = keyframes[index];
                    // Empty keyframes on mask layers are kept because the mask's matrix is still
                    // needed for clipping.
                    if (keyframe.getType() == PartType.Empty && !layer.masked) {
                        layerStates[i].keyframe = null;
                        continue;
                    }
                    layerStates[i].keyframe = keyframe;
                    // The pre-increment makes index point at the following keyframe, which is used
                    // only when this one is marked as a tween.
                    Keyframe nextKeyframe = keyframes.length > ++index && keyframe.tween ? keyframes[index] : null;
                    scratchKeyframe.interpolate(keyframe, nextKeyframe, computeEase(keyframe, nextKeyframe), layer.masked);
                    layerStates[i].alpha = scratchKeyframe.alpha;
                    if (scratchKeyframe.alpha > 0) {
                        layerStates[i].matrix.set(computeMatrix(renderer, alpha, scratchKeyframe, matrix));
                    }
                }
                // Draw from the bottom layer up; mask layers are only used to clip others
                for (int i = layers.length - 1; i >= 0; i--) {
                    // layers[0] is drawn last, so it ends up on top.
                    Frame layer = layers[i];
                    if (layer.masked) {
                        continue;
                    }
                    LayerState layerState = layerStates[i];
                    if (layerState.alpha <= 0 || layerState.keyframe == null) {
                        continue;
                    }
                    Keyframe keyframe = layerState.keyframe;
                    BlendMode layerBlendMode = blendMode != null ? blendMode : keyframe.blendMode;
                    // The clip rectangle runs from the mask's origin to its maskSize corner, both
                    // mapped through the mask layer's matrix.
                    if (layer.maskLayer >= 0) {
                        Frame mask = layers[layer.maskLayer];
                        vectors[0].set(0, 0);
                        vectors[1].set(mask.maskSize.width, mask.maskSize.height);
                        layerStates[layer.maskLayer].matrix.transformPoint(vectors[0]);
                        layerStates[layer.maskLayer].matrix.transformPoint(vectors[1]);
                        bounds.set((float) vectors[0].x, (float) vectors[0].y, (float) vectors[1].x, (float) vectors[1].y);
                        int bitmapId = bitmapIndices[keyframe.bitmap];
                        renderer.drawClipped(bitmapId, layerState.matrix, bounds, fadeAlpha * layerState.alpha, layerBlendMode);
                        continue;
                    }
                    switch (keyframe.getType()) {
                        case Bitmap:
                            int bitmapId = bitmapIndices[keyframe.bitmap];
                            renderer.drawTransformed(bitmapId, layerState.matrix, fadeAlpha * layerState.alpha, layerBlendMode);
                            break;
                        case Subclip:
                            if (keyframe.subTimeline == null) {
                                break;
                            }
                            // Sub-clip playbacks are advanced with this playback's elapsed time,
                            // so their offset makes them start at their own frame 0 when first
                            // shown.
                            Playback subPlayback = TimelinePlayer.getPlayback(layer, keyframe.subTimeline, elapsed, playbackCache);
                            subPlayback.advance(elapsed);
                            subPlayback.render(
                                    renderer,
                                    1.f,
                                    fadeAlpha,
                                    layerState.matrix,
                                    layerBlendMode != BlendMode.Add ? null : layerBlendMode
                            );
                            break;
                    }
                }
            }

            /**
             * Repeating ranges wrap back to the start, e.g. start 0, end 29, position 33 gives
             * frame 4. A non-repeating range clamps to endFrame and queues range-complete once,
             * until playRange clears finished.
             */
            protected int computeFrame() {
                position = startFrame + (double) elapsed / frameDuration;
                int frameIndex = (int) position;
                int end = endFrame;
                int range = end - startFrame;
                if (repeat) {
                    if (frameIndex >= end) {
                        position = (position - startFrame) % range + startFrame;
                        frameIndex = (int) position;
                    }
                } else if (position >= end) {
                    if (!finished) {
                        finished = true;
                        addEvent(ANIM_EVENT_RANGE_COMPLETE);
                    }
                    frameIndex = endFrame;
                    position = frameIndex;
                }
                return frameIndex;
            }

            boolean addEvent(int event) {
                return events.add(event);
            }

            /**
             * Events are cleared even when no listener is set, so a late listener never receives
             * old ones.
             */
            void fireEvents() {
                AnimationListener listener = this.listener;
                if (listener != null) {
                    for (int event : events) {
                        if (event == ANIM_EVENT_ANIM_COMPLETE) {
                            listener.onFinished();
                        } else {
                            listener.onStep(event);
                        }
                    }
                }
                events.clear();
            }

            void setListener(AnimationListener listener) {
                this.listener = listener;
            }

            void setCompleteOnEnd(boolean completeOnEnd) {
                this.completeOnEnd = completeOnEnd;
            }

            void setRepeat(boolean repeat) {
                this.repeat = repeat;
            }

            /**
             * Resets the frame and key indices but not the elapsed clock or the finished flag.
             */
            void rewind() {
                position = 0;
                updateKeyIndices(position);
            }

            /**
             * Returns 0 before the keyframe and 1 past the next one. Between them t is linear,
             * e.g. keyframes 10 and 20 at position 15 give 0.5; a nonzero acceleration then blends
             * t toward the eased curve by its percentage, and only otherwise does the named ease
             * apply.
             */
            double computeEase(Keyframe keyframe, Keyframe nextKeyframe) {
                if (nextKeyframe == null) {
                    return 0.0;
                }
                if (position < keyframe.index) {
                    return 0.0;
                }
                if (position > nextKeyframe.index) {
                    return 1.0;
                }
                double t = (position - keyframe.index) / (double) (nextKeyframe.index - keyframe.index);
                if (keyframe.acceleration < 0) {
                    double eased = Easing.ease(t, Easing.EasingType.Out);
                    t = MathUtils.lerp(t, eased, -(keyframe.acceleration / 100.0));
                } else if (keyframe.acceleration > 0) {
                    double eased = Easing.ease(t, Easing.EasingType.In);
                    t = MathUtils.lerp(t, eased, keyframe.acceleration / 100.0);
                } else if (keyframe.ease != null) {
                    t = keyframe.ease.apply(t);
                }
                return t;
            }

            /**
             * Drops the listener and the scratch keyframe; the playback is not meant to render
             * afterwards.
             */
            public void release() {
                listener = null;
                scratchKeyframe = null;
            }
        }
    }

    /**
     * One layer: its keyframes sorted by frame index and, for masking, whether it is a mask and
     * which layer masks it.
     */
    static class Frame {
        Keyframe[] keyframes;
        boolean masked = false;
        int maskLayer = -1;
        unnamed.PixelSize maskSize = null;
    }

    /**
     * Per-layer result of render's first pass, read by its second pass; a null keyframe or alpha
     * of 0 skips the layer.
     */
    static class LayerState {
        Matrix23 matrix = new Matrix23();
        double alpha = 0;
        Keyframe keyframe = null;

        private LayerState() {}
    }

}
