/*
 * Starts LaunchActivity and takes the next alarm it scheduled. It checks the repeat interval and
 * that the alarm's PendingIntent targets NotificationService. It then runs that service on the
 * same intent and leaves the check of the posted notice to
 * DailyNotificationJobTest.assertNoticeOpensHome.
 */
package com.sylanix.apps.tamil;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;

import com.sylanix.apps.tamil.notif.DailyNotificationJobTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class NotificationServiceTest {

    @Test
    public void homeSetsTheTwelveHourAlarmThatPostsTheSameNotice() {
        LaunchActivity home = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        AlarmManager alarms = (AlarmManager) home.getSystemService(Context.ALARM_SERVICE);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).getNextScheduledAlarm();
        // 12 × 60 × 60 × 1000 = 43,200,000 ms, twelve hours.
        assertEquals(12 * 60 * 60 * 1000L, alarm.getIntervalMs());
        Intent intent = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(NotificationService.class.getName(), intent.getComponent().getClassName());

        // Only create() is run; onHandleIntent is called directly on the test thread, so the
        // notice is posted before the check that follows.
        Robolectric.buildService(NotificationService.class, intent).create().get().onHandleIntent(intent);
        DailyNotificationJobTest.assertNoticeOpensHome();
    }
}
