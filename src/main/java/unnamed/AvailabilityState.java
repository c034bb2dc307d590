/*
 * Maps each availability state to a lowercase string. toString returns that string, and fromString
 * looks a state up from it without regard to case.
 */
package unnamed;

public enum AvailabilityState
{
    AVAILABLE("available"), 
    OPEN("open"), 
    BLOCKED("blocked"),
    NONE("none");
    
    private final String value;
    
    AvailabilityState(String value) {
        this.value = value;
    }
    
    @Override
    public String toString() {
        return this.value;
    }
    
    /**
     * Returns null for null input or for a string that matches no state. For example, "Open" gives
     * OPEN because the comparison ignores case.
     */
    public static AvailabilityState fromString(String stateString)
    {
        AvailabilityState result = null;
        if (stateString != null)
        {
            for (AvailabilityState state : AvailabilityState.values())
            {
                if (stateString.equalsIgnoreCase(state.toString()))
                {
                    result = state;
                    break;
                }
            }
        }
        
        return result;
    }
}
