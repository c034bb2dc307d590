/*
 * Tween subclass writing each interpolated value to the target sprite's height.
 */
package unnamed;

class HeightAccessor extends Tween {
    @Override
    public void setValue(double value) {
        target.setHeight(value);
    }
}
