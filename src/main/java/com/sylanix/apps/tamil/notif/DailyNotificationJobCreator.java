/*
 * Maps android-job tags to jobs: only DailyNotificationJob.TAG yields a new DailyNotificationJob,
 * and any other tag yields null.
 */
package com.sylanix.apps.tamil.notif;

import com.evernote.android.job.Job;
import com.evernote.android.job.JobCreator;

public class DailyNotificationJobCreator implements JobCreator {

    @Override
    public Job create(String tag) {
        return DailyNotificationJob.TAG.equals(tag) ? new DailyNotificationJob() : null;
    }
}
