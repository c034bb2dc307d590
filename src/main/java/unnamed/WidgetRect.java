/*
 * Represents a mutable axis-aligned rectangle in doubles, with x and y as the top-left corner.
 * Helpers derive edges and centres, scale a size to an aspect ratio, and place a size inside a
 * bound by alignment flags. Most helpers return a new rectangle; alignTo and offset change this
 * one in place. The nested Builder lets callers give any mix of position, size and far edges and
 * fills in the rest when built.
 */
package unnamed;

public class WidgetRect {
    public double height;
    public double width;
    public double x;
    public double y;

    public static class Builder {
        /**
         * Boxed so that null marks a value never set; build treats each unset field differently.
         */
        private Double bottom;
        private Double height;
        private Double right;
        private Double width;
        private Double x;
        private Double y;

        private Builder() {
        }

        /**
         * Sets position and size together, so any right or bottom given later has no effect, since
         * build only uses them for unset values.
         */
        public Builder copyFrom(WidgetRect other) {
            this.x = Double.valueOf(other.x);
            this.y = Double.valueOf(other.y);
            this.width = Double.valueOf(other.width);
            Double valueOf = Double.valueOf(other.height);
            this.height = valueOf;
            return this;
        }

        public Builder setSize(double width, double height) {
            this.width = Double.valueOf(width);
            this.height = Double.valueOf(height);
            return this;
        }

        public Builder setPosition(double x, double y) {
            this.x = Double.valueOf(x);
            this.y = Double.valueOf(y);
            return this;
        }

        public Builder setX(double x) {
            this.x = Double.valueOf(x);
            return this;
        }

        public Builder setY(double y) {
            this.y = Double.valueOf(y);
            return this;
        }

        public Builder setWidth(double width) {
            this.width = Double.valueOf(width);
            return this;
        }

        public Builder setHeight(double height) {
            this.height = Double.valueOf(height);
            return this;
        }

        public Builder setRight(double right) {
            this.right = Double.valueOf(right);
            return this;
        }

        public Builder setBottom(double bottom) {
            this.bottom = Double.valueOf(bottom);
            return this;
        }

        /** Callers' short names for the setters above; inflate sets the size, from copies a rect. */
        public Builder x(double x) { return setX(x); }
        public Builder xAt(double x) { return setX(x); }
        public Builder y(double y) { return setY(y); }
        public Builder yAt(double y) { return setY(y); }
        public Builder width(double width) { return setWidth(width); }
        public Builder height(double height) { return setHeight(height); }
        public Builder right(double right) { return setRight(right); }
        public Builder rightAt(double right) { return setRight(right); }
        public Builder inflate(double width, double height) { return setSize(width, height); }
        public Builder from(WidgetRect other) { return copyFrom(other); }

        /**
         * Each value prefers its direct setting: x falls back to right − width and width to right
         * − x, with 0 when neither source is set. For example, right 100 and width 30 give x 70,
         * while x 10 and right 50 give width 40; the vertical pair works the same way with bottom
         * and height.
         */
        public WidgetRect build() {
            double x = 0.0d;
            Double givenX = this.x;
            if (givenX != null) {
                x = givenX.doubleValue();
            } else {
                Double givenRight = this.right;
                if (givenRight != null && this.width != null) {
                    x = givenRight.doubleValue() - this.width.doubleValue();
                }
            }
            double y = 0.0d;
            Double givenY = this.y;
            if (givenY != null) {
                y = givenY.doubleValue();
            } else {
                Double givenBottom = this.bottom;
                if (givenBottom != null && this.height != null) {
                    y = givenBottom.doubleValue() - this.height.doubleValue();
                }
            }
            double w = 0.0d;
            Double givenWidth = this.width;
            if (givenWidth != null) {
                w = givenWidth.doubleValue();
            } else {
                Double givenRight = this.right;
                if (givenRight != null) {
                    // x is already resolved here, so with only right set, x stays 0 and width
                    // equals right.
                    w = givenRight.doubleValue() - x;
                }
            }
            double h = 0.0d;
            Double givenHeight = this.height;
            if (givenHeight != null) {
                h = givenHeight.doubleValue();
            } else {
                Double givenBottom = this.bottom;
                if (givenBottom != null) {
                    h = givenBottom.doubleValue() - y;
                }
            }
            return new WidgetRect(x, y, w, h);
        }
    }

