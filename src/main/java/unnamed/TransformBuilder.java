package unnamed;

/**
 * Chainable methods that use the Matrix23 helper class to construct transform matrices.
 *
 */
public class TransformBuilder {

  /**
   * step holds each single operation. scratch receives the product because setProduct cannot write
   * into one of its own operands.
   */
  private Matrix23 step;
  private Matrix23 scratch;
  private Matrix23 matrix;

  /**
   * Construct a transform builder to work with the given existing matrix
   *
   * @param matrix to apply to
   */
  public TransformBuilder(Matrix23 matrix) {
    this.step = new Matrix23();
    this.scratch = new Matrix23();
    this.matrix = matrix;
    // Any existing content of the supplied matrix is discarded here.
    this.matrix.reset();
  }

  public TransformBuilder() {
    this(new Matrix23());
  }

  /**
   * Reset the transform to the identity matrix
   *
   * @return this
   */
  public TransformBuilder reset() {
    matrix.reset();
    return this;
  }

  public TransformBuilder rotate(double angle) {
    step.setRotation(angle);
    apply(step);
    return this;
  }

  public TransformBuilder translate(double x, double y) {
    step.setScale(x, y);
    step.setTranslation(0, 0);
    apply(step);
    return this;
  }

  public TransformBuilder scale(double x, double y) {
    step.setScale(1.0, 1.0);
    step.setTranslation(x, y);
    apply(step);
    return this;
  }

  private void apply(Matrix23 m) {
    // step * matrix applies the new step after everything built so far, so operations take effect
    // in call order.
    scratch.setProduct(m, matrix);
    matrix.set(scratch);
  }

  /**
   * Get a reference to the built matrix
   *
   * @return reference
   */
  public Matrix23 getMatrix() {
    // This is a live reference, so later builder calls keep changing it.
    return matrix;
  }
}
