/*
 * Checks the daily notice from three sides. A periodic job under DailyNotificationJob.TAG must
 * exist with a one-day interval. ReaderApplication.getNextHourOfDayInMillis must land one hour
 * ahead. Running that job through the job library's JobProxy.Common, inside a created
 * NotificationService, must post one notification whose tap intent opens LaunchActivity. The first
 * and third tests make no scheduling call of their own; they read the requests that exist when
 * they run.
 */
package com.sylanix.apps.tamil.notif;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.evernote.android.job.Job;
import com.evernote.android.job.JobManager;
import com.evernote.android.job.JobProxy;
import com.evernote.android.job.JobRequest;
import com.evernote.android.job.util.JobCat;
import com.sylanix.apps.tamil.LaunchActivity;
import com.sylanix.apps.tamil.NotificationService;
import com.sylanix.apps.tamil.ReaderApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.LocalTime;
import java.time.ZoneOffset;
import java.util.Arrays;
import java.util.Set;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class DailyNotificationJobTest {

    @Test
    public void startSchedulesOneDailyJob() {
        Set<JobRequest> requests = JobManager.instance().getAllJobRequestsForTag(DailyNotificationJob.TAG);
        assertEquals(1, requests.size());
        JobRequest request = requests.iterator().next();
        assertTrue(request.isPeriodic());
        // One day is 24 * 60 * 60 * 1000 = 86,400,000 ms.
        assertEquals(24 * 60 * 60 * 1000L, request.getIntervalMs());
    }

    @Test
    public void theNextHourIsAnHourFromNow() {
        TimeZone zone = TimeZone.getDefault();
        // away from midnight, where the hour of the day is 0
        TimeZone.setDefault(TimeZone.getTimeZone(LocalTime.now(ZoneOffset.UTC).getHour() == 0 ? "GMT+05:00" : "GMT"));
        try {
            long now = System.currentTimeMillis();
            long next = ((ReaderApplication) RuntimeEnvironment.getApplication()).getNextHourOfDayInMillis();
            // Expects 3,600,000 ms ahead, with 1000 ms of slack for the time between reading now
            // and the call.
            assertEquals(60 * 60 * 1000L, next - now, 1000);
        } finally {
            // Restores the default zone so later tests in the same JVM see the one they started
            // with.
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void runningTheJobPostsANoticeThatOpensHome() {
        // Takes the first request under the tag and reads its job id, so that job must already
        // exist.
        JobRequest request = JobManager.instance().getAllJobRequestsForTag(DailyNotificationJob.TAG).iterator().next();
        NotificationService service = Robolectric.buildService(NotificationService.class).create().get();
        JobProxy.Common common = new JobProxy.Common(service, new JobCat("test"), request.getJobId());
        // Runs the pending request for that id and expects SUCCESS before any notification is
        // checked.
        assertEquals(Job.Result.SUCCESS, common.executeJobRequest(common.getPendingRequest(true, true), null));
        assertNoticeOpensHome();
    }

    /**
     * Public and static so other tests can reuse it. It reads the notification manager of the
     * Robolectric application and needs exactly one posted notification.
     */
    public static void assertNoticeOpensHome() {
        Context context = RuntimeEnvironment.getApplication();
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(manager).getAllNotifications().size());
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        Intent intent = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(LaunchActivity.class.getName(), intent.getComponent().getClassName());
        // Counts which of the three extras are set; exactly one must be. For example, last_read
        // alone gives 1 and passes, while last_read together with book_marks gives 2 and fails.
        int extras = 0;
        for (String extra : Arrays.asList("last_read", "open_store", "book_marks")) {
            extras += intent.getStringExtra(extra) != null ? 1 : 0;
        }
        assertEquals(1, extras);
    }
}
