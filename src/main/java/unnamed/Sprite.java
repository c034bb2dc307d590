package unnamed;

/**
 * A drawable rectangle with the values tweens change: position, size, alpha, rotation, scale, a
 * frame and two free values. TweenBuilder names the value it changes by one of the TYPE numbers;
 * TweenManager's accessors write alpha, rotation, width, height and the two custom values.
 */
public class Sprite {
    public static final int TYPE_X = 1;
    public static final int TYPE_Y = 2;
    public static final int TYPE_XY = 6;
    public static final int TYPE_ALPHA = 7;
    public static final int TYPE_ROTATION = 8;
    public static final int TYPE_SCALE_X = 9;
    public static final int TYPE_SCALE_Y = 10;
    public static final int TYPE_SCALE = 11;

    private double x, y, width, height;
    private double alpha = 1, rotation, scaleX = 1, scaleY = 1;
    private double frame, offsetY, custom1, custom2, progress;

    public Sprite(double x, double y, double width, double height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    public double getX() { return x; }
    public void setX(double x) { this.x = x; }
    public double getY() { return y; }
    public void setY(double y) { this.y = y; }
    public void setPosition(double x, double y) { this.x = x; this.y = y; }
    public double getWidth() { return width; }
    public void setWidth(double width) { this.width = width; }
    public double getHeight() { return height; }
    public void setHeight(double height) { this.height = height; }
    public double getAlpha() { return alpha; }
    public void setAlpha(double alpha) { this.alpha = alpha; }
    public double getRotation() { return rotation; }
    public void setRotation(double rotation) { this.rotation = rotation; }
    public double getAngle() { return rotation; }
    /** The uniform scale is the horizontal one; setScale sets both. */
    public double getScale() { return scaleX; }
    public void setScale(double scale) { scaleX = scale; scaleY = scale; }
    public double getScaleX() { return scaleX; }
    public void setScaleX(double scaleX) { this.scaleX = scaleX; }
    public double getScaleY() { return scaleY; }
    public void setScaleY(double scaleY) { this.scaleY = scaleY; }
    public double getFrame() { return frame; }
    public void setFrame(double frame) { this.frame = frame; }
    public double getOffsetY() { return offsetY; }
    public void setOffsetY(double offsetY) { this.offsetY = offsetY; }
    public double getCustom1() { return custom1; }
    public void setCustom1(double custom1) { this.custom1 = custom1; }
    public double getCustom2() { return custom2; }
    public void setCustom2(double custom2) { this.custom2 = custom2; }
    /** How far the last tween on this sprite has come, 0..1. */
    public double getProgress() { return progress; }
    public void setProgress(double progress) { this.progress = progress; }

    /** The values a tween of this type changes: one, or two for TYPE_XY. */
    double[] getValues(int type) {
        switch (type) {
            case TYPE_X: return new double[]{x};
            case TYPE_Y: return new double[]{y};
            case TYPE_XY: return new double[]{x, y};
            case TYPE_ALPHA: return new double[]{alpha};
            case TYPE_ROTATION: return new double[]{rotation};
            case TYPE_SCALE_X: return new double[]{scaleX};
            case TYPE_SCALE_Y: return new double[]{scaleY};
            case TYPE_SCALE: return new double[]{scaleX, scaleY};
            default: throw new IllegalArgumentException("tween type " + type);
        }
    }

    void setValues(int type, double[] v) {
        switch (type) {
            case TYPE_X: x = v[0]; break;
            case TYPE_Y: y = v[0]; break;
            case TYPE_XY: x = v[0]; y = v[1]; break;
            case TYPE_ALPHA: alpha = v[0]; break;
            case TYPE_ROTATION: rotation = v[0]; break;
            case TYPE_SCALE_X: scaleX = v[0]; break;
            case TYPE_SCALE_Y: scaleY = v[0]; break;
            case TYPE_SCALE: scaleX = v[0]; scaleY = v.length > 1 ? v[1] : v[0]; break;
            default: throw new IllegalArgumentException("tween type " + type);
        }
    }
}
