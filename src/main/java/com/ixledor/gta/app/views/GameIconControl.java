/*
 * Draws a whole game tile on one canvas: frame, icons, labels, badges, a favourite checkbox, a
 * download progress ring and frame animations, with each sub-control addressed by an integer id
 * instead of being a child view. Setters keyed by id fill sparse maps of frames, images, texts,
 * visibilities, styles, tweens, rings, checkboxes and animation slots, and most of them end with
 * postInvalidate. onDraw then reads those maps under lock in a fixed back-to-front order.
 * Drawables are loaded on ExecutorHolder.threadPool and stored under lock from the task's success
 * handler. Touches become click or long-click reports to a ClickHandler, while a tap on the
 * visible favourite checkbox toggles it instead. LOD items add generated ids whose icon or
 * animation updateLodItems swaps in and resetLodItems swaps back out.
 */
package com.ixledor.gta.app.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.util.SparseBooleanArray;
import android.util.SparseIntArray;
import android.view.MotionEvent;
import android.view.View;

import java.io.File;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import unnamed.Animation;
import unnamed.AnimationLoader;
import unnamed.TimelinePlayer;
import unnamed.StringLookup;
import unnamed.CheckableRenderer;
import unnamed.CheckedListener;
import unnamed.ClickHandler;
import unnamed.ClickableRenderer;
import unnamed.ActivityDrawableCache;
import unnamed.ExecutorHolder;
import unnamed.FontLoader;
import unnamed.RoomTileRenderer;
import unnamed.WidgetRect;
import unnamed.IdGenerator;
import unnamed.MathUtils;
import unnamed.PerformanceTier;
import unnamed.DeviceTierClassifier;
import unnamed.ProgressRing;
import unnamed.ResourceDrawableCache;
import unnamed.ViewWidgetFactory;
import unnamed.Renderer;
import unnamed.RendererHolder;
import unnamed.VoidTask;
import unnamed.ResultTask;
import unnamed.SuccessCallback;
import unnamed.ChainableTask;
import unnamed.TextSink;
import unnamed.ValueConsumer;
import unnamed.ValueSink;
import unnamed.ViewLocator;
import unnamed.GameDownloadComponent;

public class GameIconControl extends View implements ClickableRenderer, CheckableRenderer, TextSink, ValueSink, ViewLocator {

    /**
     * Milliseconds, because it is passed to postDelayed.
     */
    private static final long LONG_PRESS_DURATION = 500;
    /**
     * Used only by updateLodItems, to load LOD animations.
     */
    private StringLookup resources;
    private ClickHandler clickHandler;
    /**
     * Time of the latest ACTION_DOWN from System.currentTimeMillis, or -1 after a release; it
     * starts at 0, which the long-press check also treats as "not pressed".
     */
    private long pressStartTime;
    /**
     * Set by the delayed long-press callback so that the ACTION_UP ending the same gesture does
     * not also report a short click.
     */
    private boolean longPressFired;
    /**
     * Guards animation slots, checkbox state, visibilities and the image map against the background tasks that
     * fill them; onDraw holds it for the whole frame.
     */
    final Object lock = new Object();
    private CheckedListener checkedListener;
    /**
     * Bounds per id. An id without a frame is never drawn, and the favourite checkbox cannot be
     * hit-tested without one.
     */
    private SparseArray<WidgetRect> frames = new SparseArray<>();
    /**
     * A key may map to null after setImageName(id, null), so readers check the slot as well as the
     * key.
     */
    private SparseArray<ImageSlot> images = new SparseArray<>();
    private SparseArray<String> texts = new SparseArray<>();
    /**
     * Drawing needs an explicit true here, because a missing id reads as false.
     */
    private SparseBooleanArray visibilities = new SparseBooleanArray();
    private SparseArray<AnimationSlot> animations = new SparseArray<>();
    private SparseArray<CheckboxState> checkboxes = new SparseArray<>();
    private SparseArray<ProgressRing> arcs = new SparseArray<>();
    /**
     * Target values for progress rings; drawArc reads a missing id as 0.
     */
    private SparseIntArray values = new SparseIntArray();
    private SparseArray<TextStyle> textStyles = new SparseArray<>();
    /**
     * Fade-in tweens per image id; drawImage removes an entry once its tween has finished.
     */
    private SparseArray<Tween> tweens = new SparseArray<>();
    /**
     * Keyed by the id passed to setLodItemDetails, which is also the id whose frame the item
     * copies.
     */
    private Map<Integer, LodItem> lodItems = new HashMap<>();
    /**
     * textPaint and textBounds are shared by every label. drawText resets the colour, shadow,
     * typeface and size before each use, so one label's settings cannot leak into the next.
     */
    private TextPaint textPaint = new TextPaint();
    private Paint backgroundPaint = new Paint();
    private Rect textBounds = new Rect();

    public GameIconControl(Context context) {
        super(context);
        init();
    }

    public GameIconControl(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
    }

    public void setResources(StringLookup resources) {
        this.resources = resources;
    }

