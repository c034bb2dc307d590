/*
 * Animates a ten-segment prize wheel: the rim, wheel, button, stopper and rays drop into place,
 * the wheel spins to a random stop, coins burst from the centre, and the pieces drop away again.
 * Two tween groups drive this. spriteBatch runs the entry, exit and highlight effects, and
 * tweenManager runs the button pulse and the spin. update advances both and steps the stopper and
 * the coins, while setRenderer draws everything under the base lock. Delayed steps go through
 * timer with taskGroup and raise the EVENT_ codes through notifyFrame, and init must run before
 * spin or any drawing.
 */
package unnamed;

import java.util.Locale;

public class WheelScreen extends Animation {
	/**
	 * These are indexes into resourceIds, spriteRects and segmentImages; with RIM 4 and STOPPER 5,
	 * all six slots from 0 to 5 are used.
	 */
	private static final int RIM = 4;
	private static final int STOPPER = 5;
	private static final int WHEEL = 0;
	private static final int BUTTON = 1;

	private static final int NUM_IMAGES = 6;
	private static final int NUM_SPRITES = 6;

	private int height;

	private int width;
	private static final int RAYS = 2;
	private static final int RIPPLE = 3;

	private Segment[] segments;

	private int[] coinFrames;
	private Size[] segmentImages;

	private float scale;
	private int[] numberImages;
	/**
	 * WheelNumberRenderer caches exactly this many number images, using the same count.
	 */
	public static final int NUMBER_OF_SEGMENTS = 10;
	private final TweenGroup tweenManager = new TweenGroup();

	private final int[] resourceIds = new int[NUM_IMAGES];
	private final Sprite[] spriteRects = new Sprite[NUM_SPRITES];

	private final TaskScheduler timer;
	/**
	 * A coin particle whose position moves by velocity on each 16-unit step. Its phase offsets the
	 * animation frame but stays 0 as created here.
	 */
	static class Segment {
		public Vec2 position = new Vec2();
		public Vec2 velocity = new Vec2();
		public int phase = 0;

		private Segment() {
		}
	}
	
	private int maxNumberWidth;
	/**
	 * Stopper rotation, set from the pointer window in updatePointer and decayed by 0.6 outside
	 * that window.
	 */
	private double pointerSwing;
	/**
	 * True while the wheel angle is outside the click window, so the click sound fires once on
	 * each entry into it.
	 */
	boolean clickPlayed = true;
	private final CallbackQueue taskGroup;
	private int spinTurns;
	public static class Sound {
		public static final int CLICK = IdGenerator.nextId();
		public static final int SPINNING = IdGenerator.nextId();
		public static final int COLLECT = IdGenerator.nextId();
		public static final int DOWN = IdGenerator.nextId();
		public static final int UP = IdGenerator.nextId();
	}
	
	public static final int EVENT_WHEEL_STOPPED = IdGenerator.nextId();
	public static final int EVENT_IN_TRANSITION_COMPLETE = IdGenerator.nextId();
	public static final int EVENT_OUT_TRANSITION_COMPLETE = IdGenerator.nextId();
	private SoundPlayer soundPlayer;
	/**
	 * Played time at which the exit began; the -1 set in init means the coins do not fade.
	 */
	private int animStartTime;
	public static final float OUT_TRANSITION_DURATION_IN_SECONDS = 1.0f;
	private float wheelOffset;
	private float bounceOffset;
	private final TweenManager spriteBatch = new TweenManager();
	private final Sprite[] numberRects = new Sprite[NUMBER_OF_SEGMENTS];
	private Tweener spinTween;
	TransformBuilder transform = new TransformBuilder();

	public WheelScreen(TaskScheduler timer, SoundPlayer soundPlayer) {
		this.timer = timer;
		this.soundPlayer = soundPlayer;
		taskGroup = new CallbackQueue();
	}
	
