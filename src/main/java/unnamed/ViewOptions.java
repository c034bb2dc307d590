/*
 * Plain options for showing a view: color scheme, color mode, alpha, visibility and scale mode.
 * They are built through a fluent Builder whose alias setters all forward to its four set methods.
 */
package unnamed;

public class ViewOptions {
    public CellStyles.ColorScheme style;
    public float alpha;
    public boolean visible;
    public CellStyles.ColorMode mode;
    public ScaleMode scaleMode;

    public static Builder builder() {
        return new Builder();
    }

    /**
     * Fields stay null until set, and build copies only those that were given. Unset ones keep the
     * defaults: null scheme and mode, 0 alpha, false visible.
     */
    public static class Builder {
        CellStyles.ColorScheme style;
        CellStyles.ColorMode mode;
        Boolean visible;
        Float alpha;
        /**
         * The scale mode instead starts as ScaledOriginal and is copied unconditionally, so
         * passing null to setScaleMode gives a null mode.
         */
        ScaleMode scaleMode = ScaleMode.ScaledOriginal;

        public Builder setStyle(CellStyles.ColorScheme style) {
            this.style = style;
            return this;
        }

        public Builder setMode(CellStyles.ColorMode mode) {
            this.mode = mode;
            return this;
        }

        public Builder setAlpha(float alpha) {
            this.alpha = alpha;
            return this;
        }

        public Builder setScaleMode(ScaleMode scaleMode) {
            this.scaleMode = scaleMode;
            return this;
        }

        /** The short names some screens use for the setters above. */
        public Builder style(CellStyles.ColorScheme style) {
            return setStyle(style);
        }

        public Builder mode(CellStyles.ColorMode mode) {
            return setMode(mode);
        }

        public Builder scaleMode(ScaleMode scaleMode) {
            return setScaleMode(scaleMode);
        }

        public Builder colorScheme(CellStyles.ColorScheme style) { return setStyle(style); }

        public Builder withStyle(CellStyles.ColorScheme style) { return setStyle(style); }

        /**
         * This overload takes a color scheme and forwards it to setStyle.
         */
        public Builder visible(CellStyles.ColorScheme style) { return setStyle(style); }

        public Builder colorMode(CellStyles.ColorMode mode) { return setMode(mode); }

        public Builder withMode(CellStyles.ColorMode mode) { return setMode(mode); }

        /**
         * style is overloaded, and the argument's static type picks the field: a ColorMode sets
         * the mode, a ColorScheme sets the style.
         */
        public Builder style(CellStyles.ColorMode mode) { return setMode(mode); }

        public Builder alpha(float alpha) { return setAlpha(alpha); }

        public ViewOptions build() {
            ViewOptions viewOptions = new ViewOptions();
            if (style != null) viewOptions.style = style;
            if (visible != null) viewOptions.visible = visible;
            if (alpha != null) viewOptions.alpha = alpha;
            if (mode != null) viewOptions.mode = mode;
            viewOptions.scaleMode = scaleMode;
            return viewOptions;
        }
    }
}