    /**
     * Must come before startAnimation for the same id, because startAnimation reads slot.url only
     * when it builds the drawable cache.
     */
    public void setImageLookUpPath(int controlId, String lookUpPath) {
        AnimationSlot slot = getAnimation(controlId);
        slot.url = lookUpPath;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(final MotionEvent event) {

        int action = event.getAction();

        // Returning true on ACTION_DOWN is what makes the view receive the later ACTION_UP or
        // ACTION_CANCEL.
        if (action == MotionEvent.ACTION_DOWN) {
            pressStartTime = System.currentTimeMillis();
            // The callback keeps its own copy of the press time, so it can tell whether
            // pressStartTime still belongs to this press.
            final long downTime = pressStartTime;

            // still pressed after the delay: treat as a long press
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    // ACTION_UP and ACTION_CANCEL set pressStartTime to -1 and a new press changes
                    // it, so a release before the delay turns this callback into a no-op.
                    if (pressStartTime > 0 && pressStartTime == downTime) {
                        // handleClick ignores the coordinates on a long press, so the position of
                        // the down event has no effect here.
                        handleClick(event.getX(), event.getY(), true);
                        longPressFired = true;
                    }
                }
            }, LONG_PRESS_DURATION);

            invalidate();
            return true;
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            invalidate();

            if (action == MotionEvent.ACTION_UP) {
                // If the delayed callback already ran, the release is not reported again, and the
                // flag is cleared for the next gesture.
                if (!longPressFired) {
                    handleClick(event.getX(), event.getY(), false);
                }
            }
            longPressFired = false;

