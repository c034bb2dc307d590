/*
 * Plays a big-win or mega-win celebration made of rays, a pulsing glow, bouncing "big" and "win"
 * images, a ripple and coin particles. init stores the size and creates the particle system. The
 * first setRenderer call that sees a positive size builds the sprites and tweens, schedules a
 * particle burst and finish(), and marks the animation running. Every later setRenderer call draws
 * a frame, while update advances the tweens and particles. Drawing and updating share state under
 * lock2. setMega must be called before that first setup, because setupSprites reads mega to choose
 * images, timings and particle count.
 */
package unnamed;

public class BigWinAnimation extends Animation {

    /**
     * These are indexes into imageIds and sprites. sprites[RAYS] is never created, because the
     * rays are drawn only through a matrix in drawFrame.
     */
    private static final int BIG = 0;
    private static final int WIN = 1;
    private static final int RAYS = 2;
    private static final int RIPPLE = 3;
    private static final int GLOW = 4;

    private static final int NUM_IMAGES = 5;

    private final TaskScheduler scheduler;
    /**
     * The particle burst and the finish() callback are both scheduled on this queue. stop() calls
     * runAll on it.
     */
    private final CallbackQueue timeline;
    private final SoundPlayer presenter;
    /**
     * Guards tween and particle state between update and drawFrame.
     */
    private final Object lock2 = new Object();
    private int width;
    private int height;

    private int winType;

    /**
     * Shared by the rays and glow matrices. Each use calls reset() first, so the first matrix does
     * not leak into the second.
     */
    private TransformBuilder transform = new TransformBuilder();
    /**
     * Added to the tweener at the end of setupSprites and advanced in update.
     */
    private TweenGroup sequence = new TweenGroup();
    private TweenManager spinner = new TweenManager();

    private int[] imageIds = new int[5];
    private Sprite[] sprites = new Sprite[5];

    private CoinGlowParticles particles;
    /**
     * Defaults to true, but winType starts as BIG_WIN until setMega runs.
     */
    private boolean mega = true;

    public BigWinAnimation(TaskScheduler scheduler, SoundPlayer presenter) {
        this.scheduler = scheduler;
        this.timeline = new CallbackQueue();
        this.presenter = presenter;
        winType = WinType.BIG_WIN;
    }

    /**
     * Plays the win sound on every call. It also changes images, delays and particle count, but
     * only if called before setupSprites.
     */
    public void setMega(boolean mega) {
        this.mega = mega;
        winType = this.mega ? WinType.MEGA_WIN : WinType.BIG_WIN;
        presenter.play( winType );
    }

    @Override
    public void init(RendererHolder rendererHolder, int width, int height, int refTime) {
        super.init(rendererHolder, width, height, refTime);

        this.width = width;
        this.height = height;

        // Needs the renderer held by super.init, so it must follow that call.
        particles = new CoinGlowParticles( getActiveRenderer() );
    }