	@Override
	public void init(RendererHolder holder, int width, int height, int layer) {
		super.init(holder, width, height, layer);
		Renderer renderer = getActiveRenderer();
		this.width = width;
		this.height = height; 
		wheelOffset = 0;
		// With wheelOffset at 0, bounceOffset is 0 too, so every draw centres on height / 2.
		bounceOffset = height * wheelOffset;
		initSprites(renderer);
		setRunning(true);
		animStartTime = -1;
	}

	public void setSpinTurns(int t) {
		this.spinTurns = t;
	}
	
	/**
	 * The frame files are numbered 1 to 8 and are stored at indices 0 to 7.
	 */
	private void loadCoinFrames(Renderer renderer) {
		coinFrames = new int[8];
		for (int i = 0, j = 0; i < 8; i++, j++) {
			coinFrames[j] = renderer.getImageIndex(String.format(Locale.US,
					"animationcollect_coin_frame_%d", i + 1));
		}
	}

	private void loadNumberImages(Renderer renderer) {
		numberImages = new int[NUMBER_OF_SEGMENTS];
		// Starting at -1 lets any real width replace it. drawNumbers divides by the result, so at
		// least one image needs a positive width.
		maxNumberWidth = -1;
		for (int i = 0; i < NUMBER_OF_SEGMENTS; i++) {
			int ix = renderer.getImageIndex(String.format(Locale.US,
					"wof_number_%d", i));
			numberImages[i] = ix;
			int width = renderer.getSize(ix).width;
			if (width > maxNumberWidth) {
				maxNumberWidth = width;
			}
		}
		// numbers
		for (int i = 0; i < NUMBER_OF_SEGMENTS; i++) {
			numberRects[i] = new Sprite(0, 0, 0, 0);
			numberRects[i].setScaleY(-maxNumberWidth * 0.2);
			numberRects[i].setHeight(0);
			// Each number's tweens start 0.02 after the previous one, so index 9 starts at 0.68.
			// The numbers therefore appear one after another once the 0-to-0.5 entry tweens of the
			// wheel parts are done.
			double start = 0.5 + i * 0.02;
			spriteBatch.add(16, numberRects[i], start, start + 0.6,
					-maxNumberWidth * 0.2, 0, null, ElasticEase.INSTANCE);
			spriteBatch.add(1, numberRects[i], start, start + 0.3, 0, 1);
		}
	}

	/**
	 * Centres an image at the fractions x, y of the screen and sizes it by scale, so scale must
	 * already be set.
	 */
	private Sprite makeSpriteRect(int img, float x, float y) {
		int cx = (int) (this.width * x);
		int cy = (int) (this.height * y);
		int w = segmentImages[img].width;
		int h = segmentImages[img].height;
		return new Sprite(cx - w * scale / 2f, cy - h * scale / 2f, w
				* scale, h * scale);
	}
	

