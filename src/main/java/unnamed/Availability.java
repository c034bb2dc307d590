/*
 * Contract for anything that can answer whether it is currently available.
 */
package unnamed;

public interface Availability {
    boolean isAvailable();
}
