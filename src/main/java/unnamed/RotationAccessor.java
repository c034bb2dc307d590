/*
 * Tween subclass writing each interpolated value to the target sprite's rotation.
 */
package unnamed;

class RotationAccessor extends Tween {
    @Override
    public void setValue(double value) {
        target.setRotation(value);
    }
}
