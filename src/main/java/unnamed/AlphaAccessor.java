/*
 * Tween subclass that writes each interpolated value to the target sprite's alpha.
 */
package unnamed;

class AlphaAccessor extends Tween {
    @Override
    public void setValue(double value) {
        target.setAlpha(value);
    }
}
