package ng.gov.von.service;

import android.annotation.TargetApi;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import ng.gov.von.R;

/**
 * A service that runs tasks in the background and tells the user of them: it counts the tasks
 * running, stops itself when the last one ends, and shows an ongoing progress notification and a
 * finished one. The ...O methods post on the app's upload channel (API 26 and later).
 */
public abstract class RootService extends Service {

    static final int PROGRESS_NOTIFICATION_ID = 0;
    static final int FINISHED_NOTIFICATION_ID = 1;
    static final String UPLOAD_CHANNEL = "von_uploads";

    private int mNumTasks = 0;

    public void taskStarted() {
        changeNumberOfTasks(1);
    }

    public void taskCompleted() {
        changeNumberOfTasks(-1);
    }

    private synchronized void changeNumberOfTasks(int delta) {
        mNumTasks += delta;
        if (mNumTasks <= 0) {
            stopSelf();
        }
    }

    protected void showProgressNotification(String caption, long completedUnits, long totalUnits) {
        manager().notify(PROGRESS_NOTIFICATION_ID, progressBuilder(caption, completedUnits, totalUnits).build());
    }

    @TargetApi(Build.VERSION_CODES.O)
    protected void showProgressNotificationO(String caption, long completedUnits, long totalUnits) {
        createChannel();
        manager().notify(PROGRESS_NOTIFICATION_ID, progressBuilder(caption, completedUnits, totalUnits).build());
    }

    protected void dismissProgressNotification() {
        manager().cancel(PROGRESS_NOTIFICATION_ID);
    }

    protected void showFinishedNotification(String caption, Intent intent, boolean success) {
        manager().notify(FINISHED_NOTIFICATION_ID, finishedBuilder(caption, intent, success).build());
    }

    @TargetApi(Build.VERSION_CODES.O)
    protected void showFinishedNotificationO(String caption, Intent intent, boolean success) {
        createChannel();
        manager().notify(FINISHED_NOTIFICATION_ID, finishedBuilder(caption, intent, success).build());
    }

    private NotificationCompat.Builder progressBuilder(String caption, long completedUnits, long totalUnits) {
        int percentComplete = totalUnits > 0 ? (int) ((100 * completedUnits) / totalUnits) : 0;
        return new NotificationCompat.Builder(this, UPLOAD_CHANNEL)
                .setSmallIcon(R.drawable.von_logo)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(caption)
                .setProgress(100, percentComplete, false)
                .setOngoing(true)
                .setAutoCancel(false);
    }

    private NotificationCompat.Builder finishedBuilder(String caption, Intent intent, boolean success) {
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        return new NotificationCompat.Builder(this, UPLOAD_CHANNEL)
                .setSmallIcon(success ? R.drawable.von_logo : R.drawable.von_logo_1)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(caption)
                .setAutoCancel(true)
                .setContentIntent(pendingIntent);
    }

    @TargetApi(Build.VERSION_CODES.O)
    private void createChannel() {
        manager().createNotificationChannel(new NotificationChannel(UPLOAD_CHANNEL,
                "Uploads", NotificationManager.IMPORTANCE_DEFAULT));
    }

    private NotificationManager manager() {
        return (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
    }
}
