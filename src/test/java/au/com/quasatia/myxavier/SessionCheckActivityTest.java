/*
 * Checks where SessionCheckActivity sends the user on start: online, the portal's answer about the
 * stored session decides; offline, MainActivity is chosen only when both a session and a CSRF
 * token are stored.
 */
package au.com.quasatia.myxavier;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import au.com.quasatia.myxavier.activity.LoginActivity;
import au.com.quasatia.myxavier.activity.MainActivity;
import au.com.quasatia.myxavier.activity.SessionCheckActivity;
import au.com.quasatia.myxavier.constants.Constants;

import org.junit.Test;
import org.robolectric.Robolectric;

public class SessionCheckActivityTest extends PortalTestCase {

	private String routed() {
		return nextScreen(Robolectric.setupActivity(SessionCheckActivity.class));
	}

	@Test
	public void onlineThePortalDecides() throws Exception {
		// A session id the portal never issued counts as logged out.
		prefs().edit().putString(Constants.PREF_SESSION, "SESSportal=unknown").commit();
		assertEquals(LoginActivity.class.getName(), routed());

		logIn();
		assertEquals(MainActivity.class.getName(), routed());
	}

	@Test
	public void offlineAStoredSessionAndTokenDecide() {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network the app treats the device as offline.
		shadowOf(cm).setActiveNetworkInfo(null);

		prefs().edit().putString(Constants.PREF_SESSION, "SESSportal=offline").commit();
		assertEquals(LoginActivity.class.getName(), routed());

		// The session stored earlier stays, so only the added token changes the route.
		prefs().edit().putString(Constants.PREF_TOKEN, "token").commit();
		assertEquals(MainActivity.class.getName(), routed());
	}
}