	private void initSprites(Renderer renderer) {
		resourceIds[4] = renderer.getImageIndex("wof_rim_state1");
		resourceIds[0] = renderer.getImageIndex("wof_wheel");
		resourceIds[1] = renderer.getImageIndex("wof_button");
		resourceIds[5] = renderer.getImageIndex("wof_stopper");
		resourceIds[2] = renderer.getImageIndex("wof_rays");
		resourceIds[3] = renderer.getImageIndex("wof_ripple_ring");

		soundPlayer.play(Sound.CLICK);
		soundPlayer.play(Sound.SPINNING);
		soundPlayer.play(Sound.DOWN);
		soundPlayer.play(Sound.UP);

		// sprites
		loadNumberImages(renderer);
		loadCoinFrames(renderer);

		int cx = this.width / 2;

		Size rim = renderer.getSize(resourceIds[RIM]);
		// Scales every piece so the rim fills 80% of the screen height; for example, height 1000
		// and rim 500 give 1.6. It must be set before the makeSpriteRect calls below.
		this.scale = (this.height * 0.80f) / (float) rim.height;

		segmentImages = new Size[NUM_IMAGES];

		for (int i = 0; i < NUM_IMAGES; i++) {
			Size si = renderer.getSize(resourceIds[i]);
			segmentImages[i] = si;
		}

		spriteRects[RIM] = makeSpriteRect(RIM, 0.5f, 0.5f + wheelOffset);
		spriteRects[WHEEL] = makeSpriteRect(WHEEL, 0.5f, 0.5f + wheelOffset);
		spriteRects[BUTTON] = makeSpriteRect(BUTTON, 0.5f, 0.5f + wheelOffset);
		spriteRects[RIPPLE] = new Sprite(0, 0, 0, 0);
		spriteRects[RAYS] = new Sprite(0, 0, 0, 0);
		spriteRects[RAYS].setOffsetY(1);
		{
			// The stopper is centred horizontally, and its centre sits 4% of the wheel height
			// above the wheel's top edge.
			double sy = spriteRects[WHEEL].getY()
					- spriteRects[WHEEL].getHeight() * 0.04;
			Size si = segmentImages[STOPPER];
			float sw = si.width * scale;
			float sh = si.height * scale;
			spriteRects[STOPPER] = new Sprite(cx - sw / 2, sy - sh / 2f,
					sw, sh);
		}

		// Each piece starts at the screen height in the value that tween 16 drives, and is tweened
		// to 0 over the first 0.5 with an overshooting back ease.
		spriteRects[RIM].setScaleY(this.height);
		spriteBatch.add(16, spriteRects[RIM], 0, 0.5, this.height, 0, null,
				BackEase.EASE_OUT);
		spriteRects[WHEEL].setScaleY(this.height);
		spriteBatch.add(16, spriteRects[WHEEL], 0, 0.5, this.height, 0,
				null, BackEase.EASE_OUT);
		spriteRects[BUTTON].setScaleY(this.height);
		spriteBatch.add(16, spriteRects[BUTTON], 0, 0.5, this.height, 0,
				null, BackEase.EASE_OUT);
		spriteRects[STOPPER].setScaleY(this.height);
		spriteBatch.add(16, spriteRects[STOPPER], 0, 0.5, this.height, 0,
				null, BackEase.EASE_OUT);
		spriteRects[RAYS].setScaleY(this.height);
		spriteBatch.add(16, spriteRects[RAYS], 0, 0.5, this.height, 0, null,
				BackEase.EASE_OUT);

		spriteBatch
				.add(32, spriteRects[RAYS], 0, 3, 0.5, 1, null, BackEase.EASE_OUT);

		soundPlayer.setVolume(Sound.UP, 1, 0);
		// After 900 ms, just past the 0.5 entry tweens, the entry event fires and the button
		// starts pulsing.
		timer.schedule(taskGroup, new Runnable() {

			@Override
			public void run() {
				notifyFrame(EVENT_IN_TRANSITION_COMPLETE);
				startPulse();
			}
		}, 900);
	}

	/**
	 * Grows the button to 1.2 on two tweened values, then returns it to 1.0 after a 0.5 delay,
	 * repeating with count -1. The handle is kept so that spin and finishSpin can kill it.
	 */
	private void startPulse() {
		spinTween = Tweener.create()
				.append(Tween.to(spriteRects[BUTTON], 9, 0.5)
						.target(1.2).ease(EaseOut.INSTANCE))
				.append(Tween.to(spriteRects[BUTTON], 10, 0.5)
						.target(1.2).ease(EaseOut.INSTANCE))
						.append(Tween.to(spriteRects[BUTTON], 9, 0.5)
								.target(1.0).ease(EaseOut.INSTANCE).delay(0.5))
						.append(Tween.to(spriteRects[BUTTON], 10, 0.5)
								.target(1.0).ease(EaseOut.INSTANCE).delay(0.5))
						.setRepeat(-1, 0).addTo(tweenManager);
	}

	private void cancelSpinTween() {
		if (spinTween != null) {
			spinTween.kill();
			spinTween = null;
		}
	}

