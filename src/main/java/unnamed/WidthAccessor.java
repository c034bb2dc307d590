/*
 * Tween subclass writing each interpolated value to the target sprite's width.
 */
package unnamed;

class WidthAccessor extends Tween {
    @Override
    public void setValue(double value) {
        target.setWidth(value);
    }
}
