/*
 * Follows a push from its broadcast to the Updates list: the test sends the push intent, finds the
 * posted notification by its text and opens NotificationActivity from that notification's own
 * intent. Real touch events then swipe a row's delete button in and out, and PushMessage's date
 * text is checked.
 */
package au.com.quasatia.myxavier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import au.com.quasatia.myxavier.activity.NotificationActivity;
import au.com.quasatia.myxavier.constants.Constants;
import au.com.quasatia.myxavier.model.PushMessage;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;

public class NotificationActivityTest extends PortalTestCase {

	/** Sends a message as the push service does and opens the notification that it posts. */
	private NotificationActivity push(String message, String dateSent) {
		// A RECEIVE action with the app's package as its category is how GCM addresses a push to
		// an app's receiver.
		app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE")
				.addCategory(app.getPackageName())
				.putExtra("message", message).putExtra("type", "news").putExtra("dateSent", dateSent));
		idle();
		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		for (Notification notification : shadowOf(manager).getAllNotifications()) {
			// Matched by text, since every push posts its own notification under a new id.
			if (message.equals(shadowOf(notification).getContentText())) {
				assertEquals(Constants.NOTIFICATIONS, shadowOf(notification).getContentTitle());
				// The saved Intent carries all the push's extras, so the activity opens just as a
				// tap would open it.
				return open(NotificationActivity.class, shadowOf(notification.contentIntent).getSavedIntent());
			}
		}
		throw new AssertionError("No notification for " + message);
	}

	private static String text(ListView list, int row, int id) {
		return ((TextView) list.getChildAt(row).findViewById(id)).getText().toString();
	}

	private static void swipe(ListView list, int row, float fromX, float toX) {
		View view = list.getChildAt(row);
		float y = view.getTop() + view.getHeight() / 2f;
		long now = SystemClock.uptimeMillis();
		// Coordinates are raw pixels: 250 to 20 is 230 px, well past 60 dp at Robolectric's
		// default density of 1.0, where the minimum is 60 px.
		list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, fromX, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_MOVE, toX, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(now, now + 200, MotionEvent.ACTION_UP, toX, y, 0));
		idle();
	}

	@Test
	public void pushedMessagesAreListedAndStoredThroughTheirNotification() {
		push("Sports day moved", "250314093000");
		NotificationActivity screen = push("Canteen open", "260314120000");
		ListView list = screen.getListView();

		// Both rows show although only the second notification opened the screen, so the list
		// holds stored messages and not just the intent's.
		assertEquals(2, list.getCount());
		assertEquals("Sports day moved", text(list, 0, R.id.not_text1));
		assertEquals("25-03-2014 09:30", text(list, 0, R.id.not_text2));
		assertEquals("Canteen open", text(list, 1, R.id.not_text1));
		assertTrue(prefs().getString(Constants.PREF_ALERTS, "").contains("Canteen open"));

		// Turning the device makes the screen anew with the same intent; the adapter counts what is stored
		screen.recreate();
		idle();
		assertEquals(2, screen.getListAdapter().getCount());
	}

	@Test
	public void swipingShowsAndHidesDeleteWhichRemovesTheMessage() {
		push("First", "250314093000");
		ListView list = push("Second", "250314100000").getListView();

		// Right to left (250 to 20) shows the delete button; left to right hides it again.
		swipe(list, 0, 250, 20);
		assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.delete).getVisibility());
		swipe(list, 0, 20, 250);
		assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.delete).getVisibility());

		swipe(list, 0, 250, 20);
		list.getChildAt(0).findViewById(R.id.delete).performClick();
		idle();
		assertEquals(1, list.getCount());
		assertEquals("Second", text(list, 0, R.id.not_text1));
		assertTrue(!prefs().getString(Constants.PREF_ALERTS, "").contains("First"));
	}

	@Test
	public void theDateSentIsFormattedOrFallsBackToNow() {
		PushMessage message = new PushMessage();
		// Read as day 25, month 03, year 14 and 09:30:00, which gives 25-03-2014 09:30.
		message.setDateSent("250314093000");
		assertEquals("25-03-2014 09:30", message.getDateSentFormatted());

		SimpleDateFormat format = new SimpleDateFormat("dd-MM-yyyy HH:mm");
		// The fallback is read at call time, so the text must match the time taken just before or
		// just after, which covers a minute turning over in between.
		String before = format.format(new Date());
		message.setDateSent("yesterday");
		String formatted = message.getDateSentFormatted();
		assertTrue(formatted.equals(before) || formatted.equals(format.format(new Date())));
		message.setDateSent(null);
		formatted = message.getDateSentFormatted();
		assertTrue(formatted.equals(before) || formatted.equals(format.format(new Date())));
	}
}
