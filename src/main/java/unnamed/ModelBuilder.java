/*
 * Builds a model object from parsed JSON and declares one error code.
 */
package unnamed;

public interface ModelBuilder {
	public final int ERROR_STATE_MODEL_DESERIALIZATION_ERROR = 9999;
	public Object build(Object json);
}
