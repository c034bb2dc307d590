/*
 * Builds a progress bar from an inflated bar view and turns abstract button styles, value-display
 * modes and text settings into calls on that control. setStyle does most of the work: it clears
 * the overlay and decoration, then picks left, middle and right drawables for the background,
 * fill, masks and overlays from the shape and colour. Every image comes from the shared drawable
 * cache using the view's context. The constructor applies a default style, white text and centred
 * alignment, so a new bar can be drawn before any caller configures it.
 */
package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.LayoutInflater;

import com.ixledor.gta.app.views.ProgressBarControl;

import resources.R;

public class ProgressBarWidget extends ViewWidget implements ButtonStyleWidget
{
    public ProgressBarWidget(Context context)
    {
        super(LayoutInflater.from(context).inflate(R.layout.progressbar_widget, null));
        // DEFAULT reaches the default branch of setStyle, so with GREEN the bar gets the plain
        // user-bar fill and its matching right end cap.
        setStyle(ButtonShape.DEFAULT, ButtonColor.GREEN);
        setTextColor(Color.WHITE);
        setTextAlign(TextAlign.CENTER);
    }

    /**
     * The cast relies on the root of the progressbar layout being a bar control; every setter goes
     * through here.
     */
    private ProgressBarControl getBarControl()
    {
        return (ProgressBarControl)view;
    }

    @Override
    public void setStyle(ButtonShape shape, ButtonColor color)
    {
        int fgDrawable;
        // -1 marks a background piece that no shape branch has chosen; the shared tail below swaps
        // it for the standard background image.
        int bgLeftDrawable = -1, bgMiddleDrawable = -1, bgRightDrawable = -1;

        // Overlays and the sparkle decoration are cleared first, so switching from a glass style
        // to any other shape does not keep the old overlay or sparkles.
        getBarControl().setBarOverlayDrawables(null, null, null);
        getBarControl().setBarDecoration(null, 1.5f);

        switch (shape)
        {
            case ROUNDED_GLASS:
                bgLeftDrawable = R.drawable.progressbar_bg_left;
                bgMiddleDrawable = R.drawable.progressbar_bg_middle;
                bgRightDrawable = R.drawable.progressbar_bg_right;
                // Overlay drawables are set only by the two glass shapes. Every other shape leaves
                // them cleared.
                getBarControl().setBarOverlayDrawables(
                        ActivityDrawableCache.getInstance().getDrawable(view.getContext(), R.drawable.progressbar_ol_left),
                        ActivityDrawableCache.getInstance().getDrawable(view.getContext(), R.drawable.progressbar_ol_middle),
                        ActivityDrawableCache.getInstance().getDrawable(view.getContext(), R.drawable.progressbar_ol_right));
                break;

            // Same as ROUNDED_GLASS except that it uses the level background images and adds a
            // sparkle bitmap as the bar decoration.
            case ROUNDED_GLASS_SPARKLES:
                bgLeftDrawable = R.drawable.progressbar_lvl_bg_left;
                bgMiddleDrawable = R.drawable.progressbar_lvl_bg_middle;
                bgRightDrawable = R.drawable.progressbar_lvl_bg_right;
                getBarControl().setBarDecoration(ActivityDrawableCache.getInstance().getBitmapDrawable(view.getContext(), R.drawable.progressbar_sparkles), 1.5f);
                getBarControl().setBarOverlayDrawables(
                        ActivityDrawableCache.getInstance().getDrawable(view.getContext(), R.drawable.progressbar_ol_left),
                        ActivityDrawableCache.getInstance().getDrawable(view.getContext(), R.drawable.progressbar_ol_middle),
                        ActivityDrawableCache.getInstance().getDrawable(view.getContext(), R.drawable.progressbar_ol_right));
                break;

            // All three background ids stay at -1, so this shape gets the standard background
            // pieces and the colour fill from the shared tail.
            case ROUNDED_BLUE:
                // Default background without overlay
                break;

            // Uses its own background set and returns early, so the shared tail never runs for it;
            // it chooses the fill colour the same way the tail does: orange, yellow, otherwise the
            // base fill.
            case ROUNDED_BROWN:
            {
                switch (color)
                {
                    case ORANGE:
                        fgDrawable = R.drawable.progressbar_fg_orange;
                        break;

                    case YELLOW:
                        fgDrawable = R.drawable.progressbar_fg_yellow;
                        break;

                    default:
                        fgDrawable = R.drawable.progressbar_fg;
                        break;
                }

                getBarControl().setBackgroundDrawables(
                        ActivityDrawableCache.getInstance().getDrawable(view.getContext(), R.drawable.progressbar_vip_bg_left),
                        ActivityDrawableCache.getInstance().getDrawable(view.getContext(), R.drawable.progressbar_vip_bg_mid),
                        ActivityDrawableCache.getInstance().getDrawable(view.getContext(), R.drawable.progressbar_vip_bg_right));
                getBarControl().setBarDrawables(
                        null,
                        ActivityDrawableCache.getInstance().getDrawable(view.getContext(), fgDrawable),
                        null);
                getBarControl().setBarMaskDrawables(
                        ActivityDrawableCache.getInstance().getBitmapDrawable(view.getContext(), R.drawable.progressbar_mask_left),
                        ActivityDrawableCache.getInstance().getBitmapDrawable(view.getContext(), R.drawable.progressbar_mask_right)
                );
                // Returning here skips the background fallback below, which would otherwise
                // replace the background set just above.
                return;
            }

            // Every other shape, DEFAULT included, uses a single middle background and a fill with
            // a right end cap. Only ORANGE has its own pair, so YELLOW and GREEN both get the base
            // fill.
            default:
            {
                int rightEndDrawable;

                switch (color)
                {
                    case ORANGE:
                        fgDrawable = R.drawable.userbar_xp_bar_fill_orange;
                        rightEndDrawable = R.drawable.userbar_bar_right_end_orange;
                        break;

                    default:
                        fgDrawable = R.drawable.userbar_xp_bar_fill;
                        rightEndDrawable = R.drawable.userbar_bar_right_end;
                        break;
                }

                getBarControl().setBarDrawables(
                        null,
                        ActivityDrawableCache.getInstance().getDrawable(view.getContext(), fgDrawable),
                        ActivityDrawableCache.getInstance().getDrawable(view.getContext(), rightEndDrawable));
                getBarControl().setBackgroundDrawables(null, ActivityDrawableCache.getInstance().getDrawable(view.getContext(), R.drawable.userbar_bar), null);
                // Returns before the shared tail, so this call sets no mask drawables for these
                // shapes.
                return;
            }
        }

        // Only ROUNDED_GLASS, ROUNDED_GLASS_SPARKLES and ROUNDED_BLUE reach this point; for
        // ROUNDED_BLUE all three ids are still -1 and become the standard background pieces.
        int bgLeft = bgLeftDrawable >= 0 ? bgLeftDrawable : R.drawable.progressbar_bg_left;
        int bgMiddle = bgMiddleDrawable >= 0 ? bgMiddleDrawable : R.drawable.progressbar_bg_middle;
        int bgRight = bgRightDrawable >= 0 ? bgRightDrawable : R.drawable.progressbar_bg_right;

        getBarControl().setBackgroundDrawables(
                ActivityDrawableCache.getInstance().getDrawable(view.getContext(), bgLeft),
                ActivityDrawableCache.getInstance().getDrawable(view.getContext(), bgMiddle),
                ActivityDrawableCache.getInstance().getDrawable(view.getContext(), bgRight));

        // Any colour other than ORANGE or YELLOW, for example GREEN, falls to the base fill.
        switch (color)
        {
            case ORANGE:
                fgDrawable = R.drawable.progressbar_fg_orange;
                break;

            case YELLOW:
                fgDrawable = R.drawable.progressbar_fg_yellow;
                break;

            default:
                fgDrawable = R.drawable.progressbar_fg;
                break;
        }
        getBarControl().setBarDrawables(
                null,
                ActivityDrawableCache.getInstance().getDrawable(view.getContext(), fgDrawable),
                null);
        // The masks are loaded as bitmap drawables rather than plain drawables, the same way the
        // ROUNDED_BROWN branch loads its mask pair.
        getBarControl().setBarMaskDrawables(
                ActivityDrawableCache.getInstance().getBitmapDrawable(view.getContext(), R.drawable.progressbar_mask_left),
                ActivityDrawableCache.getInstance().getBitmapDrawable(view.getContext(), R.drawable.progressbar_mask_right)
        );


    }

