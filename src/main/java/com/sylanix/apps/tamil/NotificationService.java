package com.sylanix.apps.tamil;

import android.app.IntentService;
import android.content.Intent;

import com.sylanix.apps.tamil.notif.DailyNotificationJob;

/**
 * Posts the daily notice when an alarm starts it.
 */
public class NotificationService extends IntentService {

    public NotificationService() {
        super("NotificationService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        DailyNotificationJob.showNotification(this);
    }
}
