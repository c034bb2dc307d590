/*
 * Holds the lobby's sizes, fonts and colours and applies them to text, button, input field and bar
 * widgets. Every length is the shorter screen side times a fixed fraction, so sizes follow the
 * current display. The enums carry the raw values: font size factors, font base names, colour ints
 * and popup frame assets. Dozens of aliases forward to a few core methods (getReferenceSize,
 * getSpacing, fontSize, fontName, colorOf, applyStyle), so changing a core method changes every
 * alias at once.
 */
package unnamed;

import android.content.res.Resources;
import android.util.DisplayMetrics;

/**
 * The lobby's text and layout styles. Every length is a fraction of the reference size, the
 * shorter side of the screen in pixels, so that layouts scale with the device. Fonts are theme
 * font base names, which ViewWidgetFactory.resolveFont turns into font files.
 * Callers use many names for the same value; each alias calls the one method that computes it.
 */
public final class CellStyles {

    /**
     * Factors rise from XXXSMALL to XHUGE. fontSize multiplies one by the reference size, so
     * XXXSMALL at 1000 is 16 px and XHUGE is 75 px.
     */
    public enum FontSize {
        XXXSMALL(0.016), XXSMALL(0.019), XSMALL(0.022), SMALL(0.026), NORMAL(0.03), LARGE(0.036),
        XLARGE(0.043), XXLARGE(0.05), HUGE(0.06), XHUGE(0.075);

        /** Pixel size as a fraction of the reference size: NORMAL is 30 at 1000. */
        public final double factor;

        FontSize(double factor) {
            this.factor = factor;
        }
    }

    /**
     * fontName returns the stored base name unchanged. No file extension or path is added here.
     */
    public enum FontWeight {
        LIGHT("SourceSansPro-Light"), NORMAL("SourceSansPro-Regular"), BOLD("SourceSansPro-Bold"), ITALIC("SourceSansPro-It");

        public final String fontName;

        FontWeight(String fontName) {
            this.fontName = fontName;
        }
    }

    /**
     * Picks a colour by the text's use, not by a chosen colour. TEXT and BUTTON hold the same int
     * but are separate constants, so == and switch still tell them apart.
     */
    public enum TextRole {
        TEXT(0xFFFFFFFF), LINK(0xFFFFD200), BUTTON(0xFFFFFFFF), INPUTFIELD(0xFF333333);

        public final int color;

        TextRole(int color) {
            this.color = color;
        }
    }

    /**
     * Unlike TextRole, these colours are chosen per call through applyStyle or applyColor, which
     * read the color field directly.
     */
    public enum TextColor {
        DEFAULT(0xFFFFFFFF), HIGHLIGHT(0xFFFFD200), MESSAGEBOX_YELLOW(0xFFFFE14D), GREY(0xFF9E9E9E),
        BIG_YELLOW(0xFFFFC600), TOP_BANNER_YELLOW(0xFFFFF200), BOOSTER_ORANGE(0xFFFF9600);

        public final int color;

        TextColor(int color) {
            this.color = color;
        }
    }

    /** Colours of a progress bar: the bar and its highlight. */
    public enum BarColor {
        BLUE_GREEN(0xFF1E88E5, 0xFF43D854), ORANGE(0xFFFF8A00, 0xFFFFC04D);

        public final int color;
        public final int highlightColor;

        BarColor(int color, int highlightColor) {
            this.color = color;
            this.highlightColor = highlightColor;
        }
    }

    /**
     * The popup frame: header image, background and overlay assets, the padding around header and
     * content (fractions of the popup width and height), the header height (fraction of the popup
     * height), the close button insets and, for tab strips, their height ratio.
     */
    public enum ColorScheme {
        DEFAULT("popup_base_header_default", "popup_base_content", null, 0.12, 0.1),
        DEFAULT_WITH_TABS("popup_base_header_tabs", "popup_base_content", null, 0.12, 0.1),
        GLASS_DIVIDER_BIG(null, "large_bg_divider", "large_bg_overlay", 0.14, 0.0),
        GLASS_NO_DIVIDER_BIG(null, "large_bg_no_divider", "large_bg_overlay", 0.14, 0.0),
        GREEN("popup_base_header_green", "popup_base_content", null, 0.12, 0.0);

