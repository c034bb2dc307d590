/*
 * Plays a time-bonus effect where coin sprites rise from below the screen, swing through two
 * random waypoints and fly to a target point, which then glows. init records the size, looks up
 * the images and builds one movement tween and one scale tween plus spark entries per sprite, each
 * sprite starting 0.1 s after the last. update drives the tweens from elapsed seconds, and
 * setRenderer draws the sprites and the fading glow while the animation runs. When a sprite's
 * tween reports event 8 it is hidden and the glow is relit. The last sprite clears the sprites,
 * sends the completion id and finishes the animation.
 */
package unnamed;

import java.util.Locale;

public class TimeBonusCoinAnim extends Animation {

    /**
     * Sent through notifyFrame once the last sprite arrives; earlier arrivals send their own index
     * from 0 to 28.
     */
    public static final int TIME_BONUS_ANIM_COMPLETE = IdGenerator.nextId();

    public static final int NUM_SPRITES = 30;
    public static final int NUM_ANIM_FRAMES = 8;
    private int[] frameIds;
    private Sprite[] particles;

    private int width;
    private int height;
    /**
     * Set to 1 on each arrival and decayed on each draw, so the target glow flares once per coin.
     */
    private double glowAlpha = 0;

    private SoundPlayer animator;
    private TweenGroup tweens = new TweenGroup();

    private TweenManager sparkEmitter = new TweenManager();
    private double centerX;
    private double centerY;

    public static class AnimIds {
        public static int id = IdGenerator.nextId();
    }


    public TimeBonusCoinAnim(GameContext gameContext) {
        super();
        // The sound for AnimIds.id starts as soon as the object is built, before init;
        // spawnParticles later sets its volume.
        animator = gameContext.getPlatformBridge();
        animator.play(AnimIds.id);

    }

    @Override
    public void init(RendererHolder rendererHolder, int width, int height, int antialiasingQuality) {
        super.init(rendererHolder, width, height, antialiasingQuality);
        LogFacade.info(" ** anim init started **");
        Renderer renderer = getActiveRenderer();
        // Width and height must be stored before loadSprites, because spawnParticles reads them to
        // place sprites and waypoints.
        this.width = width;
        this.height = height;
        loadSprites(renderer);
        setRunning(true);
        LogFacade.info(" ** anim init done **");
    }

    private int glowSpriteId;
    private int starSpriteId;
    private int targetGlowSpriteId;

    private void loadSprites(Renderer renderer) {

        frameIds = new int[NUM_ANIM_FRAMES];
        glowSpriteId = renderer.getImageIndex("lobby_time_bonus_coin_anim_glow");
        starSpriteId = renderer.getImageIndex("lobby_time_bonus_coin_anim_star");
        targetGlowSpriteId = renderer.getImageIndex("lobby_time_bonus_coin_anim_target_glow");
        
        for (int i = 0; i < NUM_ANIM_FRAMES; i++) {
            frameIds[i] = renderer.getImageIndex(String.format(Locale.US, "animationcollect_coin_frame_%d", i + 1));
        }

        spawnParticles();
    }

    @Override
    public void update(int dt) {
        super.update(dt);
        tweens.update(this.getElapsedSeconds());
        sparkEmitter.update(this.getElapsedSeconds());
    }

    @Override
    public void setRenderer(Renderer renderer) {
        synchronized (getLock()) {
            super.setRenderer(renderer);
            // Nothing is drawn before init starts the animation or after the last coin calls
            // finish.
            if (!isRunning() || isFinished()) {
                return;
            }
            // Size is refreshed from the renderer on every draw, but the tweens keep the positions
            // computed at spawn.
            width = renderer.getWidth();
            height = renderer.getHeight();
            drawParticles(renderer);
        }
    }

