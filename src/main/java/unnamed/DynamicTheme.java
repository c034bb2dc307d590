/*
 * Plain data holder for a named theme with start and end times, filled through setters after the
 * no-argument constructor.
 */
package unnamed;

import java.util.GregorianCalendar;

public class DynamicTheme {

    private String name;
    private GregorianCalendar startTime;
    private GregorianCalendar endTime;

    public DynamicTheme() {
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public GregorianCalendar getStartTime() {
        return startTime;
    }

    /**
     * The given calendar object itself is stored and later returned, so changing it elsewhere
     * changes this theme's time too.
     */
    public void setStartTime(GregorianCalendar startTime) {
        this.startTime = startTime;
    }

    public GregorianCalendar getEndTime() {
        return endTime;
    }

    public void setEndTime(GregorianCalendar endTime) {
        this.endTime = endTime;
    }

    @Override
    public String toString() {
        return "DynamicTheme{" +
                "name='" + name + '\'' +
                ", startTime=" + startTime +
                ", endTime=" + endTime +
                '}';
    }
}
