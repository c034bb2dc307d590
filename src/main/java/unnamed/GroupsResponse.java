/*
 * Parses a reply of reward groups, each a group id plus RaceReward entries built from its tasks
 * list. parseGroup and parseTask point the inherited value table at the entry they read and
 * restore the saved table before returning. Items that are not tables, or that arrive while the
 * status is not successful, are left out.
 */
package unnamed;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

public class GroupsResponse extends ApiResponse {
    public static final ResponseFactory FACTORY = new ResponseFactory<Hashtable>() {
      @Override
      public ResponseStatus create(Hashtable values, Hashtable extras, int code) {
         return new GroupsResponse(values, extras, code);
      }
    };
    /**
     * Null when __content__ is absent, and empty if it is present but the status failed.
     */
    public List<RewardGroup> groups;

    private GroupsResponse(Hashtable values, Hashtable extras, int code) {
       super(values, extras, code);
       Vector content = getVector2("__content__", (Vector)null);
       if(content != null) {
          this.groups = new Vector();
          Iterator iterator = content.iterator();

          while(iterator.hasNext()) {
             Object item = iterator.next();
             RewardGroup group = this.parseGroup(item);
             if(status.isSuccess() && group != null) {
                this.groups.add(group);
             }
          }
       }

    }

    private RewardGroup parseGroup(Object item) {
       boolean isTable = item instanceof Hashtable;
       RewardGroup result = null;
       if(isTable) {
          // Parse the nested table, then restore the previous values.
          Hashtable savedValues = this.getValues();
          this.initValues((Hashtable)item);
          RewardGroup group = new RewardGroup();
          group.groupId = this.getInt("ID", 0);
          // A missing tasks list leaves rewards null rather than empty.
          Vector tasks = this.getVector2("tasks", (Vector)null);
          if(tasks != null) {
             group.rewards = new Vector();
             Iterator iterator = tasks.iterator();

             while(iterator.hasNext()) {
                Object task = iterator.next();
                RaceReward reward = this.parseTask(task);
                if(status.isSuccess() && reward != null) {
                   group.rewards.add(reward);
                }
             }
          }

          this.initValues(savedValues);
          result = group;
       }

       return result;
    }

    private RaceReward parseTask(Object item) {
       boolean isTable = item instanceof Hashtable;
       RaceReward result = null;
       if(isTable) {
          Hashtable savedValues = this.getValues();
          this.initValues((Hashtable)item);
          RaceReward reward = new RaceReward();
          // rank comes from the task's ID and amount from counter, both defaulting to 0. For
          // example, {ID: 2, counter: 1500} gives rank 2 with amount 1500.
          reward.rank = this.getInt("ID", 0);
          reward.amount = this.getLong("counter", 0L);
          this.initValues(savedValues);
          result = reward;
       }

       return result;
    }
}