        public final String image;
        public final String zoomedImage;
        public final String background;
        public final String zoomedBackground;
        public final String overlay;
        /**
         * This is an instance field set outside the constructor, so each constant gets its own
         * FloatRect with the same four values. No scheme can have different padding without
         * changing this line.
         */
        public final FloatRect padding = new FloatRect(0.03f, 0.02f, 0.03f, 0.03f);
        public final double headerHeight;
        public final double headerHeightZoomed;
        public final FloatRect closeInsets = new FloatRect(0.0f, 0.01f, 0.01f, 0.0f);
        /**
         * This is null for every constant, so any reader of it must handle null.
         */
        public final FloatRect zoomedCloseInsets = null;
        public final double heightRatio;

        ColorScheme(String image, String background, String overlay, double headerHeight, double heightRatio) {
            this.image = image;
            // The zoomed name is the base name plus the "_zoomed" suffix, so
            // "popup_base_header_green" gives "popup_base_header_green_zoomed". The GLASS schemes
            // have no header image, and their null stays null.
            this.zoomedImage = image == null ? null : image + "_zoomed";
            this.background = background;
            // There is no null check here, and Java string concatenation would turn a null
            // background into the text "null_zoomed". Every constant shown passes a non-null
            // background.
            this.zoomedBackground = background + "_zoomed";
            this.overlay = overlay;
            this.headerHeight = headerHeight;
            // The zoomed header is three quarters of the normal one: 0.12 becomes 0.09, and 0.14
            // becomes 0.105.
            this.headerHeightZoomed = headerHeight * 0.75;
            this.heightRatio = heightRatio;
        }
    }

    /** The popup title: its padding (fractions of the scale), font, colour and alignment. */
    public enum ColorMode {
        DEFAULT(TextColor.DEFAULT), YELLOW(TextColor.MESSAGEBOX_YELLOW), TABS_AS_TITLE(TextColor.DEFAULT);

        /**
         * Only the colour differs between modes. Padding, font, weight and alignment are the same
         * for all three.
         */
        private final TextColor color;

        ColorMode(TextColor color) {
            this.color = color;
        }

        /**
         * Each call builds a new FloatRect, so callers never share one instance.
         */
        public FloatRect getPadding() {
            return new FloatRect(0.02f, 0.01f, 0.02f, 0.01f);
        }

        public FontSize getFontSize() {
            return FontSize.XLARGE;
        }

        public FontWeight getFontWeight() {
            return FontWeight.BOLD;
        }

        public TextColor getColor() {
            return color;
        }

        public int getVertical() {
            return Alignment.ALIGN_CENTER_VERTICAL;
        }

        public int getHorizontal() {
            return Alignment.ALIGN_CENTER_HORIZONTAL;
        }
    }

    /** Names callers use for the popup frame. */
    public static final class PopupStyle {
        /**
         * These holder classes only give other names to existing enum constants, so == and switch
         * treat both names as the same value.
         */
        public static final ColorScheme DEFAULT = ColorScheme.DEFAULT;
    }

    public static final class LayoutStyle {
        public static final ColorScheme DEFAULT_WITH_TABS = ColorScheme.DEFAULT_WITH_TABS;
    }

    /** Names callers use for the title mode. */
    public static final class StyleMode {
        public static final ColorMode DEFAULT = ColorMode.DEFAULT;
    }

    public static final class AccentColor {
        public static final ColorMode YELLOW = ColorMode.YELLOW;
    }

    public static final class ColorStyle {
        public static final TextColor MESSAGEBOX_YELLOW = TextColor.MESSAGEBOX_YELLOW;
    }

    public static final class ColorType {
        public static final TextRole TEXT = TextRole.TEXT;
        public static final TextRole LINK = TextRole.LINK;
    }

    /**
     * These are fractions of the reference size, applied by getSpacing, getIconSize and sizeFor.
     */
    private static final double SPACING = 0.02;
    private static final double ICON = 0.2;
    private static final double BUTTON_HEIGHT = 0.09;
    private static final double BIG_BUTTON_HEIGHT = 0.11;
    /**
     * This colour is not scaled. Android colour ints are ARGB, so the top byte 0x33 (51 of 255)
     * makes the divider partly transparent.
     */
    private static final int DIVIDER_COLOR = 0x33FFFFFF;

