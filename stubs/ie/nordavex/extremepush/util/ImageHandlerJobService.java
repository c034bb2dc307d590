package ie.nordavex.extremepush.util;

import android.app.job.JobParameters;
import android.app.job.JobService;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the push SDK's image download job. NotificationHelper already shows the
 * notification when it schedules the job; this records the job ids it was started with.
 */
public class ImageHandlerJobService extends JobService {
    public static final List<Integer> startedJobs = new ArrayList<>();

    @Override
    public boolean onStartJob(JobParameters params) {
        startedJobs.add(params.getJobId());
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) { return false; }
}