    private void drawParticles(Renderer renderer) {
        if (particles != null) {
            for (int i = 0; i < particles.length; i++) {
                Sprite particle = particles[i];
                // The float frame is truncated before the modulo, so a frame of 9.7 shows frame
                // index 1.
                int animFrameIdx = (int) particle.getFrame() % NUM_ANIM_FRAMES;
                int frameId = frameIds[animFrameIdx];
                double scale = particle.getScale();
                // Sprites show their normal alpha as stars only in the last tenth of their
                // progress, are glow sprites drawn at alpha 0 between 0.8 and 0.9, and are coin
                // frames drawn at alpha 0 before that.
                if (particle.getProgress() > 0.9) {
                    renderer.drawSprite(starSpriteId,
                            particle.getX(),
                            particle.getY(),
                            particle.getWidth(),
                            particle.getHeight(),
                            particle.getAlpha(),
                            scale * 0.8,
                            scale * 0.8,
                            particle.getRotation()
                    );

                } else if (particle.getProgress() > 0.8) {

                    renderer.drawSprite(glowSpriteId,
                            particle.getX(),
                            particle.getY(),
                            particle.getWidth(),
                            particle.getHeight(),
                            0,
                            scale * 1.5,
                            scale * 1.5,
                            particle.getRotation()
                    );
                } else {
                    renderer.drawSprite(frameId,
                            particle.getX(),
                            particle.getY(),
                            particle.getWidth(),
                            particle.getHeight(),
                            0,
                            scale * 1.3,
                            scale * 1.3,
                            particle.getRotation()
                    );
                }
            }
        }
        if (glowAlpha > 0.01 && bounds != null) {
            renderer.drawImage(targetGlowSpriteId, bounds.left, bounds.top, bounds.width(), bounds.height(), glowAlpha * 0.8);
            // Decay is per draw call rather than per second; starting from 1, the glow stays above
            // 0.01 for about 90 draws.
            glowAlpha *= 0.95;
        }
    }

    private LayoutMetrics bounds;

    private void spawnParticles() {
        double spritesize = width * 0.10;
        particles = new Sprite[NUM_SPRITES];
        // Without an earlier setBounds call, the glow target falls back to a 10 by 10 box in the
        // top-right corner, and centerX and centerY stay at 0.
        if (bounds == null) {
            bounds = new LayoutMetrics(width - 10, 0, width, 10);
        }
        int maxX = width;
        int maxY = height;
        for (int i = 0; i < NUM_SPRITES; i++) {

            // Sprites start at a random x across the width and just below the bottom edge, at 105%
            // of the height.
            double x = width * RandomUtil.nextFloatScaled(1);
            double size = spritesize * (0.8 + RandomUtil.nextFloatScaled(0.2f));
            Sprite sprite = new Sprite(x,
                    height * 1.05,
                    size,
                    size
            );
            sprite.setFrame(RandomUtil.nextFloat());
            particles[i] = sprite;
            // Staggered starts mean sprite 29 begins at 2.9 s, and its arrival ends the whole
            // animation.
            double delay = i * 0.1;
            int index = i;
            TweenBuilder
                    .create(sprite, 6, 1.3)
                    .moveTo(maxX * 0.7 + RandomUtil.nextFloatScaled(maxX * 0.1f),
                            maxY * 0.5 + RandomUtil.nextFloatScaled(maxY * 0.1f))
                    .moveTo(maxX * 0.2 + RandomUtil.nextFloatScaled(maxX * 0.05f),
                            maxY * 0.3 + RandomUtil.nextFloatScaled(maxY * 0.05f))
                    .setPosition(centerX, centerY)
                    .setEase(EaseOut.INSTANCE)
                    .setAlpha(255)

                    .delay(delay)
                    .setCallback(new TweenCallback() {
                        @Override
                        public void onEvent(int eventType, BaseTween baseTween) {
                            if (eventType == 8) {
                                sprite.setAlpha(0);
                                glowAlpha = 1;
                                // Completion hangs on the last index alone, so it relies on that
                                // sprite arriving last, which the increasing delay and equal 1.3 s
                                // duration give.
                                if (index == NUM_SPRITES - 1) {
                                    LogFacade.info("anim complete");
                                    particles = null;
                                    notifyFrame(TIME_BONUS_ANIM_COMPLETE);
                                    finish();
                                } else {
                                    notifyFrame(index);
                                }
                            }
                        }
                    })
                    .addTo(tweens);
            sprite.setScaleX(1);
            sprite.setScaleY(1);
            TweenBuilder.create(sprite, 11, 1.3)
                    .setScale(0.5)
                    .setEase(EaseOut.INSTANCE)
                    .delay(delay)
                    .addTo(tweens);
            sprite.setAlpha(1);
            sparkEmitter.add(
                    16,
                    sprite,
                    delay,
                    1.3 + delay,
                    0,
                    24
            );
            sparkEmitter.add(
                    2,
                    sprite,
                    0,
                    1.3 + delay,
                    0,
                    31.41592653589793
            );
        }
        animator.setVolume(AnimIds.id, 1, 0f);


    }

    public void setBounds(LayoutMetrics bounds) {
        // The fly-to point is the top-left corner of the given bounds, and it only affects tweens
        // built after this call.
        this.centerX = bounds.left;
        this.centerY = bounds.top;
        int heightDelta = bounds.bottom - bounds.top;
        // Only the upper 70% of the height is kept for the glow; top 100 and bottom 300 give a
        // glow bottom of 240.
        this.bounds = new LayoutMetrics(bounds.left, bounds.top, bounds.right, bounds.top + (int) (heightDelta * 0.7));
    }
}