	public void spin() {
		float r = RandomUtil.nextFloat();
		// For r in 0 to 1, r*0.6 - 0.2 spans -0.2 to 0.4 of one segment (PI / 5), a random offset
		// from the chosen stop.
		double angle = (float) ((r * 0.6 - 0.2) * (Math.PI / 5));
		// b rewinds by 3 + spinTurns segments. For example, spinTurns 2 gives -PI, so the target
		// is 10 PI - PI + angle: five full turns less five segments.
		double b = (float) ((-3 - spinTurns) * (Math.PI / 5));
		cancelSpinTween();
		
		// The wheel angle tweens to the target over 7.086 with a quad ease; the callback reacts
		// only to event type 8, and then calls onSpinFinished.
		Tween.to(spriteRects[WHEEL], 8, 7.086)
				.target(5 * (Math.PI * 2) + angle + b).ease(
						QuadEase.INSTANCE).setCallbackTypes(255)
						.setCallback(new TweenCallback() {
							
							@Override
							public void onEvent(int type, BaseTween source) {
								if (type == 8) {
									onSpinFinished();
								}
							}
						}).addTo(tweenManager);
		soundPlayer.setVolume(Sound.SPINNING, 0.6, 0);
	}

	/**
	 * Pulses the rays from 1 to 1.3 and expands the ripple from 0 to 1.5. It also spawns the coins
	 * at the centre and raises EVENT_WHEEL_STOPPED after 1000 ms.
	 */
	protected void onSpinFinished() {
		spriteBatch.add(32, spriteRects[RAYS], 0, 0.8, 1, 1.3, null,
				BackEase.EASE_OUT);

		spriteBatch.add(4, spriteRects[RIPPLE], 0, 0.4, 0, 1.5, null,
				EaseOut.INSTANCE);

		initSegments();

		timer.schedule(taskGroup, new Runnable() {

			@Override
			public void run() {
				notifyFrame(EVENT_WHEEL_STOPPED);
			}

		}, 1000l);
	}

	/**
	 * Raises EVENT_WHEEL_STOPPED at once and stops the button pulse.
	 */
	public void finishSpin() {
		notifyFrame(EVENT_WHEEL_STOPPED);
		cancelSpinTween();
	}
	
	public void startOutTransition() {
		// Setting animStartTime makes drawCoins fade the coins to alpha 0 over
		// OUT_TRANSITION_DURATION_IN_SECONDS, the same length 1 as the exit tweens below.
		animStartTime = getPlayedTime();
		spriteBatch
				.add(16, spriteRects[RIM], 0, 1, 0, height, null, BackEase.EASE_IN);

		spriteBatch.add(16, spriteRects[WHEEL], 0, 1, 0, height, null,
				BackEase.EASE_IN);

		spriteBatch.add(16, spriteRects[RAYS], 0, 1, 0, height, null,
				BackEase.EASE_IN);

		spriteBatch.add(16, spriteRects[BUTTON], 0, 1, 0, height, null,
				BackEase.EASE_IN);

		// Only the stopper's tween carries a completion action; it calls finish 100 ms after the
		// exit ends.
		spriteBatch.add(16, spriteRects[STOPPER], 0, 1, 0, height,
				new Runnable() {

					@Override
					public void run() {
						timer.schedule(taskGroup, new Runnable() {

							@Override
							public void run() {
								finish();
								System.err.println("ANIMATION COMPLETE");
							}
						}, 100l);
					}
				}, BackEase.EASE_IN);

		soundPlayer.setVolume(Sound.DOWN, 1, 0);
	}
	
	
	/**
	 * All coins start at the screen centre with fresh random velocities. segments stays null until
	 * the first spin ends, which keeps updateSegments and drawCoins idle until then.
	 */
	private void initSegments() {
		this.segments = new Segment[NUMBER_OF_SEGMENTS];
		TempVectorPool.obtain().set(width / 2f, height / 2f);

		for (int i = 0; i < this.segments.length; i++) {
			Segment s = new Segment();
			s.position = new Vec2();
			s.velocity = new Vec2();
			resetSegment(s);
			this.segments[i] = s;
		}
		TempVectorPool.release();
	}

	private void resetSegment(Segment s) {
		// rad is 2% of the width; subtracting rad / 2 from each scaled random value lets a
		// velocity component be negative as well as positive.
		float rad = width * 0.02f;
		s.position.set(this.width / 2f, this.height / 2f);
		s.velocity.set(RandomUtil.nextFloatScaled(rad) - rad / 2,
				RandomUtil.nextFloatScaled(rad) - rad / 2);
	}

