/*
 * Schedules a daily periodic job through the android-job library. When the job runs, or when
 * NotificationService calls showNotification, it posts one notification picked at random from
 * three. EXTRAS and TEXTS are parallel arrays: one index picks both the intent extra
 * LaunchActivity receives and the text shown, so the two arrays must keep the same length and
 * order. Tapping the notice opens LaunchActivity.
 */
package com.sylanix.apps.tamil.notif;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v4.app.NotificationCompat;

import com.evernote.android.job.Job;
import com.evernote.android.job.JobRequest;
import com.sylanix.apps.tamil.LaunchActivity;
import com.sylanix.apps.tamil.R;
import com.sylanix.apps.tamil.ReaderApplication;

import java.util.concurrent.TimeUnit;

/**
 * Once a day, a notice that opens the home screen at the last read page, the store or the
 * bookmarks.
 */
public class DailyNotificationJob extends Job {
    public static final String TAG = "daily_notification_job";

    private static final String[] EXTRAS = {"last_read", "open_store", "book_marks"};
    private static final String[] TEXTS = {
            "தாங்கள் கடைசியாக படித்த பக்கத்திலிருந்து தொடருங்கள்.",
            "புதிய புத்தகங்களை பாருங்கள்.",
            "தங்கள் புக்மார்க்குகளை பாருங்கள்."};

    public static void scheduleJob() {
        // setUpdateCurrent(true) makes a repeated call replace the pending request with this tag
        // instead of adding another, so calling scheduleJob more than once still leaves one daily
        // job.
        new JobRequest.Builder(TAG)
                .setPeriodic(TimeUnit.DAYS.toMillis(1))
                .setUpdateCurrent(true)
                .build()
                .schedule();
    }

    @NonNull
    @Override
    protected Result onRunJob(@NonNull Params params) {
        showNotification(getContext());
        return Result.SUCCESS;
    }

    public static void showNotification(Context context) {
        // The index is used for both EXTRAS and TEXTS, so getRandomNo must return a value from 0
        // to EXTRAS.length - 1 here.
        int index = ((ReaderApplication) context.getApplicationContext()).getRandomNo(0, EXTRAS.length);
        Intent intent = new Intent(context, LaunchActivity.class);
        // The extra's key and value are the same string; index 1, for example, puts "open_store"
        // under "open_store".
        intent.putExtra(EXTRAS[index], EXTRAS[index]);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and replaces its
        // extras, so the latest notice carries the latest extra.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        // setAutoCancel removes the notice once tapped; it is posted under the fixed id
        // TAG.hashCode(), so a new notice replaces an earlier one instead of stacking.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(TEXTS[index])
                .setContentIntent(pendingIntent)
                .setAutoCancel(true);
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE))
                .notify(TAG.hashCode(), builder.build());
    }
}
