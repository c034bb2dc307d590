/*
 * Turns a challenge list reply into ChallengeDefinition objects, each with its milestone tasks and
 * optional reward. The constructor walks the __content__ list and hands each entry to
 * parseChallenge, which hands each milestone to parseMilestone. Both parsers point the inherited
 * value table at the nested entry so the shared getInt/getString2 readers work on it, then put the
 * previous table back; that swap is the state the three methods share. Entries that are not
 * tables, or that arrive while the status is not successful, are dropped.
 */
package unnamed;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

public class ChallengeListResponse extends ApiResponse {
   public static final ResponseFactory FACTORY = new ResponseFactory<Hashtable>() {
      @Override
      public ResponseStatus create(Hashtable values, Hashtable extras, int code) {
         return new ChallengeListResponse(values, extras, code);
      }
   };
   /**
    * Null when __content__ is absent, and an empty list when it is present but the status failed.
    */
   public List<ChallengeDefinition> challenges;

   public ChallengeListResponse(Hashtable values, Hashtable extras, int code) {
      super(values, extras, code);
      // The null default makes a missing list skip parsing instead of failing.
      Vector content = this.getVector2("__content__", (Vector)null);
      if(content != null) {
         this.challenges = new Vector();
         Iterator iterator = content.iterator();

         while(iterator.hasNext()) {
            Object item = iterator.next();
            ChallengeDefinition challenge = this.parseChallenge(item);
            // Non-table items come back null from parseChallenge and are skipped here.
            if(status.isSuccess() && challenge != null) {
               this.challenges.add(challenge);
            }
         }
      }

   }

   /**
    * Returns null for anything that is not a Hashtable, leaving the value table untouched.
    */
   private ChallengeDefinition parseChallenge(Object item) {
      boolean isTable = item instanceof Hashtable;
      ChallengeDefinition result = null;
      if(isTable) {
         // Parse the nested table, then restore the previous values.
         Hashtable savedValues = this.getValues();
         this.initValues((Hashtable)item);
         ChallengeDefinition challenge = new ChallengeDefinition();
         challenge.id = this.getInt("ID", 0);
         // These integer and string fields default to null when absent, while ID defaults to 0 and
         // GamesCommon to false.
         challenge.challengeTemplateId = this.getInt2("ChallengeTemplateId", (Integer)null);
         challenge.contentSet = this.getString2("ContentSet", (String)null);
         challenge.name = this.getString2("Name", (String)null);
         challenge.startDate = this.getString2("startDate", (String)null);
         challenge.endDate = this.getString2("endDate", (String)null);
         challenge.gamesCommon = this.getBoolean("GamesCommon", false);
         String channel = this.getString2("Channel", (String)null);
         if(channel != null) {
            // channel is only set when Channel is present.
            challenge.channel = Audience.fromName(channel);
         }

         // Milestones stays null when absent, so callers must tell a missing list from an empty
         // one.
         Vector milestones = this.getVector2("Milestones", (Vector)null);
         if(milestones != null) {
            challenge.milestones = new Vector();
            Iterator milestoneIterator = milestones.iterator();

            while(milestoneIterator.hasNext()) {
               Object milestoneItem = milestoneIterator.next();
               ChallengeTask task = this.parseMilestone(milestoneItem);
               if(status.isSuccess() && task != null) {
                  challenge.milestones.add(task);
               }
            }
         }

         challenge.timeToEnd = this.getLong("timeToEnd", (Long)null);
         String challengeType = this.getString2("ChallengeType", (String)null);
         if(challengeType != null) {
            // challengeType is only set when ChallengeType is present.
            challenge.challengeType = SortDirection.fromString(challengeType);
         }

         // Restores the caller's table. parseMilestone uses the same pattern, so each level puts
         // back exactly what it found.
         this.initValues(savedValues);
         result = challenge;
      }

      return result;
   }

   /**
    * Parses one milestone table into a ChallengeTask, and non-table items give null. Numeric
    * fields default to 0, and the code-backed type fields stay unset when their keys are absent.
    */
   private ChallengeTask parseMilestone(Object item) {
      boolean isTable = item instanceof Hashtable;
      ChallengeTask result = null;
      if(isTable) {
         Hashtable savedValues = this.getValues();
         this.initValues((Hashtable)item);
         ChallengeTask task = new ChallengeTask();
         task.id = this.getInt("ID", 0);
         task.challengeId = this.getInt("challengeId", 0);
         String milestoneType = this.getString2("MilestoneTypeCode", (String)null);
         if(milestoneType != null) {
            task.type = TaskType.fromString(milestoneType);
         }

         task.ordinal = this.getInt("Ordinal", 0);
         task.target = this.getLong("Target", 0L);
         task.count = this.getLong("count", 0L);
         String rewardType = this.getString2("RewardTypeCode", (String)null);
         if(rewardType != null) {
            task.thresholdType = ThresholdType.fromString(rewardType);
         }

         task.nrgsId = this.getInt("NrgsId", 0);
         // Only Number entries are kept, each narrowed with intValue, so 12.9 would be stored as
         // 12 and strings are ignored.
         Vector nrgsIds = this.getVector2("NrgsIds", (Vector)null);
         if(nrgsIds != null) {
            task.nrgsIds = new Vector();
            Iterator nrgsIterator = nrgsIds.iterator();

            while(nrgsIterator.hasNext()) {
               Object id = nrgsIterator.next();
               if(id instanceof Number) {
                  int idValue = ((Number)id).intValue();
                  task.nrgsIds.add(Integer.valueOf(idValue));
               }
            }
         }

         Vector abTestingIds = this.getVector2("ABTestingNrgsIds", (Vector)null);
         if(abTestingIds != null) {
            task.abTestingNrgsIds = new Vector();
            Iterator abTestingIterator = abTestingIds.iterator();

            while(abTestingIterator.hasNext()) {
               Object id = abTestingIterator.next();
               if(id instanceof Number) {
                  int idValue = ((Number)id).intValue();
                  task.abTestingNrgsIds.add(Integer.valueOf(idValue));
               }
            }
         }

         task.boosterPackageName = this.getString2("BoosterPackageName", (String)null);
         task.milestoneTypeScalingId = this.getInt("MilestoneTypeScalingId", 0);
         task.minBet = this.getLong("MinBet", 0L);
         task.minimumBetMultiplier = this.getInt("MinimumBetMultiplier", 0);
         // Read last because initValues below switches the table to the reward map, so any field
         // read after it would come from MilestoneRewards instead of the milestone.
         Hashtable rewardValues = this.getHashtable("MilestoneRewards", (Hashtable)null);
         if(rewardValues != null) {
            ChallengeReward reward = new ChallengeReward();
            this.initValues(rewardValues);
            reward.twists = this.getLong("Twists", 0L);
            reward.boosterPercentage = this.getInt("BoosterPercentage", 0);
            reward.boosterType = this.getString2("BoosterType", (String)null);
            reward.boosterDurationMinutes = this.getLong("BoosterDurationMinutes", 0L);
            reward.vipPoints = this.getInt("VipPoints", 0);
            reward.freeSpins = this.getInt("FreeSpins", 0);
            task.reward = reward;
         }

         // Restores the caller's table whether or not the reward map replaced it.
         this.initValues(savedValues);
         result = task;
      }

      return result;
   }
}