    private void setupSprites(Renderer renderer) {

        imageIds[BIG] = renderer.getImageIndex( mega ? "animbigwin_mega" : "animbigwin_big" );
        imageIds[WIN] = renderer.getImageIndex( "animbigwin_win" );
        imageIds[RAYS] = renderer.getImageIndex( "animbigwin_rays" );
        imageIds[RIPPLE] = renderer.getImageIndex( "animbigwin_ripple" );
        imageIds[GLOW] = renderer.getImageIndex( "animbigwin_glow" );

        int hh = height / 2;
        int hw = width / 2;

        Size bigSize = renderer.getSize( imageIds[BIG] );
        Size winSize = renderer.getSize( imageIds[WIN] );
        Size rippleSize = renderer.getSize( imageIds[RIPPLE] );

        // BIG starts just above the top edge at y = -height, and WIN starts just below the bottom.
        // Both are centred horizontally: for a width of 1080 and an image 600 wide, x = 540 - 300
        // = 240.
        sprites[BIG] = new Sprite( hw - bigSize.width / 2.0f, -bigSize.height, bigSize.width, bigSize.height );
        sprites[BIG].setAlpha( mega ? 0.3 : 0.5 );
        sprites[WIN] = new Sprite( hw - winSize.width / 2.0f, height, winSize.width, winSize.height );

        sprites[RIPPLE] = new Sprite( hw - rippleSize.width / 2.0f, hh - rippleSize.height / 2.0f, rippleSize.width, rippleSize.height );
        sprites[RIPPLE].setAlpha( 0 );
        sprites[RIPPLE].setScale(1);

        // The glow sprite has no size. Only its scale is read, and it drives the size of the rays
        // and glow in drawFrame.
        sprites[GLOW] = new Sprite( 0, 0, 0, 0 );
        sprites[GLOW].setScale( 0 );
        sprites[GLOW].setAlpha( 0 );

        Tweener timeline = Tweener.create();

        if( mega ) {

            // Places BIG so that its bottom edge sits a tenth of its height below the vertical
            // centre. For hh 960 and a height of 300, y = 960 - 300 + 30 = 690.
            sprites[BIG].setY( hh - bigSize.height + bigSize.height * 0.1 );
            sprites[BIG].setAlpha( 0 );

            // Three staged tweens on BIG, starting after 0, 0.3 and 0.6 s.
            timeline.add( TweenBuilder.to(sprites[BIG], 9, 0.2).target( 0.3 ).ease( BounceEase.OUT ) );
            timeline.add( TweenBuilder.to(sprites[BIG], 9, 0.2).target( 0.6 ).ease( BounceEase.OUT).delay( 0.3) )
                    .add( TweenBuilder.to(sprites[BIG], 9, 0.2).target( 1.2 ).ease( BounceEase.OUT).delay( 0.6) );
        }
        else {
            timeline.add( TweenBuilder.to( sprites[BIG], 2, 0.4).target( hh - bigSize.height ).ease( BounceEase.OUT ) );
            timeline.add( TweenBuilder.to( sprites[BIG], 9, 0.2).target( 0.8 ).ease( BounceEase.OUT).delay( 0.4 ) );
        }

        // In mega mode the WIN, ripple and glow tweens start later (0.6, 0.7, 0.95 and 1.0 instead
        // of 0, 0.1, 0.45 and 0.4). In both modes the final tweens to 0 on BIG, WIN and GLOW share
        // a 3.7 s delay.
        timeline.add( TweenBuilder.to( sprites[WIN], 2, 0.4 ).target( hh ).ease( BounceEase.OUT).delay( mega ? 0.6 : 0 ) )
                .add( TweenBuilder.to( sprites[RIPPLE], 11, 0.55 ).target(3).ease(EaseOut.DEFAULT).delay( mega ? 0.7 : 0.1 ) )
                .add( TweenBuilder.to( sprites[RIPPLE], 7, 0.1 ).target(0).ease( EaseOut.DEFAULT ).delay( mega ? 0.95 : 0.45 ) )
                .add( TweenBuilder.to( sprites[GLOW], 11, 0.35 ).target(1).ease( EaseOut.DEFAULT).delay( mega ? 1.0 : 0.4) )
                .add( TweenBuilder.to( sprites[BIG], 9, 0.3 ).target(0).ease( BackEase.OUT ).delay( 3.7 ) )
                .add( TweenBuilder.to( sprites[WIN], 9, 0.3 ).target(0).ease( BackEase.OUT ).delay( 3.7 ) )
                .add( TweenBuilder.to( sprites[GLOW], 7, 0.3 ).target(0).ease( BackEase.OUT ).delay( 3.7) )
                .add( sequence );

        // Spawns 40 particles in mega mode, or 20 otherwise, after 800 or 500 ms. They appear at
        // BIG's centre as it is when the callback runs, not as it is at scheduling.
        scheduler.schedule( this.timeline, new Runnable() {
            @Override
            public void run() {
                Sprite s = sprites[BIG];
                particles.spawn( mega ? 40 : 20, width, height, s.getX() + s.getWidth() / 2.0, s.getY() + s.getHeight() / 2.0 );
            }
        }, mega ? 800 : 500 );

        // Both branches are 4000, so finish() is scheduled 4000 ms out in either mode.
        scheduler.schedule( this.timeline, new Runnable() { @Override public void run() { finish(); } }, mega ? 4000 : 4000 );

        presenter.setVolume( winType, 1, 0 );
    }

    @Override
    public void update(int elapsed) {
        // Tweens advance by seconds, while particles take getElapsed() instead.
        super.update(elapsed);

        synchronized (lock2) {
            double elapsedSeconds = getElapsedSeconds();
            sequence.update( elapsedSeconds );
            spinner.update( elapsedSeconds );
            particles.update( getElapsed() );
        }

    }

