/*
 * Lobby list item holding an id, an integer list, a label, a count and an exclusivity mode. The id
 * given at construction is also kept as the original id, which no setter changes.
 */
package unnamed;

import java.util.List;

public class SlotGroup implements LobbyListItem {
    private List<Integer> values;
    private String label;
    private int count;
    private String id;
    private String originalId;
    private ExclusivityMode exclusivity;
    
    public enum ExclusivityMode {
        Exclusive,
        NonExclusive,
    };


    public SlotGroup(String id, List<Integer> values) {
        this.id = id;
        this.values = values;
        this.originalId = this.id;
        // New groups start exclusive until setExclusivity changes the mode.
        exclusivity = ExclusivityMode.Exclusive;
    }
    
    public boolean containsValue(int value) {
        for (int i = 0; i < values.size(); i++) {
            // The Integer is unboxed for the comparison, so this is a numeric match and returns on
            // the first hit; a null element throws NullPointerException.
            if (values.get(i) == value) {
                return true;
            }
        }
        
        return false;
    }
    
    public void setExclusivity(ExclusivityMode exclusivity) {
        this.exclusivity = exclusivity;
    }
    
    public ExclusivityMode getExclusivity() {
        return this.exclusivity;
    }
    
    public String getId() {
        return id;
    }
    
    public void setValues(List<Integer> values) {
        this.values = values;
    }
    
    public List<Integer> getValues() {
        return values;
    }
    
    public String getOriginalId() {
        return originalId;
    }
    
    public void setLabel(String label) {
        this.label = label;
    }
    
    public String getLabel() {
        return label;
    }
    
    public void setCount(int count) {
        this.count = count;
    }
    
    public int getCount() {
        return count;
    }
}
