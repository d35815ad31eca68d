package ng.gov.von.util;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.support.v4.app.NotificationCompat;

import ng.gov.von.R;

public class VONNotification {

	/**
	 * 
	 * @param title Title to be display on the notification
	 * @param notificationText Text to be shown on the notification
	 * @param notificationId Id to be used on the notification
	 * @param context  the context of the notification
	 */
	public static void showNotification(final String title,  final String notificationText, final int notificationId, final Activity context) {
		
					// BigTextStyle shows the full text when expanded, while the collapsed row
					// shows setContentText. Auto-cancel removes the notification on tap, and
					// DEFAULT_ALL uses the system sound, vibration and lights.
					final NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
		
					// Set Icon
					.setSmallIcon(R.drawable.von_logo)
					.setContentTitle(title)
					.setStyle(new NotificationCompat.BigTextStyle()
					.bigText(notificationText)
					.setBigContentTitle(title)
					.setSummaryText(notificationText))
					.setContentText(notificationText)
		
					// Dismiss Notification
					.setAutoCancel(true)
		
					// Set delivery pattern/sounds
					.setDefaults(Notification.DEFAULT_ALL)
					.setSubText("The Authoritative Choice");


			final NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			// Posting again with the same notificationId replaces the earlier notification instead
			// of adding a new one.
			notificationManager.notify(notificationId, builder.build());
	}
}