	@Override
	public void update(int elapsed) {
		super.update(elapsed);
		if (!isRunning() || isFinished()) {
			return;
		}
		double t = getElapsedSeconds();
		tweenManager.update(t);
		spriteBatch.update(t);

		updatePointer();
		updateSegments();
	}
	
	private void updateSegments() {
		if (this.segments == null) {
			return;
		}
		// Coins move in fixed steps, one per started 16 of getElapsed(); for example, 40 gives 3
		// steps, so coin speed does not depend on frame length.
		int steps = (int) Math.ceil(getElapsed() / 16f);

		for (int j = 0; j < steps; j++) {
			for (int i = 0; i < this.segments.length; i++) {
				if (this.segments[i] == null) {
					continue;
				}
				Segment segment = this.segments[i];
				segment.position.add(segment.velocity);

				// A coin that leaves the screen is re-spawned at the centre, so the burst keeps
				// going for as long as segments exists.
				if (segment.position.x < 0 || segment.position.x > this.width
						|| segment.position.y < 0
						|| segment.position.y > this.height) {
					resetSegment(segment);
				}
			}
		}
	}

	private void updatePointer() {
		double a = spriteRects[WHEEL].getAngle();
		// div is one segment, 2 PI / 10 ≈ 0.628. The loop reduces a positive angle into (0, div],
		// so 1.5 becomes about 0.243, while negative angles stay as they are.
		double div = Math.PI * 2 / 10.0f;
		while (a > div) {
			a -= div;
		}
		// Inside 0.24 to 0.46 the stopper tilts in proportion, from 0 to -1; for example, 0.35
		// gives -0.5. Outside that range it eases back by a factor of 0.6 per update.
		if (a < 0.24 || a > 0.46) {
			pointerSwing *= 0.6;
			clickPlayed = true;
		} else {
			pointerSwing = -((a - 0.24) / (0.46 - 0.24));
			if (clickPlayed) {
				soundPlayer.setVolume(Sound.CLICK, 1, 0);
				clickPlayed = false;
			}
		}
		spriteRects[STOPPER].setRotation(pointerSwing);
	}
	
	@Override
	public void setRenderer(Renderer renderer) {
		synchronized (getLock()) {
			super.setRenderer(renderer);
			if (!isRunning() || isFinished()) {
				return;
			}
			// Played time in ms becomes seconds for the ray rotation and the coin animation.
			double seconds = getPlayedTime() / 1000f;
			this.width = renderer.getWidth();
			this.height = renderer.getHeight();
			// The draw order sets the layering: ripple, rays and coins go beneath the wheel parts
			// and numbers that drawNumbers draws.
			drawRipple(renderer);
			drawRays(renderer, seconds);
			drawCoins(renderer, seconds);
			drawNumbers(renderer);
		}
	}
	
	private void drawRipple(Renderer renderer) {
		double sc = spriteRects[RIPPLE].getWidth();
		if (sc == 0) {
			return;
		}
		// The ripple's width value is a fraction of the screen width, so the tween's end value of
		// 1.5 makes it one and a half screens wide.
		sc *= width;
		int cx = width / 2;
		int cy = height / 2;
		int x = (int) (cx - sc / 2);
		int y = (int) (cy + bounceOffset) - (int) (sc / 2 + bounceOffset);
		renderer.drawImage(resourceIds[RIPPLE], x, y, sc, sc, 0.3);
	}
	
	private void drawRays(Renderer renderer, double seconds) {
		int pivotX = width / 2;
		double pivotY = height / 2f + bounceOffset;
		// Rays are 1.2 times the screen height times their scale, and they turn at 0.25 per
		// second.
		int sc = (int) (height * 1.2 * spriteRects[RAYS].getScale());
		int offset = sc / 2;
		int radius = sc / 2;

		int x = pivotX - offset;
		int y = (int) (pivotY + spriteRects[RAYS].getOffsetY())
				- (int) (radius + bounceOffset);
		renderer.drawSprite(resourceIds[RAYS], x, y, sc, sc, seconds * 0.25 * 1,
				1, 1, 1);
	}
	
