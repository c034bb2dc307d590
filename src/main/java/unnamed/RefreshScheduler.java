/*
 * Runs a repeating 50 ms task through Scheduler.schedulePeriodic. Each tick calls beforeRefresh on
 * every observer and then afterRefresh on every observer, all while holding the observer set's
 * lock. start schedules the task and stop cancels it and drops all observers. Additions and
 * removals lock the same set.
 */
package unnamed;

import java.util.HashSet;
import java.util.Set;

public class RefreshScheduler
{
	/**
	 * 20 updates per second corresponds to the 50 ms period passed to schedulePeriodic below.
	 */
	public static final int JACKPOT_VALUE_UPDATES_PER_SECOND = 20;
	private final TaskScheduler scheduler;
  private final Set<RefreshObserver> observers;
  private Cancelable scheduledTask;

  RefreshScheduler(TaskScheduler scheduler)
  {
    this.scheduler = scheduler;
    observers = new HashSet<RefreshObserver>();
  }

  public void stop()
  {
    cancelTask();
    clearObservers();
  }

  private void cancelTask()
  {
    if(scheduledTask != null) {
      scheduledTask.cancel();
      scheduledTask = null;
    }
  }

  public void start()
  {
    scheduleRefresh();
  }

	void scheduleRefresh() {
		// Cancelling first means repeated start calls leave only one task running.
		cancelTask();
		scheduledTask = Scheduler.schedulePeriodic(scheduler, new Scheduler.RepeatCallback() {
			@Override
			public boolean call() {
				synchronized (observers) {
					// The copy lets an observer add or remove observers from inside its callback.
					// The lock is reentrant on the same thread.
					Set<RefreshObserver> currentObservers = new HashSet<RefreshObserver>(observers);
					for (RefreshObserver observer : currentObservers) {
						observer.beforeRefresh();
					}

					for (RefreshObserver observer : currentObservers) {
						observer.afterRefresh();
					}
				}
				return true;
			}
		}, new long[]{50});
	}

	public void addObserver(RefreshObserver observer) {
		synchronized (observers) {
			observers.add(observer);
		}
	}

	public void removeObserver(RefreshObserver observer) {
		synchronized (observers) {
			observers.remove(observer);
		}
	}

	void clearObservers() {
		synchronized (observers) {
			observers.clear();
		}
	}
}
