/*
 * Turns a challenges reply into ChallengeSummary objects, each holding integer ids and TaskDetails
 * with counter/reward ranges. Parsing nests three levels: summary, task and reward. Each level
 * swaps the inherited value table to its nested entry and restores the saved one before returning,
 * so the inherited getters always read the innermost entry. Non-table items, and items met while
 * the status is not successful, are skipped.
 */
package unnamed;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

public class ChallengesResponse extends ApiResponse {
   public static final ResponseFactory FACTORY = new ResponseFactory<Hashtable>() {
      @Override
      public ResponseStatus create(Hashtable values, Hashtable extras, int code) {
         return new ChallengesResponse(values, extras, code);
      }
   };
   /**
    * Null when __content__ is absent; otherwise a list that stays empty if the status failed.
    */
   public List<ChallengeSummary> challenges;

   /**
    * Private, so instances come only from FACTORY.
    */
   private ChallengesResponse(Hashtable values, Hashtable extras, int code) {
      super(values, extras, code);
      Vector content = this.getVector2("__content__", (Vector)null);
      if(content != null) {
         this.challenges = new Vector();
         Iterator iterator = content.iterator();

         while(iterator.hasNext()) {
            Object item = iterator.next();
            ChallengeSummary challenge = this.parseChallenge(item);
            if(status.isSuccess() && challenge != null) {
               this.challenges.add(challenge);
            }
         }
      }

   }

   private ChallengeSummary parseChallenge(Object item) {
      boolean isTable = item instanceof Hashtable;
      ChallengeSummary result = null;
      if(isTable) {
         // Parse the nested table, then restore the previous values.
         Hashtable savedValues = this.getValues();
         this.initValues((Hashtable)item);
         ChallengeSummary challenge = new ChallengeSummary();
         challenge.position = this.getInt("ID", 0);
         challenge.name = this.getString2("startDate", (String)null);
         challenge.imageUrl = this.getString2("endDate", (String)null);
         challenge.rank = this.getInt2("timeToEnd", (Integer)null);
         // Only Number entries of gameIds are kept, narrowed with intValue. A missing list leaves
         // playerIds null.
         Vector gameIds = this.getVector2("gameIds", (Vector)null);
         if(gameIds != null) {
            challenge.playerIds = new Vector();
            Iterator idIterator = gameIds.iterator();

            while(idIterator.hasNext()) {
               Object id = idIterator.next();
               if(id instanceof Number) {
                  challenge.playerIds.add(Integer.valueOf(((Number)id).intValue()));
               }
            }
         }

         Vector taskDetails = this.getVector2("taskDetails", (Vector)null);
         if(taskDetails != null) {
            challenge.tasks = new Vector();
            Iterator taskIterator = taskDetails.iterator();

            while(taskIterator.hasNext()) {
               Object taskItem = taskIterator.next();
               TaskDetails task = this.parseTaskDetail(taskItem);
               if(status.isSuccess() && task != null) {
                  challenge.tasks.add(task);
               }
            }
         }

         // Puts back the table saved on entry, so the caller sees the same values it had before.
         this.initValues(savedValues);
         result = challenge;
      }

      return result;
   }

   /**
    * Builds one TaskDetails from a table, turning rewards into TimeRange milestones. A missing
    * rewards list leaves milestones null.
    */
   private TaskDetails parseTaskDetail(Object item) {
      boolean isTable = item instanceof Hashtable;
      TaskDetails result = null;
      if(isTable) {
         Hashtable savedValues = this.getValues();
         this.initValues((Hashtable)item);
         TaskDetails task = new TaskDetails();
         task.taskId = this.getInt("ID", 0);
         task.taskType = this.getString2("taskType", (String)null);
         Vector rewards = this.getVector2("rewards", (Vector)null);
         if(rewards != null) {
            task.milestones = new Vector();
            Iterator iterator = rewards.iterator();

            while(iterator.hasNext()) {
               Object rewardItem = iterator.next();
               TaskDetails.TimeRange reward = this.parseReward(rewardItem);
               if(status.isSuccess() && reward != null) {
                  task.milestones.add(reward);
               }
            }
         }

         this.initValues(savedValues);
         result = task;
      }

      return result;
   }

   private TaskDetails.TimeRange parseReward(Object item) {
      boolean isTable = item instanceof Hashtable;
      TaskDetails.TimeRange result = null;
      if(isTable) {
         Hashtable savedValues = this.getValues();
         this.initValues((Hashtable)item);
         TaskDetails.TimeRange reward = new TaskDetails.TimeRange();
         // lowerBound comes from counter and upperBound from reward, each 0 when absent. For
         // example, {counter: 5, reward: 100} gives the range 5 to 100.
         reward.lowerBound = this.getLong("counter", 0L);
         reward.upperBound = this.getLong("reward", 0L);
         this.initValues(savedValues);
         result = reward;
      }

      return result;
   }
}