    @Override
    public void setValueDisplay(ValueDisplay type)
    {
        switch (type)
        {
            // The default label sits first but still matches only values other than VALUE and
            // VALUE_IN_PERCENT, and all of those show no label.
            default:
                getBarControl().setValueType(ProgressBarControl.LabelMode.NONE);
                break;

            case VALUE:
                getBarControl().setValueType(ProgressBarControl.LabelMode.VALUE);
                break;

            case VALUE_IN_PERCENT:
                getBarControl().setValueType(ProgressBarControl.LabelMode.VALUE_IN_PERCENT);
                break;
        }
    }

    @Override
    public void setTextAlign(TextAlign align)
    {
        // Any value other than LEFT, CENTER or RIGHT leaves the control's alignment as it was.
        switch (align)
        {
            case LEFT:
                getBarControl().setTextAlign(Paint.Align.LEFT);
                break;

            case CENTER:
                getBarControl().setTextAlign(Paint.Align.CENTER);
                break;

            case RIGHT:
                getBarControl().setTextAlign(Paint.Align.RIGHT);
                break;
        }
    }

    @Override
    public void setFont(String font, double size)
    {
        // The font name is resolved by the view-widget factory, and the size is narrowed from
        // double to float.
        getBarControl().setFont(ViewWidgetFactory.resolveFont(font), (float)size);
    }

    @Override
    public void setTextColor(int color)
    {
        getBarControl().setTextColor(color);
    }

    @Override
    public void setShowProgressAtZero(boolean show)
    {
        getBarControl().setShowProgressAtZero(show);
    }

    @Override
    public void setAnimated(boolean animated) {
        getBarControl().setAnimated(animated);
    }

    @Override
    public void setShowValue(boolean show) {
        // Showing the value maps to the control's exact-fill flag, not to the label mode chosen in
        // setValueDisplay.
        getBarControl().setExactFill(show);
    }
}