    @Override
    public void setRenderer(Renderer renderer) {

        // Holding getLock() for the whole call keeps the running check, the one-time setup and the
        // draw together. drawFrame then takes lock2, so the lock order is getLock() before lock2.
        synchronized( getLock() ) {

            super.setRenderer( renderer );

            width = renderer.getWidth();
            height = renderer.getHeight();

            // Runs once: after setRunning(true), later calls skip setup. It also waits until the
            // renderer reports a positive size.
            if( !isRunning() && width > 0 && height > 0 ) {
                setupSprites( renderer );
                setRunning( true );
            }

            if( isRunning() && !isFinished() ) {
                // Played time in ms becomes seconds, so 2500 gives 2.5, which is the rays'
                // rotation argument and the phase of the glow pulse.
                drawFrame( renderer, (float)getPlayedTime() / 1000 );
            }

        }

    }

    private void drawFrame( Renderer renderer, double elapsedSeconds ) {

        synchronized( lock2 ) {

            int hh = height / 2;
            int hw = width / 2;

            Size bigSize = renderer.getSize( imageIds[BIG] );
            Size winSize = renderer.getSize( imageIds[WIN] );
            Size rayDim = renderer.getSize( imageIds[RAYS] );
            Size glowDim = renderer.getSize( imageIds[GLOW] );
            Size rippleSize = renderer.getSize( imageIds[RIPPLE] );

            // The glow sprite's scale is tweened to 1 and later to 0. Here it sizes the rays with
            // a factor of 1.2 and the glow with 0.8.
            double glowScale = sprites[GLOW].getScale();

            TransformBuilder raysMat = transform.reset()
                                                .scale(-rayDim.width / 2.0f, -rayDim.height / 2.0f)
                                                .rotate(elapsedSeconds)
                                                .translate(width * (1.2 * glowScale) / rayDim.width, (1.2 * glowScale) * height / rayDim.height)
                                                .scale(hw, hh);

            renderer.drawTransformed( imageIds[RAYS], raysMat.getMatrix(), 1, null );

            TransformBuilder glowMat = transform.reset()
                                                .scale(-glowDim.width / 2.0f, -glowDim.height / 2.0f)
                                                .translate(width * (glowScale * 0.8) / glowDim.width, (glowScale * 0.8) * height / glowDim.height)
                                                .scale( hw, hh );

            // Alpha is 0.75 ± 0.25, so the glow pulses between 0.5 and 1.0 with a period of 2π/5,
            // about 1.26 s.
            renderer.drawTransformed( imageIds[GLOW], glowMat.getMatrix(), 0.75 + Math.sin(5 * elapsedSeconds) * 0.25, null );

            // Draw order puts the rays, the glow and then the particles beneath the BIG, WIN and
            // RIPPLE sprites.
            particles.draw( renderer, elapsedSeconds );

            renderer.drawSprite( imageIds[BIG], sprites[BIG].getX(), sprites[BIG].getY(), bigSize.width, bigSize.height, 0, sprites[BIG].getScale(), sprites[BIG].getScale(), sprites[BIG].getRotation() );
            renderer.drawSprite( imageIds[WIN], sprites[WIN].getX(), sprites[WIN].getY(), winSize.width, winSize.height, 0, sprites[WIN].getScale(), sprites[WIN].getScale(), sprites[WIN].getRotation() );
            renderer.drawSprite( imageIds[RIPPLE], sprites[RIPPLE].getX(), sprites[RIPPLE].getY(), rippleSize.width, rippleSize.height, 0, sprites[RIPPLE].getScale(), sprites[RIPPLE].getScale(), sprites[RIPPLE].getRotation() );

        }

    }

    @Override
    public void stop() {
        // runAll is called on the queue that holds the scheduled burst and finish() before
        // super.stop().
        timeline.runAll();
        super.stop();
    }


    public static class WinType {
        /**
         * Assigned at class load from IdGenerator rather than as literals, so these are not
         * compile-time constants and cannot be used as switch case labels.
         */
        public static final int BIG_WIN = IdGenerator.nextId();
        public static final int MEGA_WIN = IdGenerator.nextId();
    }
}
