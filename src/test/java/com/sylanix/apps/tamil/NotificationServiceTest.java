package com.sylanix.apps.tamil;

import android.content.Intent;

import com.sylanix.apps.tamil.notif.DailyNotificationJobTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NotificationServiceTest {

    @Test
    public void alarmStartPostsTheSameNotice() {
        Robolectric.buildService(NotificationService.class).create().get().onHandleIntent(new Intent());
        DailyNotificationJobTest.assertNoticeOpensHome();
    }
}