    /**
     * The only way to get a Builder, since its constructor is private.
     */
    public static Builder newBuilder() {
        return new Builder();
    }

    public WidgetRect() {
        this(0.0d, 0.0d, 0.0d, 0.0d);
    }

    public WidgetRect(double x, double y, double width, double height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    public WidgetRect(WidgetRect other) {
        this.x = other.x;
        this.y = other.y;
        this.width = other.width;
        this.height = other.height;
    }

    public double getRight() {
        return this.x + this.width;
    }

    public double getCenterX() {
        return this.x + (this.width / 2.0d);
    }

    public double getCenterY() {
        return this.y + (this.height / 2.0d);
    }

    public double getBottom() {
        return this.y + this.height;
    }

    public DSize getSize() {
        return new DSize(this.width, this.height);
    }

    public double getAspectRatio() {
        // A zero height reports Double.MAX_VALUE here, while toString prints 0 for the same case.
        return this.height != 0.0d ? this.width / this.height : Double.MAX_VALUE;
    }

    public static WidgetRect fitWidth(DSize source, double desired) {
        // Keeps the source's aspect ratio: a 200 by 100 source fitted to width 50 becomes 50 by
        // 25.
        double height = desired / (source.width / source.height);
        return new WidgetRect(0.0d, 0.0d, desired, height);
    }

    public static WidgetRect fitHeight(DSize source, double desired) {
        // The same 200 by 100 source fitted to height 50 becomes 100 by 50.
        double width = desired * (source.width / source.height);
        return new WidgetRect(0.0d, 0.0d, width, desired);
    }

    public static WidgetRect fitInside(WidgetRect destination, double aspectWidth, double aspectHeight) {
        double aspect = aspectWidth / aspectHeight;
        // All results are truncated to ints, and the offsets are relative to the destination's own
        // origin, not its x and y. A 100 by 100 destination at 16:9 gives height min(100, 56.25) →
        // 56, width min(100, 99.5…) → 99, and offsets 0 and 22.
        double desiredHeight = (int) Math.min(destination.height, destination.width / aspect);
        double desiredWidth = (int) Math.min(destination.width, aspect * desiredHeight);
        double offx = (int) ((destination.width - desiredWidth) / 2.0d);
        double offy = (int) ((destination.height / 2.0d) - (desiredHeight / 2.0d));
        return new WidgetRect(offx, offy, desiredWidth, desiredHeight);
    }

    /** fitAspect into the size of a rect. */
    public static DSize fitSize(DSize aspect, WidgetRect bounds) {
        return fitAspect(aspect, new DSize(bounds.width, bounds.height));
    }

    public static DSize fitAspect(DSize aspect, DSize bound) {
        // A bound wider than the aspect is limited by its height, otherwise by its width. Aspect
        // 2:1 in a 100 by 100 bound gives 100 by 50, while in a 300 by 100 bound it gives 200 by
        // 100.
        double aspectRatio = aspect.width / aspect.height;
        double desc = bound.width / bound.height;
        if (desc > aspectRatio) {
            return new DSize(bound.height * aspectRatio, bound.height);
        }
        return new DSize(bound.width, bound.width / aspectRatio);
    }

    // Low nibble of alignment is horizontal, high nibble vertical.
    public void alignTo(double x, double y, int alignment) {
        double w = this.width;
        double h = this.height;
        // A value outside the listed horizontal or vertical cases leaves that coordinate
        // unchanged, and the width and height are kept as given.
        int hh = alignment & Alignment.MASK_VERTICAL;
        switch (alignment & Alignment.MASK_HORIZONTAL) {
            case Alignment.ALIGN_LEFT:
                this.x = x;
                break;
            case Alignment.ALIGN_RIGHT:
                this.x = x - w;
                break;
            case Alignment.ALIGN_CENTER_HORIZONTAL:
                this.x = x - (w / 2.0d);
                break;
        }
        switch (hh) {
            case Alignment.ALIGN_TOP:
                this.y = y;
                return;
            case Alignment.ALIGN_CENTER_VERTICAL:
                this.y = y - (h / 2.0d);
                return;
            case Alignment.ALIGN_BOTTOM:
                this.y = y - h;
                return;
            default:
                return;
        }
    }

    public static WidgetRect alignWithin(DSize bound, DSize size, int alignment) {
        WidgetRect result = new WidgetRect(0.0d, 0.0d, size.width, size.height);
        // Horizontal values other than right or centered stay at the left, and vertical values
        // other than centered or bottom stay at the top.
        switch (alignment & Alignment.MASK_HORIZONTAL) {
            case Alignment.ALIGN_RIGHT:
                // Centering in a 100-wide bound places a 30-wide size at x 35; a size larger than
                // the bound gets a negative offset.
                result.x += bound.width - size.width;
                break;
            case Alignment.ALIGN_CENTER_HORIZONTAL:
                result.x += (bound.width - size.width) / 2.0d;
                break;
        }
        switch (alignment & Alignment.MASK_VERTICAL) {
            case Alignment.ALIGN_TOP:
            default:
                return result;
            case Alignment.ALIGN_CENTER_VERTICAL:
                result.y += (bound.height - size.height) / 2.0d;
                return result;
            case Alignment.ALIGN_BOTTOM:
                result.y += bound.height - size.height;
                return result;
        }
    }

    public static WidgetRect alignWithinRect(WidgetRect bound, DSize size, int alignment) {
        // The bound's size is truncated to ints before aligning, and its origin is added
        // afterwards. Centering 30 wide in a bound at x 5 with width 100.9 therefore gives x 40.
        WidgetRect result = alignWithin(new DSize((int) bound.width, (int) bound.height), size, alignment);
        result.x += bound.x;
        result.y += bound.y;
        return result;
    }

    @Override
    public String toString() {
        return "WidgetRect{x=" + this.x + ", y=" + this.y + ", width=" + this.width + ", height=" + this.height + ", aspectRatio = " + (this.height != 0.0d ? this.width / this.height : 0.0d) + '}';
    }

    public WidgetRect inflate(double extraHorizontal, double extraVertical) {
        // Grows each side by the given amount, so (10, 10, 20, 20) inflated by 5 and 2 becomes (5,
        // 8, 30, 24); negative amounts shrink it.
        return new WidgetRect(this.x - extraHorizontal, this.y - extraVertical, this.width + (extraHorizontal * 2.0d), this.height + (2.0d * extraVertical));
    }

    public WidgetRect inflateBy(double extraLeft, double extraTop, double extraRight, double extraBottom) {
        // Each edge moves outward by its own amount, so width grows by left plus right and height
        // by top plus bottom.
        return new WidgetRect(this.x - extraLeft, this.y - extraTop, this.width + extraLeft + extraRight, this.height + extraTop + extraBottom);
    }

    /** The same size at (0, 0). */
    public WidgetRect atOrigin() {
        return new WidgetRect(0, 0, this.width, this.height);
    }

    /** Moves this rect by the given amounts. */
    public void offset(double dx, double dy) {
        this.x += dx;
        this.y += dy;
    }

    public WidgetRect translate(double dx, double dy) {
        return new WidgetRect(this.x + dx, this.y + dy, this.width, this.height);
    }

    public boolean contains(float x, float y) {
        // Left and top edges are inside and right and bottom edges are not, so two adjacent
        // rectangles never both contain a point on their shared edge.
        if (x >= this.x && x < getRight() && y >= this.y && y < getBottom()) {
            return true;
        }
        return false;
    }

    public double xAt(double a) {
        // The fraction maps across the width: 0 gives x, 1 gives the right edge and 0.5 the
        // centre.
        return this.x + (this.width * a);
    }

    public double yAt(double a) {
        return this.y + (this.height * a);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        WidgetRect that = (WidgetRect) o;
        // Double.compare treats NaN as equal to itself and 0.0 as different from −0.0, which
        // matches the Double hash codes used below.
        if (Double.compare(that.x, this.x) != 0 || Double.compare(that.y, this.y) != 0 || Double.compare(that.width, this.width) != 0 || Double.compare(that.height, this.height) != 0) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Combines the four coordinate hashes with the usual multiplier 31, consistent with
        // equals.
        int result = Double.valueOf(this.x).hashCode();
        result = 31 * result + Double.valueOf(this.y).hashCode();
        result = 31 * result + Double.valueOf(this.width).hashCode();
        result = 31 * result + Double.valueOf(this.height).hashCode();
        return result;
    }
}