    /**
     * A private constructor means no instances; everything here is static.
     */
    private CellStyles() {
    }

    // ---- sizes

    /** The shorter side of the screen in pixels. */
    public static double getReferenceSize() {
        // The metrics are read again on every call, never cached. Taking the minimum makes
        // rotation irrelevant: 1080x1920 and 1920x1080 both give 1080.
        DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
        return Math.min(metrics.widthPixels, metrics.heightPixels);
    }

    /**
     * Every alias in this group returns the whole reference size with no fraction. On a 1080 px
     * short side, getGridPadding and getRowHeight both give 1080.
     */
    public static double getBaseSize() { return getReferenceSize(); }
    public static double getUnit() { return getReferenceSize(); }
    public static double getUnitSize() { return getReferenceSize(); }
    public static double getBaseUnit() { return getReferenceSize(); }
    public static double getWidthUnit() { return getReferenceSize(); }
    public static double getHeightUnit() { return getReferenceSize(); }
    public static double getRowUnit() { return getReferenceSize(); }
    public static double getScale() { return getReferenceSize(); }
    public static double getFontScale() { return getReferenceSize(); }
    public static double baseSize() { return getReferenceSize(); }
    public static double unit() { return getReferenceSize(); }
    public static double unitSize() { return getReferenceSize(); }
    public static double rowHeight() { return getReferenceSize(); }
    public static double getRowHeight() { return getReferenceSize(); }
    public static double getContentHeight() { return getReferenceSize(); }
    public static double getCellHeight() { return getReferenceSize(); }
    public static double getReferenceHeight() { return getReferenceSize(); }
    public static double getGridPadding() { return getReferenceSize(); }

