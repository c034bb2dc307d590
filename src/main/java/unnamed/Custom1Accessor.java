/*
 * Tween subclass writing each interpolated value to the target sprite's custom1.
 */
package unnamed;

class Custom1Accessor extends Tween {
    @Override
    public void setValue(double value) {
        target.setCustom1(value);
    }
}
