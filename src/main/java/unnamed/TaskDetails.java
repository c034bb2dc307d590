/*
 * Holder for a task's id, type string and milestone ranges; the bounds are not checked for order.
 */
package unnamed;

import java.util.List;

public class TaskDetails {
    public int taskId;
    public String taskType;
    public List<TimeRange> milestones;

    public static class TimeRange {
        public long lowerBound;
        public long upperBound;

        public TimeRange() {}
    }
}