    /**
     * This is the raw width, so unlike getReferenceSize it changes when the screen rotates.
     */
    public static int getScreenWidth() {
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    /** The gap between neighbouring elements. */
    public static double getSpacing() {
        // On a 1080 px short side this is 1080 * 0.02 = 21.6.
        return getReferenceSize() * SPACING;
    }

    /**
     * Horizontal, vertical, padding, margin and gap names all return the same single spacing
     * value.
     */
    public static double spacing() { return getSpacing(); }
    public static double gap() { return getSpacing(); }
    public static double getGap() { return getSpacing(); }
    public static double margin() { return getSpacing(); }
    public static double getMargin() { return getSpacing(); }
    public static double getMarginX() { return getSpacing(); }
    public static double marginUnit() { return getSpacing(); }
    public static double padding() { return getSpacing(); }
    public static double getPadding() { return getSpacing(); }
    public static double getPaddingX() { return getSpacing(); }
    public static double getPaddingY() { return getSpacing(); }
    public static double paddingUnit() { return getSpacing(); }
    public static double inputPadding() { return getSpacing(); }
    public static double getTopPadding() { return getSpacing(); }
    public static double getHorizontalPadding() { return getSpacing(); }
    public static double getHorizontalSpacing() { return getSpacing(); }
    public static double getHorizontalGap() { return getSpacing(); }
    public static double getHorizontalItemSpacing() { return getSpacing(); }
    public static double getVerticalSpacing() { return getSpacing(); }
    public static double getVerticalGap() { return getSpacing(); }
    public static double getItemSpacing() { return getSpacing(); }
    public static double getListSpacing() { return getSpacing(); }
    public static double getButtonSpacing() { return getSpacing(); }
    public static double getRowSpacing() { return getSpacing(); }
    public static double lineSpacing() { return getSpacing(); }

    public static double getIconSize() {
        // On a 1080 px short side this is 1080 * 0.2 = 216. Icons get one size for both sides.
        return getReferenceSize() * ICON;
    }

    public static double iconWidth() { return getIconSize(); }

    /** The height of one line of NORMAL text. */
    public static double getLineHeight() {
        // At 1080, NORMAL is 32.4 px, so a line is 32.4 * 1.3 = 42.12. The float font size is
        // widened to double here.
        return fontSize(FontSize.NORMAL) * 1.3;
    }

    public static double lineHeight() { return getLineHeight(); }

    /** The height of an input field. */
    public static double defaultStyle() {
        // At 1080 this is 42.12 * 1.6 = 67.392. applyInputStyle uses it as the field height.
        return getLineHeight() * 1.6;
    }

    /** The height of a button of the given ButtonApi style; the big styles are taller. */
    public static int sizeFor(int buttonStyle) {
        // Only the two big styles count as big. Every other style, including STYLE_TRANSPARENT,
        // gets the standard height.
        boolean big = buttonStyle == ButtonApi.STYLE_BIG_GREEN || buttonStyle == ButtonApi.STYLE_BIG_BLUE;
        // The cast to int truncates: at 1080 the standard height is 97.2 → 97 and the big height
        // is 118.8 → 118.
        return (int) (getReferenceSize() * (big ? BIG_BUTTON_HEIGHT : BUTTON_HEIGHT));
    }

    /**
     * These return the button height, not a line height. getLineHeight(int) differs from
     * getLineHeight(), and the compiler picks by argument type, so an int argument silently
     * changes the meaning.
     */
    public static double getLineHeight(int buttonStyle) { return sizeFor(buttonStyle); }
    public static double scaledSize(int buttonStyle) { return sizeFor(buttonStyle); }
    public static double dp(int buttonStyle) { return sizeFor(buttonStyle); }
    public static double dimension(int buttonStyle) { return sizeFor(buttonStyle); }

    // ---- fonts and colours

    /** The pixel size of a font size. */
    public static float fontSize(FontSize size) {
        // The double product is narrowed to float, the type the widgets' setFont takes here.
        return (float) (getReferenceSize() * size.factor);
    }

    /**
     * lineHeight(FontSize) returns the font size itself, not getLineHeight's 1.3 times larger
     * value. sizeFor(FontSize) returns a float font size, while sizeFor(int) returns a button
     * height.
     */
    public static float resolveSize(FontSize size) { return fontSize(size); }
    public static float sizeOf(FontSize size) { return fontSize(size); }
    public static float sizeFor(FontSize size) { return fontSize(size); }
    public static float size(FontSize size) { return fontSize(size); }
    public static float sizeStyle(FontSize size) { return fontSize(size); }
    public static float style(FontSize size) { return fontSize(size); }
    public static float textStyle(FontSize size) { return fontSize(size); }
    public static float measureFont(FontSize size) { return fontSize(size); }
    public static float measureFontSize(FontSize size) { return fontSize(size); }
    public static float getFontSize(FontSize size) { return fontSize(size); }
    public static float getFontSizeValue(FontSize size) { return fontSize(size); }
    public static float getTextSize(FontSize size) { return fontSize(size); }
    public static float fontSizeFor(FontSize size) { return fontSize(size); }
    public static float lineHeight(FontSize size) { return fontSize(size); }

    /** The scale that font size fractions are multiplied by. */
    public static double getFontSize() { return getReferenceSize(); }

    /** The theme font base name of a weight. */
    public static String fontName(FontWeight weight) {
        // There is no null check, so a null weight throws NullPointerException here and in every
        // alias.
        return weight.fontName;
    }

    /**
     * style, textStyle, measureFont and lineHeight are overloaded on FontSize, FontWeight and
     * TextRole. Each returns something different (float size, String name, int colour), chosen by
     * the argument's type.
     */
    public static String resolveWeight(FontWeight weight) { return fontName(weight); }
    public static String weightOf(FontWeight weight) { return fontName(weight); }
    public static String fontWeight(FontWeight weight) { return fontName(weight); }
    public static String weightStyle(FontWeight weight) { return fontName(weight); }
    public static String style(FontWeight weight) { return fontName(weight); }
    public static String textStyle(FontWeight weight) { return fontName(weight); }
    public static String measureFont(FontWeight weight) { return fontName(weight); }
    public static String font(FontWeight weight) { return fontName(weight); }
    public static String fontFor(FontWeight weight) { return fontName(weight); }
    public static String getFont(FontWeight weight) { return fontName(weight); }
    public static String getFontName(FontWeight weight) { return fontName(weight); }
    public static String getFontWeight(FontWeight weight) { return fontName(weight); }
    public static String getFontWeightValue(FontWeight weight) { return fontName(weight); }
    public static String getTypeface(FontWeight weight) { return fontName(weight); }
    public static String lineHeight(FontWeight weight) { return fontName(weight); }

    public static String defaultWeight() {
        return fontName(FontWeight.NORMAL);
    }

    /** The text colour of a role. */
    public static int colorOf(TextRole role) {
        // A null role throws NullPointerException here, as it does through every alias below.
        return role.color;
    }

    public static int resolveRole(TextRole role) { return colorOf(role); }
    public static int roleOf(TextRole role) { return colorOf(role); }
    public static int textRole(TextRole role) { return colorOf(role); }
    public static int style(TextRole role) { return colorOf(role); }
    public static int textStyle(TextRole role) { return colorOf(role); }
    public static int styleFor(TextRole role) { return colorOf(role); }
    public static int color(TextRole role) { return colorOf(role); }
    public static int colorFor(TextRole role) { return colorOf(role); }
    public static int colorStyle(TextRole role) { return colorOf(role); }
    public static int textColor(TextRole role) { return colorOf(role); }
    public static int getColor(TextRole role) { return colorOf(role); }
    public static int getTextColor(TextRole role) { return colorOf(role); }
    public static int getTextStyle(TextRole role) { return colorOf(role); }
    public static int getRoleColor(TextRole role) { return colorOf(role); }

    /**
     * This is the TEXT role colour, the same int that applyStyle falls back to.
     */
    public static int getDefaultColor() {
        return colorOf(TextRole.TEXT);
    }

    public static int getDividerColor() {
        return DIVIDER_COLOR;
    }

    // ---- applying styles to widgets

    /** Sets the font and the text colour. Missing parts default to NORMAL size and weight and TEXT colour. */
    public static void applyStyle(StyledText text, FontSize size, FontWeight weight, TextColor color) {
        // Only the colour has a fallback: a null colour uses the TEXT role. A null size or weight
        // throws, because fontSize and fontName dereference them.
        text.setFont(fontName(weight), fontSize(size));
        text.setTextColor(color != null ? color.color : colorOf(TextRole.TEXT));
    }

    /**
     * This always sets the TEXT role colour, overwriting any colour the widget had before.
     */
    public static void applyStyle(StyledText text, FontSize size, FontWeight weight) {
        text.setFont(fontName(weight), fontSize(size));
        text.setTextColor(colorOf(TextRole.TEXT));
    }

    /**
     * The one-argument forms fill the other part with NORMAL. Both then go through the
     * three-argument applyStyle, which also resets the colour to TEXT.
     */
    public static void applyStyle(StyledText text, FontSize size) { applyStyle(text, size, FontWeight.NORMAL); }
    public static void applyStyle(StyledText text, FontWeight weight) { applyStyle(text, FontSize.NORMAL, weight); }
    /**
     * Every alias down to applyFontWeight forwards unchanged to the applyStyle or applyInputStyle
     * overload with the same parameters.
     */
    public static void apply(StyledText text, FontSize size, FontWeight weight) { applyStyle(text, size, weight); }
    public static void apply(StyledText text, FontSize size, FontWeight weight, TextColor color) { applyStyle(text, size, weight, color); }
    public static void apply(TextFieldWidget field) { applyInputStyle(field); }
    public static void apply(StyledText text, FontSize size) { applyStyle(text, size); }
    public static void apply(StyledText text, FontWeight weight) { applyStyle(text, weight); }
    public static void applyTextStyle(StyledText text, FontSize size, FontWeight weight, TextColor color) { applyStyle(text, size, weight, color); }
    public static void applyTextStyle(StyledText text, FontSize size, FontWeight weight) { applyStyle(text, size, weight); }
    public static void applyTextStyle(StyledText text, FontSize size) { applyStyle(text, size); }
    public static void applyTextStyle(StyledText text, FontWeight weight) { applyStyle(text, weight); }
    public static void applyFont(StyledText text, FontSize size, FontWeight weight, TextColor color) { applyStyle(text, size, weight, color); }
    public static void applyFont(StyledText text, FontSize size, FontWeight weight) { applyStyle(text, size, weight); }
    public static void applyFont(StyledText text, FontSize size) { applyStyle(text, size); }
    public static void applyFontWithColor(StyledText text, FontSize size, FontWeight weight, TextColor color) { applyStyle(text, size, weight, color); }
    public static void styleColoredText(StyledText text, FontSize size, FontWeight weight, TextColor color) { applyStyle(text, size, weight, color); }
    public static void applyFontStyle(StyledText text, FontSize size, FontWeight weight) { applyStyle(text, size, weight); }
    public static void applyDetailFont(StyledText text, FontSize size, FontWeight weight) { applyStyle(text, size, weight); }
    public static void styleText(StyledText text, FontSize size, FontWeight weight) { applyStyle(text, size, weight); }
    public static void styleText(StyledText text, FontSize size) { applyStyle(text, size); }
    public static void styleTextSize(StyledText text, FontSize size) { applyStyle(text, size); }
    public static void applySize(StyledText text, FontSize size) { applyStyle(text, size); }
    public static void applyFontSize(StyledText text, FontSize size) { applyStyle(text, size); }
    public static void applyFontWeight(StyledText text, FontWeight weight) { applyStyle(text, weight); }

    /** Sets only the text colour. */
    public static void applyColor(StyledText text, TextColor color) {
        // The font is left untouched, so this can follow an applyStyle call to change only the
        // colour. A null colour throws.
        text.setTextColor(color.color);
    }

    public static void apply(StyledText text, TextColor color) { applyColor(text, color); }
    public static void applyTextColor(StyledText text, TextColor color) { applyColor(text, color); }

    /** Gives a button one of the ButtonApi styles, with bold NORMAL button text. */
    public static void applyButtonStyle(ButtonApi button, int style) {
        // Whatever the style, the text is always bold NORMAL in the BUTTON role colour. The style
        // int is passed through unchecked.
        button.setStyle(style);
        button.setFont(fontName(FontWeight.BOLD), fontSize(FontSize.NORMAL));
        button.setTextColor(colorOf(TextRole.BUTTON));
    }

    public static void applyStyle(ButtonApi button, int style) { applyButtonStyle(button, style); }
    public static void apply(ButtonApi button, int style) { applyButtonStyle(button, style); }
    public static void styleButton(ButtonApi button, int style) { applyButtonStyle(button, style); }

    /** An icon button shows only its image, on no background. */
    public static void applyIconButtonStyle(ButtonApi button) {
        // The font and colour are still set even though this style has no background, so any text
        // label stays consistent.
        applyButtonStyle(button, ButtonApi.STYLE_TRANSPARENT);
    }

    /** A white input field with dark NORMAL text, one field height tall. */
    public static void applyInputStyle(TextFieldWidget field) {
        // The height is not the font size: at 1080 it is 67.392, which is 1.6 line heights.
        field.setStyle(TextFieldWidget.STYLE_WHITE);
        field.setFont(fontName(FontWeight.NORMAL), fontSize(FontSize.NORMAL));
        field.setTextColor(colorOf(TextRole.INPUTFIELD));
        field.setHeightValue(defaultStyle());
    }

    public static void applyStyle(TextFieldWidget field) { applyInputStyle(field); }

    public static void applyStyle(ProgressWidget bar, BarColor color) {
        // The bar colour and the highlight colour are passed in that order, taken from the same
        // BarColor constant.
        bar.setColors(color.color, color.highlightColor);
    }

    public static void styleBar(ButtonStyleWidget bar, ButtonStyleWidget.ButtonShape shape, ButtonStyleWidget.ButtonColor color) {
        // The shape and colour go straight to the widget. Nothing is scaled or resolved here.
        bar.setStyle(shape, color);
    }

    public static void styleProgressBar(ButtonStyleWidget bar, ButtonStyleWidget.ButtonShape shape, ButtonStyleWidget.ButtonColor color) {
        styleBar(bar, shape, color);
    }
}
