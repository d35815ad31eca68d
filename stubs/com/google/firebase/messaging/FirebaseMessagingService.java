package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Stand-in for Firebase Cloud Messaging's service (the messaging service can't be had here): a
 * message reaches the app as the platform delivers it, an intent with the action
 * com.google.firebase.MESSAGING_EVENT sent to the app's declared service, which becomes a
 * RemoteMessage handed to onMessageReceived on a worker thread, as the service gives it; the
 * start waits for it to return.
 */
public class FirebaseMessagingService extends Service {

    public static final String ACTION_MESSAGING_EVENT = "com.google.firebase.MESSAGING_EVENT";

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && ACTION_MESSAGING_EVENT.equals(intent.getAction())) {
            final RemoteMessage message = new RemoteMessage(intent.getExtras());
            Thread worker = new Thread(new Runnable() {
                @Override
                public void run() {
                    onMessageReceived(message);
                }
            }, "Messaging");
            worker.start();
            try {
                worker.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
