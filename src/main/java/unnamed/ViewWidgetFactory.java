/*
 * Builds Android view-backed widgets for the shared widget API, each from the activity stored by
 * setActivity, so setActivity must run before any create or measure call. The constructor records
 * itself as the static instance that resolveFont uses, and theme fonts come from the held
 * ThemeConfigModel. Drawable sizes are cached per name, and text measurement reuses one static
 * TextPaint and Rect across calls.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextPaint;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixledor.gta.app.views.AbsoluteWidgetLayout;
import com.rennonex.app.widgets.IImageViewWidget;

import java.lang.ref.WeakReference;
import java.util.HashMap;

import resources.R;

public class ViewWidgetFactory extends BaseWidgetFactory {
    /**
     * Weakly held so the factory does not keep the activity alive; every get() here needs it to
     * still be reachable.
     */
    private static WeakReference<Activity> activityRef;
    /**
     * Set by the latest constructor; resolveFont and measureTextSize read theme fonts through it.
     */
    private static ViewWidgetFactory instance;
    private AppCheats fontSource;
    /**
     * Intrinsic drawable sizes keyed by the name given to getImageSize; only successful lookups
     * are stored.
     */
    private HashMap<String, DSize> sizeCache;
    /**
     * Shared scratch objects reused by measureTextSize; measureText synchronizes on the factory
     * before touching them.
     */
    private static TextPaint textPaint = new TextPaint();
    private static Rect textBounds = new Rect();

    public static String resolveFont(String name) {
        return instance.lookupFontFile(name);
    }

    public ViewWidgetFactory(ThemeConfigModel defaults, StringLookup strings, AppCheats strings2) {
        super(defaults, strings);
        instance = this;
        this.sizeCache = new HashMap<>();
        this.fontSource = strings2;
    }

    /**
     * A theme font whose baseName matches exactly gives its own path. Any other name, or a missing
     * font list, falls back to fontFilePath, so "Title" becomes "fonts/Title.ttf".
     */
    private String lookupFontFile(String name) {
        ThemeConfigModel.FontSpec[] fonts = this.host.getFonts();
        if (fonts != null) {
            for (ThemeConfigModel.FontSpec font : fonts) {
                if (font.baseName.equals(name)) {
                    return font.path;
                }
            }
            return fontFilePath(name);
        }
        return fontFilePath(name);
    }

    public static String fontFilePath(String fontBaseName) {
        return "fonts/" + fontBaseName + ".ttf";
    }

    @Override
    public int getScreenWidth() {
        return ViewHelper.getDisplayWidth(activityRef.get());
    }

    @Override
    public int getScreenHeight() {
        return ViewHelper.getDisplayHeight(activityRef.get());
    }

    public static int getDrawableId(String name) {
        int i = 0;
        if (name != null) {
            // Keeps only the part after the last slash, so "menu/icons/play" looks up "play". A
            // name without a slash is used whole, and getIdentifier yields 0 when nothing matches.
            String id = name.substring(name.lastIndexOf("/") + 1);
            i = activityRef.get().getResources().getIdentifier(id, "drawable", activityRef.get().getPackageName());
        }
        return i;
    }

    @Override
    public IImageViewWidget createImageWidget(String imageName) {
        // Null or empty names are rejected before any view is built.
        if (imageName != null && !imageName.isEmpty()) {
            ImageViewWidget sc = new ImageViewWidget(activityRef.get());
            sc.loadImage(imageName, (DSize) null);
            sc.setPosition(0.0d, 0.0d);
            sc.setContentMode(1);
            return sc;
        }
        throw new NullPointerException("You must specify a valid image name");
    }

    @Override
    public IImageViewWidget createBlankWidget(boolean animated) {
        ImageViewWidget sc = new ImageViewWidget(activityRef.get());
        sc.setPosition(0.0d, 0.0d);
        sc.setContentMode(1);
        return sc;
    }

    @Override
    public DSize measureView(Object layout) {
        if (layout instanceof Widget) {
            return ((Widget) layout).getSize();
        }
        if (layout instanceof View) {
            View view = (View) layout;
            // Sizes from ViewHelper win. A zero or negative one falls back to the view's current
            // laid-out width or height, and objects that are neither widgets nor views give null.
            int w = ViewHelper.getWidth(view);
            if (w <= 0) {
                w = view.getWidth();
            }
            int h = ViewHelper.getHeight(view);
            if (h <= 0) {
                h = view.getHeight();
            }
            return new DSize(w, h);
        }
        return null;
    }

    @Override
    public ContainerWidget createLayoutWidget(Object layout) {
        ViewGroup parent = (ViewGroup) layout;
        // Inflated with attachToRoot false so the parent's layout params apply, then added to the
        // parent explicitly.
        AbsoluteWidgetLayout widgetLayout = (AbsoluteWidgetLayout) LayoutInflater.from(parent.getContext()).inflate(R.layout.framelayout_widget, parent, false);
        parent.addView(widgetLayout);
        return new FrameLayoutWidget(widgetLayout);
    }

    @Override
    public ContainerWidget wrapViewGroup(Object group) {
        return new FrameLayoutWidget((ViewGroup) group);
    }

    @Override
    public ContainerWidget createPanel(double w, double h) {
        FrameLayoutWidget widget = new FrameLayoutWidget(activityRef.get());
        // The view gets the size truncated to whole pixels while the bounds keep the exact
        // doubles. A 10.7 by 5.2 panel therefore has a 10 by 5 view and bounds of 10.7 by 5.2.
        ViewHelper.setSize((View) widget.getView(), (int) w, (int) h);
        widget.setBounds(new WidgetRect(0.0d, 0.0d, w, h));
        return widget;
    }

    @Override
    public ContainerWidget createPanelWithFlag(double w, double h, boolean animated) {
        return createPanel(w, h);
    }

    @Override
    public AnchoredWidget createSpecWidget(Orientation orientation) {
        return new BoxWidget(activityRef.get(), orientation);
    }

    @Override
    public FlowLayoutApi createSpecContainer(Orientation orientation) {
        return new FlowLayoutWidget(activityRef.get(), orientation);
    }

    @Override
    public ScrollPanelWidget createScrollWidget(boolean vertical) {
        return new ScrollWidget(activityRef.get(), vertical, this);
    }

    @Override
    public TextWidget createTextWidget() {
        return new TextViewWidget(activityRef.get());
    }

    @Override
    public TextTags createTextTags() {
        return new AdvancedTextWidget(activityRef.get());
    }

    @Override
    public TextFieldWidget createTextFieldWidget() {
        return new InputFieldWidget(activityRef.get());
    }

    @Override
    public ButtonApi createButtonWidget() {
        return new ButtonWidget(activityRef.get());
    }

    @Override
    public ImageWidget createCheckBox() {
        return new CheckBoxWidget(activityRef.get());
    }

    @Override
    public LabelWidget createLabelWidget() {
        return new AnimationViewWidget(activityRef.get());
    }

    @Override
    public Widget createRootWidget() {
        return new ProgressWheelWidget(activityRef.get());
    }

    @Override
    public ButtonStyleWidget createProgressWidget() {
        return new ProgressBarWidget(activityRef.get());
    }

    @Override
    public EmptyWidget createEmptyWidget() {
        return new WebWidget(activityRef.get());
    }

    @Override
    public ProgressWidget createAnimWidget() {
        return new ProgressArcWidget(activityRef.get());
    }

    @Override
    public ProgressWidget createSpinnerWidget() {
        return new GameProgressWidget(activityRef.get());
    }

    @Override
    public EditableLabelWidget createEventWidget(GlyphMap font) {
        return new BitmapFontTextWidget(activityRef.get(), font);
    }

    @Override
    public TransitionWidget createSlotWidget(ProductDetails game) {
        boolean useWebView = false;
        // Games that need the workaround get the XWalkView-based widget; all others get a
        // WebWidget created with its flag set to true.
        if (WebViewHelper.needsWebViewWorkaround(game)) {
            useWebView = true;
        }
        return useWebView ? new XWalkWebWidget(activityRef.get()) : new WebWidget(activityRef.get(), true);
    }

    @Override
    public Widget createWidthWidget(double size) {
        return new SystemProgressWidget(activityRef.get(), size);
    }

    @Override
    public DSize getImageSize(String name) {
        // Misses are not cached, so a name with no drawable is looked up again on each call.
        DSize size = this.sizeCache.get(name);
        if (size == null) {
            int imageId = getDrawableId(name);
            if (imageId > 0) {
                Drawable drawable = activityRef.get().getResources().getDrawable(imageId);
                if (drawable != null) {
                    size = new DSize(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                    this.sizeCache.put(name, size);
                }
            }
        }
        if (size != null) {
            // Returns a fresh copy so callers can change it without altering the cached entry.
            return new DSize(size.width, size.height);
        }
        return null;
    }

    @Override
    public ListWidget createTypedWidget(int layout, Orientation orientation, Class<? extends ItemFactory> itemClass) {
        return new RecyclerViewWidget(activityRef.get(), layout, orientation, itemClass);
    }

    @Override
    public ListWidget createSizedTypedWidget(int layout, int columns, Class<? extends ItemFactory> itemClass) {
        return new ListConnectorWidget(activityRef.get(), layout, itemClass, columns);
    }

    @Override
    public SliderWidget createPagerWidget(int orientation) {
        return new FrameWidget(activityRef.get(), orientation, this);
    }

    @Override
    public GameIconApi createGridWidget(int w, int h) {
        GameIconWidget widget = new GameIconWidget(activityRef.get());
        // The grid widget gets the same StringLookup the factory holds.
        widget.setResources2(this.strings);
        ViewHelper.setSize((View) widget.getView(), w, h);
        widget.setBounds(new WidgetRect(0.0d, 0.0d, w, h));
        return widget;
    }

    @Override
    public AnimatedWidget createSizedWidget(WidgetRect size) {
        return new MediaWidget(activityRef.get(), this, this.strings, size);
    }

    @Override
    public synchronized DSize measureText(String text, String fontName, double fontSize) {
        // Synchronized so two calls through the factory do not interleave on the shared paint and
        // bounds rect.
        return measureTextSize(text, fontName, fontSize);
    }

    public static DSize measureTextSize(String text, String fontName, double fontSize) {
        // A missing font file and a typeface that fails to load both fall back to the paint's
        // default typeface.
        String fontFile = resolveFont(fontName);
        if (fontFile != null) {
            Typeface typeface = FontLoader.loadTypeface(activityRef.get(), fontFile);
            if (typeface != null) {
                textPaint.setTypeface(typeface);
            } else {
                textPaint.setTypeface(null);
            }
        } else {
            textPaint.setTypeface(null);
        }
        // Below Lollipop the size is raised by 0.5, so 12 is measured as 12.5.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            fontSize += 0.5d;
        }
        // With COMPLEX_UNIT_PX the size passes through unscaled as pixels.
        float pixels = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, (float) fontSize, activityRef.get().getResources().getDisplayMetrics());
        textPaint.setTextSize(pixels);
        float totWidth = textPaint.measureText(text);
        textPaint.getTextBounds(text, 0, text.length(), textBounds);
        // Width takes the larger of the advance width and the right edge of the ink bounds. Height
        // adds the ink height, the bounds' top offset and the ascent, so bounds top −15, height 19
        // and ascent −20 give 19 − 15 + 20 = 24.
        return new DSize(Math.max(totWidth, textBounds.width() + textBounds.left), textBounds.height() + textBounds.top + (-textPaint.ascent()));
    }

    @Override
    public void playSound(String soundName) {
        if (soundName != null && soundName.length() > 0) {
            // Sound names are resolved through the drawable lookup. A known id is fetched from the
            // shared cache by id; otherwise the name is handed to the cache to load.
            int soundId = getDrawableId(soundName);
            if (soundId > 0) {
                ActivityDrawableCache.getInstance().getDrawable(activityRef.get().getApplicationContext(), soundId);
            } else {
                ActivityDrawableCache.getInstance().loadDrawable((Context) activityRef.get(), soundName, true);
            }
        }
    }

    public static void setActivity(Activity act) {
        // A null activity is ignored, leaving the previous reference in place.
        if (act != null) {
            activityRef = new WeakReference<>(act);
        }
    }
}
