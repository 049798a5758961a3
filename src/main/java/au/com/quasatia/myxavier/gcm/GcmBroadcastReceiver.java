/*
 * Turns each push intent that carries a message extra into a system notification whose tap starts
 * NotificationActivity with every extra of the push. One static counter, seeded from the clock
 * when the class loads, is both the notification id and the PendingIntent request code, and it is
 * bumped before each post.
 */
package au.com.quasatia.myxavier.gcm;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import au.com.quasatia.myxavier.R;
import au.com.quasatia.myxavier.activity.NotificationActivity;
import au.com.quasatia.myxavier.constants.Constants;


/**
 * Receives the push messages that GCM delivers and posts a notification for each. Its tap opens
 * NotificationActivity with the message's extras (message, type, url, dateSent).
 */
public class GcmBroadcastReceiver extends BroadcastReceiver {

	/**
	 * Each message gets its own notification and request code, so an earlier one keeps its
	 * extras.
	 */
	private static int notificationId = (int) System.currentTimeMillis();
	
	@Override
	public void onReceive(Context context, Intent intent) {
		
		Bundle extras = intent.getExtras();
		// With no extras or no message text nothing is posted and the counter is left unchanged.
		if (extras == null || extras.getString("message") == null) {
			Log.i("Push Message - ", "Received a push without a message");
			return;
		}
		
		// The cast keeps only the clock's low 32 bits, so ids may be negative; the increment wraps
		// at Integer.MAX_VALUE.
		notificationId++;
		
		Intent notificationIntent = new Intent(context, NotificationActivity.class);
		notificationIntent.putExtras(extras);
		// Needed because a tap on a notification starts the activity outside any existing task.
		notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		PendingIntent contentIntent = PendingIntent.getActivity(context, notificationId,
				notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		
		Notification notification = new Notification.Builder(context)
				.setSmallIcon(R.drawable.ic_stat_notify)
				.setContentTitle(Constants.NOTIFICATIONS)
				.setContentText(extras.getString("message"))
				.setContentIntent(contentIntent)
				.setAutoCancel(true)
				.getNotification();
		
		NotificationManager notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.notify(notificationId, notification);
	}
}
