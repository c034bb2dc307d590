/*
 * Tween subclass writing each interpolated value to the target sprite's custom2.
 */
package unnamed;

class Custom2Accessor extends Tween {
    @Override
    public void setValue(double value) {
        target.setCustom2(value);
    }
}
