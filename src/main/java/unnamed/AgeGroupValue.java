/*
 * Carries one FilterType in a final field as a state message, built by the constructor or of.
 */
package unnamed;

import unnamed.FilterRegistry.FilterType;

public class AgeGroupValue extends StateMessage {
    public final FilterType value;

    public AgeGroupValue(FilterType value) {
        this.value = value;
    }

    public static AgeGroupValue of(FilterType value) {
        return new AgeGroupValue(value);
    }
}