            pressStartTime = -1;
            return true;
        } else {
            // Other actions, such as ACTION_MOVE, get View's default handling.
            return super.onTouchEvent(event);
        }
    }

    /**
     * A long press always reports onLongClick2 with BUTTON_DOWNLOAD, wherever it lands. A short
     * tap inside the visible favourite checkbox frame toggles the checkbox and notifies
     * checkedListener; any other tap reports onClick2. Nothing happens at all while no
     * ClickHandler is set, not even the toggle. For example, with the checkbox frame at x=10,
     * y=10, 40 by 40, a tap at (20,30) toggles it and a tap at (80,30) is reported as a click. A
     * tap on the checkbox with no listener or no CheckboxState is swallowed and not reported as a
     * click.
     */
    protected void handleClick(float x, float y, boolean isLongPress) {
        if (isLongPress) {
            if (clickHandler != null) {
                clickHandler.onLongClick2(this, GameDownloadComponent.BUTTON_DOWNLOAD);
            }
        } else if (clickHandler != null) {
            int checkId = GameDownloadComponent.CHECKBOX_FAVOURITE;
            boolean visible = visibilities.get(checkId, false);
            WidgetRect bounds = frames.get(checkId);
            if (visible && bounds != null && bounds.contains(x, y)) {
                if (checkedListener != null) {
                    CheckboxState checkbox = checkboxes.get(checkId);
                    if (checkbox != null) {
                        checkbox.checked = !checkbox.checked;
                        checkboxes.put(checkId, checkbox);
                        // The redraw is requested before the listener runs, so the new state is
                        // drawn even if the listener does other work first.
                        postInvalidate();
                        checkedListener.onCheckedChanged(this, checkId, checkbox.checked);
                    }
                }
            } else {
                if (clickHandler != null) {
                    clickHandler.onClick2(this, GameDownloadComponent.BUTTON_DOWNLOAD);
                }
            }
        }
    }

    /**
     * Drops the slot's previous renderer, builds a fresh ResourceDrawableCache rooted at slot.url
     * and wraps it in a RendererHolder. It then initialises the player with the id's frame size,
     * or with the view size if no frame is set: with no frame and a 300 by 200 view the call is
     * init(holder, 300, 200, 0). player.init runs outside the lock; only publishing startTime and
     * player happens under it, so onDraw sees the two together. If anything throws, the slot's
     * player is cleared and drawAnimation skips it.
     */
    public void startAnimation(int controlId, Animation player) {
        if (player != null) {
            AnimationSlot slot = getAnimation(controlId);
            try {
                releaseAnimation(controlId);
                ResourceDrawableCache cache = new ResourceDrawableCache(getContext());
                if (slot.url != null) {
                    cache.setResourceDirectory(slot.url);
                }
                RendererHolder holder = new RendererHolder(cache);
                slot.drawableHolder = holder;
                WidgetRect rect = frames.get(controlId);
                // Frame sizes are truncated to int, so a width of 120.7 becomes 120.
                player.init(holder, rect != null ? (int) rect.width : getWidth(), rect != null ? (int) rect.height : getHeight(), 0);
                synchronized (lock) {
                    slot.startTime = System.currentTimeMillis();
                    slot.player = player;
                }
            } catch (Exception e) {
                synchronized (lock) {
                    slot.player = null;
                }
            }
        }
    }

    /**
     * Resets the renderer and drops the holder but leaves the player in place; drawAnimation needs
     * a holder, so the slot stops drawing. Java monitors are reentrant, which lets stopAnimation
     * call this while it already holds the lock.
     */
    private void releaseAnimation(int controlId) {
        synchronized (lock) {
            AnimationSlot animationSlot = animations.get(controlId);
            if (animationSlot != null && animationSlot.drawableHolder != null) {
                Renderer renderer = animationSlot.drawableHolder.getRenderer();
                if (renderer != null) {
                    renderer.reset();
                }
                animationSlot.drawableHolder = null;
            }
        }
    }

    /**
     * Unlike releaseAnimation, also stops the player and clears it, so a later startAnimation is
     * needed to show anything in this slot again.
     */
    public void stopAnimation(int controlId) {
        synchronized (lock) {
            releaseAnimation(controlId);
            AnimationSlot slot = animations.get(controlId);
            if (slot != null) {
                if (slot.player != null) {
                    slot.player.stop();
                    slot.player = null;
                }
            }
        }
    }

    @Override
    public View findChildView(int id) {
        return null;
    }

    @Override
    public void setOnClickHandler(ClickHandler handler) {
        this.clickHandler = handler;
    }

    /**
     * The ring setters create a ProgressRing on first use and do not request a redraw.
     */
    public void setArcColors(int id, int start, int end) {
        getArc(id).setColors(start, end);
    }

    public void setArcAngles(int id, int start, int end) {
        getArc(id).setAngles(start, end);
    }

    public void setArcThickness(int id, double thicknessRatio) {
        getArc(id).setStrokeRatio(thicknessRatio);
    }

    /**
     * The get helpers below create their entry lazily, so the setters for an id can be called in
     * any order.
     */
    private ProgressRing getArc(int id) {
        ProgressRing arc = arcs.get(id);
        if (arc == null) {
            arc = new ProgressRing();
            arcs.put(id, arc);
        }
        return arc;
    }

    private AnimationSlot getAnimation(int id) {
        AnimationSlot slot = animations.get(id);
        if (slot == null) {
            slot = new AnimationSlot();
            animations.put(id, slot);
        }
        return slot;
    }

    @Override
    public void setValueRange(int id, int min, int max, int step) {
    }


    @Override
    public void setValue(int id, int value) {
        synchronized (lock) {
            values.put(id, value);
        }
        postInvalidate();
    }

    @Override
    public void setChecked(int id, boolean value) {
        synchronized (lock) {
            CheckboxState checkbox = getCheckbox(id);
            checkbox.checked = value;
        }
    }

    /**
     * Loads both drawables in parallel on the thread pool. They are stored only if both results
     * are Drawables, so a failed load leaves the previous images in place. The code pairs
     * results[0] with pathToImage as the unchecked image and results[1] with pathToImageAlt as the
     * checked image.
     */
    public void setCheckboxImages(final int id, final String pathToImage, final String pathToImageAlt) {

        ResultTask<Drawable> task1 = new ResultTask<Drawable>() {
            @Override
            public void process(Object input) {
                onSuccess(ActivityDrawableCache.getInstance().getDrawableByName(getContext(), pathToImage));
            }
        };

        ResultTask<Drawable> task2 = new ResultTask<Drawable>() {
            @Override
            public void process(Object input) {
                onSuccess(ActivityDrawableCache.getInstance().getDrawableByName(getContext(), pathToImageAlt));
            }
        };

        ChainableTask.allOfOn(ExecutorHolder.threadPool, task1, task2).setSuccessHandler(new SuccessCallback<Object[]>() {
            @Override
            public void accept(Object[] results) {
                if (results.length == 2 && results[0] instanceof Drawable && results[1] instanceof Drawable) {
                    synchronized (lock) {
                        CheckboxState state = getCheckbox(id);
                        state.uncheckedImage = new ImageSlot(pathToImage, (Drawable) results[0]);
                        state.checkedImage = new ImageSlot(pathToImageAlt, (Drawable) results[1]);
                    }

                    postInvalidate();
                }
            }
        }).start();
    }

    private CheckboxState getCheckbox(int id) {
        CheckboxState checkbox = checkboxes.get(id);
        if (checkbox == null) {
            checkbox = new CheckboxState();
            checkboxes.put(id, checkbox);
        }
        return checkbox;
    }

    private TextStyle getTextStyle(int id) {
        TextStyle style = textStyles.get(id);
        if (style == null) {
            style = new TextStyle();
            textStyles.put(id, style);
        }
        return style;
    }

    @Override
    public void setOnCheckedListener(CheckedListener listener) {
        this.checkedListener = listener;
    }

    @Override
    public void setText(int id, String text) {
        // An empty string still counts as set text for drawText, which checks only that the key
        // exists.
        texts.put(id, text);
        postInvalidate();
    }

    @Override
    public void setVisible(int id, boolean visible) {
        // image callbacks on the thread pool call this while onDraw reads the array
        synchronized (lock) {
            visibilities.put(id, visible);
        }
        postInvalidate();
    }

    /**
     * Fades the image for id from 0 to 1 over duration seconds, starting now; drawImage turns the
     * value into alpha.
     */
    public void startTween(int id, double duration) {
        tweens.put(id, new Tween(duration, 0, 1));
    }

    @Override
    public View findViewAt(int id) {
        // these controls are all drawn by this view itself
        if (id == RoomTileRenderer.IMAGE_LORES_ICON
                || id == RoomTileRenderer.IMAGE_HIRES_ICON
                || id == GameDownloadComponent.LABEL_JACKPOT
                || id == GameDownloadComponent.CHECKBOX_FAVOURITE
                || id == GameDownloadComponent.BUTTON_DOWNLOAD
                || id == GameDownloadComponent.VALUESELECTOR_DOWNLOAD_PROGRESS
                || id == GameDownloadComponent.LABEL_FEATURED_MAXBET
                || id == GameDownloadComponent.LABEL_FEATURED_XP
                || id == RoomTileRenderer.IMAGE_FRAME
                || id == GameDownloadComponent.LABEL_DOWNLOAD_SIZE
                || id == GameDownloadComponent.LABEL_DOWNLOAD_PROGRESS) {
            return this;
        }
        return null;
    }

    /**
     * The size is passed to TextPaint.setTextSize, so it is in pixels. The name is resolved to a
     * typeface on every draw.
     */
    public void setFont(int id, String value, double size) {
        TextStyle style = getTextStyle(id);
        style.font = new FontSpec(value, size);
        postInvalidate();
    }

    /**
     * Extra pixels added between lines; only drawMultilineText uses it, and no redraw is
     * requested.
     */
    public void setLineSpacing(int id, int lineSpacing) {
        TextStyle style = getTextStyle(id);
        style.lineSpacing = lineSpacing;
    }

    public void setTextColor(int id, int textColor) {
        TextStyle style = getTextStyle(id);
        style.color = textColor;
        postInvalidate();
    }

    /**
     * Two nibbles. The low nibble sets horizontal alignment (2 right, 3 centre, anything else
     * left) and the high nibble sets vertical alignment (0x20 centre, 0x30 bottom, anything else
     * top). For example, 0x23 centres the text both ways.
     */
    public void setAlignment(int id, int alignment) {
        TextStyle style = getTextStyle(id);
        style.alignment = alignment;
        postInvalidate();
    }

    /**
     * drawText caps the blur radius at 24 when it applies the shadow.
     */
    public void setDropShadow(int id, int color, int x, int y, float blurRadius) {
        TextStyle style = getTextStyle(id);
        style.shadow = new DropShadow(color, x, y, blurRadius);
        postInvalidate();
    }

    public void setFrame(int id, WidgetRect bounds) {
        synchronized (lock) {
            frames.put(id, bounds);
        }
        postInvalidate();
    }

    /**
     * Returns the stored object itself, so a LOD item given this frame shares the same WidgetRect
     * as its parent id.
     */
    public WidgetRect getFrame(int id) {
        return frames.get(id);
    }

    /**
     * A colour of 0 means no background, because drawText skips the rectangle when backgroundColor
     * is 0.
     */
    public void setLabelBackgroundColor(int id, int backgroundColor) {
        TextStyle style = getTextStyle(id);
        style.backgroundColor = backgroundColor;
        postInvalidate();
    }

    /**
     * A non-null name loads the drawable on the thread pool, stores it under lock and reports true
     * to onDone, or reports false if no drawable came back. A null name evicts the current image's
     * path from ActivityDrawableCache and clears the slot, without calling onDone.
     */
    public void setImageName(final int id, final String s, final ValueConsumer<Boolean> onDone) {
        if (s != null) {
            ResultTask<Drawable> task = new ResultTask<Drawable>() {
                @Override
                public void process(Object input) {
                    onSuccess(ActivityDrawableCache.getInstance().getDrawableByName(getContext(), s));
                }
            };

            ChainableTask.onExecutor(ExecutorHolder.threadPool, task).setSuccessHandler(new SuccessCallback<Drawable>() {
                @Override
                public void accept(Drawable drawable) {
                    if (drawable != null) {
                        synchronized (lock) {
                            images.put(id, new ImageSlot(s, drawable));
                        }
                        postInvalidate();

                        if (onDone != null) {
                            onDone.accept(true);
                        }
                    } else {
                        if (onDone != null) {
                            onDone.accept(false);
                        }
                    }
                }
            }).start();
        } else {
            ImageSlot image = images.get(id);
            if (image != null) {
                ActivityDrawableCache.getInstance().evictDrawable(image.path);
                synchronized (lock) {
                    // The key stays with a null value, which drawImage treats as no image.
                    images.put(id, null);
                }
            }
            postInvalidate();
        }
    }

    /**
     * Only the first call per id with a non-null title creates an item; later calls are ignored.
     * The item's base image loads into its own generated id and copies the frame of id at this
     * moment, so setFrame(id) has to come first or the base image has no bounds.
     */
    public void setLodItemDetails(int id, String title, String imageName, String animation) {
        if (title != null && !lodItems.containsKey(id)) {
            LodItem iw = new LodItem(title, imageName, animation);
            lodItems.put(id, iw);

            setImageName(iw.itemId, iw.imageName, null);
            setFrame(iw.itemId, getFrame(id));
            setVisible(iw.itemId, true);
        }
    }

    /**
     * Acts only on the Normal performance tier; other tiers keep showing the base image. Items
     * with an animation path load it on the thread pool. If it loads, the animation plays in the
     * parent's frame and the base image is hidden; if it does not, the icon image is loaded
     * instead. Items without an animation path go straight to the icon image.
     */
    public void updateLodItems() {
        for (final int id : lodItems.keySet()) {
            final LodItem item = lodItems.get(id);
            if (DeviceTierClassifier.getCachedTier() == PerformanceTier.Normal) {
                if (item.lookupPath != null) {
                    VoidTask step = new VoidTask() {
                        @Override
                        public void process(Object input) {
                            TimelinePlayer player = AnimationLoader.loadAnimation(resources, item.lookupPath, true);
                            if (player != null) {
                                // The animation's resources are looked up in the directory that
                                // holds the animation file, for example "anims/slot/anim.json"
                                // gives "anims/slot". This has to be set before startAnimation
                                // reads it.
                                setImageLookUpPath(item.overlayId, new File(item.lookupPath).getParent());
                                startAnimation(item.overlayId, player);
                                setVisible(item.itemId, false);
                                setVisible(item.overlayId, true);
                                setFrame(item.overlayId, getFrame(id));
                            } else {
                                setImageName(item.iconId, item.imageName, new SuccessCallback<Boolean>() {
                                    @Override
                                    public void accept(Boolean value) {
                                        setVisible(item.itemId, false);
                                        setVisible(item.iconId, true);
                                        setFrame(item.iconId, getFrame(id));
                                    }
                                });
                            }
                        }
                    };
                    VoidTask.onExecutor(ExecutorHolder.threadPool, step).start();
                } else {
                    setImageName(item.iconId, item.imageName, new SuccessCallback<Boolean>() {
                        @Override
                        public void accept(Boolean value) {
                            setVisible(item.itemId, false);
                            setVisible(item.iconId, true);
                            setFrame(item.iconId, getFrame(id));
                        }
                    });
                }
            }
        }
    }

    /**
     * Undoes updateLodItems for every item: the base image is shown again, the icon is cleared and
     * evicted from the cache, the animation is stopped, and the icon and overlay ids are hidden.
     * For items without an icon or animation these calls act on the id -1.
     */
    public void resetLodItems() {
        Collection<LodItem> items = lodItems.values();
        for (LodItem item : items) {
            setVisible(item.itemId, true);
            setImageName(item.iconId, null, null);
            stopAnimation(item.overlayId);
            setVisible(item.iconId, false);
            setVisible(item.overlayId, false);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        synchronized (lock) {
            if (Boolean.TRUE.equals(visibilities.get(RoomTileRenderer.IMAGE_PLACEHOLDER))) {
                drawImage(canvas, RoomTileRenderer.IMAGE_PLACEHOLDER);
            }

            drawImage(canvas, RoomTileRenderer.IMAGE_FRAME);
            drawAnimation(canvas, RoomTileRenderer.ANIMATION_FRAME);
            drawLabel(canvas, GameDownloadComponent.LABEL_JACKPOT);

            drawLodOverlay(canvas, RoomTileRenderer.LOD_ITEM_LINKED_JACKPOT_TOP_OVERLAY);

            // With a high-res icon and a running tween, the low-res icon is drawn underneath while
            // the high-res one fades in. Once the tween ends, only the high-res icon is drawn.
            // With no high-res icon, the placeholder text is shown if visible, and otherwise the
            // low-res icon.
            ImageSlot hq = images.get(RoomTileRenderer.IMAGE_HIRES_ICON);
            if (hq != null && hq.drawable != null) {
                Tween tween = tweens.get(RoomTileRenderer.IMAGE_HIRES_ICON);
                if (tween != null) {
                    // keep the low-res icon underneath while the high-res one fades in
                    if (tween.currentValue() != null) {
                        drawImage(canvas, RoomTileRenderer.IMAGE_LORES_ICON);
                    }
                }
                drawImage(canvas, RoomTileRenderer.IMAGE_HIRES_ICON);
            } else if (Boolean.TRUE.equals(visibilities.get(RoomTileRenderer.LABEL_PLACEHOLDER_TEXT))) {
                drawText(canvas, RoomTileRenderer.LABEL_PLACEHOLDER_TEXT, true);
            } else {
                drawImage(canvas, RoomTileRenderer.IMAGE_LORES_ICON);
            }
            drawAnimation(canvas, RoomTileRenderer.ANIMATION_ICON);
            drawImage(canvas, RoomTileRenderer.IMAGE_TAG);
            drawLabel(canvas, RoomTileRenderer.LABEL_TAG);
            drawImage(canvas, RoomTileRenderer.IMAGE_BADGE_MAXBET_FEATURE);
            drawLabel(canvas, GameDownloadComponent.LABEL_FEATURED_MAXBET);
            drawImage(canvas, RoomTileRenderer.IMAGE_BADGE_XP_FEATURE);
            drawLabel(canvas, GameDownloadComponent.LABEL_FEATURED_XP);
            drawImage(canvas, RoomTileRenderer.IMAGE_DOWNLOAD);
            drawCheckbox(canvas, GameDownloadComponent.CHECKBOX_FAVOURITE);
            // The background ring's value is forced to 100 on every frame, overriding any setValue
            // for that id.
            values.put(RoomTileRenderer.ARC_BACKGROUND, 100);
            drawLabel(canvas, GameDownloadComponent.LABEL_DOWNLOAD_PROGRESS);
            drawImage(canvas, RoomTileRenderer.ARC_BACKGROUND);
            drawArc(canvas, GameDownloadComponent.VALUESELECTOR_DOWNLOAD_PROGRESS);
            drawImage(canvas, RoomTileRenderer.LABEL_SIZE_BACKGROUND);
            drawLabel(canvas, GameDownloadComponent.LABEL_DOWNLOAD_SIZE);
        }
    }

    /**
     * Drawn only when id itself is visible. The base image, icon and animation overlay each also
     * need their own visibility, and updateLodItems and resetLodItems switch these so that one of
     * them shows at a time.
     */
    private void drawLodOverlay(Canvas canvas, int id) {
        if (Boolean.TRUE.equals(visibilities.get(id))) {
            LodItem item = lodItems.get(id);
            if (item != null) {
                if (Boolean.TRUE.equals(visibilities.get(item.itemId))) {
                    drawImage(canvas, item.itemId);
                }
                if (Boolean.TRUE.equals(visibilities.get(item.iconId))) {
                    drawImage(canvas, item.iconId);
                }
                if (Boolean.TRUE.equals(visibilities.get(item.overlayId))) {
                    drawAnimation(canvas, item.overlayId);
                }
            }
        }
    }

    /**
     * The ring is sized and placed from the frame on every draw, with the stored value as its
     * target (0 if unset). A true result from ring.draw requests another frame, which keeps the
     * ring animating towards its target.
     */
    private void drawArc(Canvas canvas, int id) {
        ProgressRing ring = this.arcs.get(id);
        WidgetRect frame = frames.get(id);
        if (ring != null && frame != null && Boolean.TRUE.equals(visibilities.get(id))) {
            ring.setGradientSize((int) frame.width, (int) frame.height);
            ring.setBounds(frame);
            ring.setTargetValue(values.get(id, 0));
            if (ring.draw(canvas)) {
                invalidate();
            }
        }
    }

    /**
     * Degrees, applied through Canvas.rotate around the centre of the label's frame.
     */
    public void setTextRotation(int id, float rotation) {
        TextStyle style = getTextStyle(id);
        style.rotation = rotation;
        postInvalidate();
    }

    private void drawLabel(Canvas canvas, int id) {
        drawText(canvas, id, false);
    }

    /**
     * Draws only when the id has text, a frame, a TextStyle and visibility true. Without a font
     * nothing is drawn, not even the background colour. isWrapping chooses StaticLayout word
     * wrapping over explicit newline splitting.
     */
    private void drawText(Canvas canvas, int id, boolean isWrapping) {
        WidgetRect rect = frames.get(id);
        TextStyle s = textStyles.get(id);
        if (texts.indexOfKey(id) >= 0 && rect != null
                && Boolean.TRUE.equals(visibilities.get(id))
                && s != null) {
            if (s.rotation != 0) {
                canvas.save();
                canvas.rotate((float)s.rotation, (float)rect.getCenterX(), (float)rect.getCenterY());
            }

            textPaint.setColor(s.color);
            if (s.shadow != null) {
                textPaint.setShadowLayer(Math.min(24f, s.shadow.radius), s.shadow.offsetX, s.shadow.offsetY, s.shadow.shadowColor);
            } else {
                textPaint.clearShadowLayer();
            }
            FontSpec font = s.font;
            if (font != null) {
                if (s.backgroundColor != 0) {
                    backgroundPaint.setColor(s.backgroundColor);
                    canvas.drawRect((float) rect.x, (float) rect.y, (float) (rect.x + rect.width), (float) (rect.y + rect.height), backgroundPaint);
                }

                Typeface tf = FontLoader.loadTypeface(getContext(), ViewWidgetFactory.fontFilePath(font.typefaceName));
                textPaint.setTypeface(tf);
                textPaint.setTextSize((float) font.textSize);
                String text = texts.get(id);

                if (isWrapping) {
                    drawWrappedText(canvas, text, s, rect, textPaint, textBounds);
                } else {
                    drawMultilineText(canvas, text, s, rect, textPaint, textBounds);
                }
            }

            if (s.rotation != 0) {
                canvas.restore();
            }
        }
    }

    /**
     * Wraps the text to the frame width with StaticLayout, then moves it down according to the
     * vertical alignment. For a frame 100 high and a layout 60 high, centred text starts 20 below
     * the top and bottom-aligned text 40 below it. A layout taller than the frame gives a negative
     * offset and starts above the frame.
     */
    private static void drawWrappedText(Canvas canvas, String text, TextStyle s, WidgetRect rect, TextPaint textPaint, Rect textBounds) {
        canvas.save();
        // low nibble holds the horizontal alignment, high nibble the vertical one
        int horizontalAlignment = s.alignment & 0xf;
        int verticalAlignment = s.alignment & 0xf0;
        Layout.Alignment alignment;
        switch (horizontalAlignment) {
            case 2:
                alignment = Layout.Alignment.ALIGN_OPPOSITE;
                break;
            case 3:
                alignment = Layout.Alignment.ALIGN_CENTER;
                break;
            default:
                alignment = Layout.Alignment.ALIGN_NORMAL;
                break;
        }
        // Spacing multiplier 1, no extra spacing, no font padding.
        StaticLayout layout = new StaticLayout(text, textPaint, (int) rect.width, alignment, 1f, 0f, false);

        float topPadding = 0;
        switch (verticalAlignment) {
            case 32:
                double offset = (rect.height - layout.getHeight());
                topPadding = (float) offset / 2;
                break;
            case 48:
                topPadding = (float) (rect.height - layout.getHeight());
                break;
        }


        canvas.translate((float) rect.x, (float) rect.y + topPadding);
        layout.draw(canvas);
        canvas.restore();
    }

    /**
     * Splits the text on newlines and uses one fixed line height measured from the sample glyphs.
     * It picks the first baseline from the vertical alignment and then steps down by line height
     * plus lineSpacing. For top alignment with rect.y 10 and textBounds.top -20, the first
     * baseline is 30. For bottom alignment with a bottom of 100, textBounds.bottom 5, line height
     * 25, spacing 3 and two lines, the baselines are 67 and 95.
     */
    private static void drawMultilineText(Canvas canvas, String text, TextStyle s, WidgetRect rect, TextPaint textPaint, Rect textBounds) {
        String[] lines = text.split("\n");
        int lineCount = lines.length;
        // measure with ascending and descending glyphs to get a full line height
        textPaint.getTextBounds("AMTyg°", 0, 6, textBounds);

        double lineHeight = textBounds.height();
        double y = 0;

        int horizontalAlignment = s.alignment & 0xf;
        int verticalAlignment = s.alignment & 0xf0;

        switch (verticalAlignment) {
            case 32:
                double startOffset = -textBounds.top;
                // textBounds still holds the sample measurement here. height * lineCount / 2 is
                // integer division, so a height of 25 and one line gives 12.
                y = (float) (rect.getCenterY() - (textBounds.height() * lineCount / 2)) + startOffset;
                break;
            case 48:
                y = rect.getBottom() - textBounds.bottom - (lineHeight + s.lineSpacing) * (lineCount - 1);
                break;
            default:
                y = rect.y - textBounds.top;
                break;
        }

        for (String line : lines) {
            // Overwrites the shared textBounds with this line's own ink bounds. Subtracting left
            // makes the ink, not the glyph origin, start at the frame edge.
            textPaint.getTextBounds(line, 0, line.length(), textBounds);
            double lineWidth = textBounds.width();
            double x = 0d;
            switch (horizontalAlignment) {
                case 2:
                    x = rect.getRight() - lineWidth;
                    break;
                case 3:
                    double offsetWidthFromCenter = textBounds.width() / 2f;
                    x = (rect.getCenterX() - offsetWidthFromCenter) - textBounds.left;
                    break;
                default:
                    x = rect.x - textBounds.left;
                    break;
            }

            canvas.drawText(line, (float)x, (float)y, textPaint);
            y += lineHeight + s.lineSpacing;
        }
    }

    /**
     * Draws only while the player is running and not finished, the id is visible and a renderer
     * holder exists. The holder's renderer is the ResourceDrawableCache built by startAnimation.
     * The player is advanced to the milliseconds elapsed since startAnimation, and invalidate
     * schedules the next frame, so a running animation keeps redrawing.
     */
    private void drawAnimation(Canvas canvas, int id) {
        AnimationSlot slot = animations.get(id);
        if (slot == null) {
            return;
        }
        Animation p = slot.player;
        if (p != null && !p.isFinished() && p.isRunning() && Boolean.TRUE.equals(visibilities.get(id))) {
            RendererHolder h = slot.drawableHolder;
            if (h != null) {
                ResourceDrawableCache cache = (ResourceDrawableCache) h.getRenderer();
                cache.setCanvas(canvas);
                p.update((int) (System.currentTimeMillis() - slot.startTime));
                p.setRenderer(cache);
                invalidate();
            }
        }
    }

    /**
     * Bounds come from the frame truncated to int. With a tween, alpha is its value times 255: a
     * value of 0.5 gives 127. Once the tween returns null it is removed and alpha goes back to
     * 255. invalidate keeps frames coming while the tween runs.
     */
    private void drawImage(Canvas canvas, int id) {
        ImageSlot slot = images.get(id);
        WidgetRect bounds = frames.get(id);
        if (slot != null && slot.drawable != null && bounds != null && Boolean.TRUE.equals(visibilities.get(id))) {
            slot.drawable.setBounds((int) bounds.x, (int) bounds.y, (int) bounds.getRight(), (int) bounds.getBottom());
            if (tweens.indexOfKey(id) >= 0) {
                Tween tween = tweens.get(id);
                Double alpha = tween.currentValue();
                if (alpha != null) {
                    slot.drawable.setAlpha((int) (alpha * 255));
                } else {
                    tweens.remove(id);
                    slot.drawable.setAlpha(255);
                }
                invalidate();
            } else {
                slot.drawable.setAlpha(255);
            }
            slot.drawable.draw(canvas);
        }
    }

    /**
     * Draws the image for the current state; if that image has not loaded yet, nothing is drawn.
     */
    private void drawCheckbox(Canvas canvas, int id) {
        WidgetRect bounds = frames.get(id);
        CheckboxState slot = checkboxes.get(id);
        if (bounds != null && slot != null && Boolean.TRUE.equals(visibilities.get(id))) {
            if (slot.checked && slot.checkedImage != null) {
                slot.checkedImage.drawable.setBounds((int) bounds.x, (int) bounds.y, (int) bounds.getRight(), (int) bounds.getBottom());
                slot.checkedImage.drawable.draw(canvas);
            } else if (!slot.checked && slot.uncheckedImage != null) {
                slot.uncheckedImage.drawable.setBounds((int) bounds.x, (int) bounds.y, (int) bounds.getRight(), (int) bounds.getBottom());
                slot.uncheckedImage.drawable.draw(canvas);
            }
        }
    }

    /**
     * The typeface name goes through ViewWidgetFactory.fontFilePath; the size is in pixels.
     */
    static class FontSpec {
        private final String typefaceName;
        private final double textSize;

        FontSpec(String typefaceName, double textSize) {
            this.typefaceName = typefaceName;
            this.textSize = textSize;
        }
    }

    /**
     * Defaults are white text, top-left alignment (0), no background (0) and no rotation.
     */
    static class TextStyle {
        int alignment;
        int color = Color.WHITE;
        FontSpec font;
        int backgroundColor;
        double rotation;
        DropShadow shadow;
        int lineSpacing;
    }

    static class DropShadow {
        public final int shadowColor;
        final int offsetX;
        final int offsetY;
        public final float radius;

        DropShadow(int shadowColor, int offsetX, int offsetY, float radius) {
            this.shadowColor = shadowColor;
            this.offsetX = offsetX;
            this.offsetY = offsetY;
            this.radius = radius;
        }
    }

    /**
     * url is read only when startAnimation builds the cache; startTime is the base for the elapsed
     * time passed to the player.
     */
    static class AnimationSlot {
        String url;
        RendererHolder drawableHolder;
        long startTime;
        Animation player;
    }

    /**
     * The path is kept so that clearing the slot can evict the drawable from
     * ActivityDrawableCache.
     */
    class ImageSlot {
        String path;
        Drawable drawable;

        ImageSlot(String path, Drawable drawable) {
            this.path = path;
            this.drawable = drawable;
        }
    }

    static class CheckboxState {
        boolean checked;
        ImageSlot uncheckedImage;
        ImageSlot checkedImage;
    }

    /**
     * Ids come from IdGenerator. iconId and overlayId are -1 when there is no image name or
     * animation. itemId shows imageName as soon as the item is created, and iconId loads the same
     * imageName when updateLodItems falls back to the icon.
     */
    static class LodItem {
        public String title;
        public String imageName;
        public String lookupPath;
        public int itemId;
        public int iconId;
        public int overlayId;

        public LodItem(String title, String imageName, String animation) {
            this.title = title;
            this.imageName = imageName;
            this.lookupPath = animation;
            itemId = IdGenerator.nextId();
            iconId = imageName != null ? IdGenerator.nextId() : (-1);
            overlayId = animation != null ? IdGenerator.nextId() : (-1);
        }
    }

    /**
     * Interpolates from from to to over durationSeconds, counted from construction.
     */
    static class Tween
    {
        private final long startTime;
        private final double durationSeconds;
        private final double from;
        private final double to;

        Tween(double duration, int from, double to)
        {
            this.startTime = System.currentTimeMillis();
            this.durationSeconds = duration;
            this.from = from;
            this.to = to;
        }

        // null once the tween has run its full duration
        Double currentValue()
        {
            long now = System.currentTimeMillis();
            // With duration 0.5, the fraction at 250 ms after the start is 0.5; from 500 ms on,
            // the tween returns null. Math.min keeps the fraction at or below 1.
            if (now < startTime + (durationSeconds * 1000)) {
                double delta = now - startTime;
                return MathUtils.lerp(from, to, Math.min(delta / (durationSeconds * 1000), 1.0));
            }
            return null;
        }
    }
}