	private void drawCoins(Renderer renderer, double seconds) {
		double alpha = 1.0;
		// animStartTime is positive only after startOutTransition. For example, 250 ms later alpha
		// is 0.75, and it reaches 0 after one second.
		if (animStartTime > 0) {
			int elapsed = getPlayedTime();
			float diff = (elapsed - animStartTime) / 1000f;
			alpha = 1 - diff / OUT_TRANSITION_DURATION_IN_SECONDS;
			System.out.println("elapsed time=" + elapsed + ", start = " + animStartTime + "; diff=" + diff + "; alpha=" + alpha);
		}
		if (segments == null) {
			// no coins
			return;
		}
		double sc = width * 0.05;
		int len = coinFrames.length;
		for (int i = 0; i < segments.length; i++) {
			if (segments[i] == null) {
				continue;
			}
			Segment segment = segments[i];
			// animate 10 times per second
			int phase = (int) (((segment.phase + (seconds * 10)) % len));
			int img = coinFrames[phase];
			renderer.drawSprite(img, segment.position.x, segment.position.y, sc, sc, seconds * 2, 1,
					1, alpha);
		}
	}
	
	
	private void drawNumbers(Renderer renderer) {
		int baseY = (int) (height / 2 + bounceOffset);
		int cx = width / 2;
		int id;
		Size size;
		// The wheel parts are drawn first, so the numbers land on top of the wheel.
		id = RIM;
		drawSprite(renderer, id, -1);
		id = WHEEL;
		drawSprite(renderer, id, -1);
		id = BUTTON;
		drawSprite(renderer, id, -1);
		id = STOPPER;
		drawSprite(renderer, id, -1);

		int numWidth = (int) (scale * segmentImages[WHEEL].width);
		// textScale makes the widest number a quarter of the wheel width. x then right-aligns each
		// number at 90% of the wheel radius, and the number is moved further by its tweened
		// offset.
		float textScale = numWidth / 4f / maxNumberWidth;

		for (int i = 0; i < numberImages.length; i++) {
			size = renderer.getSize(numberImages[i]);
			int h = size.height;
			int x = (int) (numWidth / 2 * 0.90 - renderer.getSize(
					numberImages[i]).width * textScale);
			double a = numberRects[i].getOffsetY();
			// Each number turns with the wheel by i segments plus half a segment (PI / 10), so it
			// sits in the middle of segment i.
			TransformBuilder builder = transform
					.reset()
					.translate(textScale, textScale)
					.scale((int) (x + a) + cx, baseY - h * textScale / 2f)
					.scale(-cx, -baseY)
					.rotate(
							spriteRects[WHEEL].getAngle() + (float) i
									* (float) (Math.PI / 5) + (float) (Math.PI / 5 / 2))
					.scale(cx, baseY).scale(0, spriteRects[WHEEL].getOffsetY());

			Matrix23 matrix = builder.getMatrix();
			renderer.drawTransformed(numberImages[i], matrix,
					numberRects[i].getRotation(),null);
		}
	}
	
	/**
	 * img -1 reuses i as the resourceIds index, so the sprite and its image share a slot.
	 */
	private void drawSprite(Renderer renderer, int i, int img) {
		if (img == -1) {
			img = i;
		}
		Sprite rect;

		rect = spriteRects[i];
		int id = resourceIds[img];

		double x = rect.getX();
		double y = rect.getY();

		renderer.drawSprite(id, x, y + rect.getOffsetY(), rect.getWidth(),
				rect.getHeight(), rect.getAngle(), rect.getScaleX(),
				rect.getScaleY(), rect.getRotation());
	}
	
	@Override
	public void stop() {
		// taskGroup holds every callback scheduled through timer here, and runAll is called on it
		// before the base class stops.
		taskGroup.runAll();
		super.stop();
	}
}
