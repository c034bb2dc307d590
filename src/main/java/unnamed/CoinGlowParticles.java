/*
 * Runs a burst of coin particles and the view that drives it. CoinGlowView sizes itself in init,
 * creates the emitter with the active renderer and starts it from launch, either at a point given
 * to setTarget or at the view centre. Each update advances the particles under wind and drag. Each
 * setRenderer call draws them with coin frames that cycle over elapsed time. Particle state is
 * shared between spawn, update and draw through one lock, so a respawn cannot swap the array in
 * the middle of a step or a draw.
 */
package unnamed;

import java.util.Locale;

public class CoinGlowParticles  {
    private int width;
    /**
     * Holds the height passed to spawn, which sets the strength of the wind applied in update.
     */
    private int phase;
    private Particle[] particles;

    /**
     * Guards the particles array: spawn replaces it while update and draw iterate it.
     */
    private final Object lock = new Object();
    private int[] frameIds = new int[8];

    public static class CoinGlowView extends Animation {

        private int width;
        private int height;
        private CoinGlowParticles emitter;

        private final Object lock3 = new Object();
        /**
         * Double.MIN_VALUE marks a target that has not been set; launch falls back to the view
         * centre while either coordinate still holds it.
         */
        private double targetX = Double.MIN_VALUE;
        private double targetY = Double.MIN_VALUE;

        public CoinGlowView() {
            super();
        }

        @Override
        public void init(RendererHolder rendererHolder, int width, int height, int antialiasingQuality) {
            super.init(rendererHolder, width, height, antialiasingQuality);
            WidgetFactory wfactory = MvcBootstrap.getInstance().getAppController().getWidgetFactory();
            // A non-positive size falls back to the widget factory defaults, so a zero-size init
            // still gives usable spread and sprite sizes.
            this.width = width <= 0 ? wfactory.getDefaultWidth() : width;
            this.height = height <= 0 ? wfactory.getDefaultHeight() : height;
            Renderer renderer = getActiveRenderer();
            emitter = new CoinGlowParticles(renderer);
        }

        public void setTarget(double x, double y) {
            targetX = x;
            targetY = y;
        }

        public void launch() {
            if (targetX != Double.MIN_VALUE && targetY != Double.MIN_VALUE) {
                emitAt(targetX, targetY);
            } else {
                // With no target set, a view of 800 by 600 emits at (400, 300).
                emitAt(width / 2.0, height / 2.0);
            }

        }

        /**
         * The two parameters carry the emission point and are passed to spawn as its x and y,
         * while the view's own fields supply the size.
         */
        private void emitAt(double width, double height) {
            emitter.spawn(40, this.width, this.height, width, height);
            setRunning(true);
        }

        @Override
        public void update(int dt) {
            // Update and draw share lock3, so the emitter never draws halfway through a step.
            synchronized (lock3) {
                super.update(dt);
                emitter.update(getElapsed());
            }
        }

        @Override
        public void setRenderer(Renderer renderer) {
            synchronized (lock3) {
                super.setRenderer(renderer);
                emitter.draw(renderer, getElapsed() / 1000.0f);
            }
        }
    }

    public CoinGlowParticles(Renderer renderer) {
        
        for (int i = 0, f = 0; i < 8; i++, f++) {
            frameIds[f] = renderer.getImageIndex(String.format(Locale.US, "animationcollect_coin_frame_%d", i + 1));
        }
    }

    public void spawn(int count, int width, int height, double x, double y) {
        this.width = width;
        this.phase = height;
        synchronized (lock) {
            // Velocity components are random values shifted down by half the spread; a width of
            // 600 gives a spread of 18 and a shift of 9.
            float spread = width * 0.03f;
            particles = new Particle[count];
            for (int i = 0; i < particles.length; i++) {
                Particle particle = new Particle();
                particle.position = new Vec2(x, y);
                float half = spread / 2.0f;
                particle.velocity = new Vec2(RandomUtil.nextFloatScaled(spread) - half, RandomUtil.nextFloatScaled(spread) - half);
                particle.frame = RandomUtil.nextIntBelow(frameIds.length);
                particles[i] = particle;
            }
        }


    }

    public void update(int dt) {
        // Before the first spawn there is nothing to move, so update and draw return at once.
        if (particles == null) {
            return;
        }
        synchronized (lock) {
            Vec2 wind = new Vec2();
            // The wind pulls along positive y with a strength tied to the stored height; a height
            // of 1000 adds 0.2 to each velocity per substep.
            double h = 0.0002 * phase;
            wind.set(0, h);
            // Motion is stepped in fixed 16 ms slices, so a value of 40 runs ceil(2.5) = 3
            // substeps, and each one applies velocity, 0.999 drag and wind.
            int substeps = (int) Math.ceil(dt / 16.0f);
            for (int s = 0; s < substeps; s++) {
                for (int i = 0; i < particles.length; i++) {
                    if (particles[i] == null) {
                        continue;
                    }
                    Particle particle = particles[i];
                    particle.position.add(particle.velocity);
                    particle.velocity.scale(0.999);
                    particle.velocity.add(wind);
                }
            }
        }
    }

    public void draw(Renderer renderer, double time) {
        if (particles == null) {
            return;
        }
        synchronized (lock) {
            // Sprite size follows the width stored at spawn, 5% of it.
            double size = width * 0.05;
            int numFrames = frameIds.length;
            for (int i = 0; i < particles.length; i++) {
                if (particles[i] == null) {
                    continue;
                }
                Particle particle = particles[i];
                int frameOffset = particle.frame;
                // Frames advance ten per second from each particle's random start; frame 3 at 0.45
                // s gives 7.5, which is truncated to frame 7, and the modulo wraps past 8.
                frameOffset = (int) ((frameOffset + (time * 10)) % numFrames);
                renderer.drawImage(frameIds[frameOffset], particle.position.x, particle.position.y, size, size, 1.0);
            }
        }
    }

    static class Particle {
        public Vec2 position = new Vec2();
        public Vec2 velocity = new Vec2();
        public int frame = 0;

        private Particle() {}
    }
}
