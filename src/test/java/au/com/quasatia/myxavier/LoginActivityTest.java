/*
 * Drives LoginActivity through its fields and Log in button against the portal's accounts
 * alice:secret and bob:letmein. A good login must store the session and username and open
 * MainActivity; blank or refused input must show the matching error and store nothing; a saved
 * username is prefilled, and the forgot-password link opens a view intent.
 */
package au.com.quasatia.myxavier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.widget.EditText;
import android.widget.TextView;

import au.com.quasatia.myxavier.activity.LoginActivity;
import au.com.quasatia.myxavier.activity.MainActivity;
import au.com.quasatia.myxavier.constants.Constants;

import org.junit.Test;
import org.robolectric.Robolectric;

public class LoginActivityTest extends PortalTestCase {

	private LoginActivity login;

	private void logInWith(String username, String password) {
		// The activity is created on the first attempt only, so later attempts within a test type
		// over the same screen.
		if (login == null) {
			login = Robolectric.setupActivity(LoginActivity.class);
		}
		((EditText) login.findViewById(R.id.username)).setText(username);
		((EditText) login.findViewById(R.id.password)).setText(password);
		login.findViewById(R.id.loginButton).performClick();
		// AsyncTasks run inline, so draining the main looper delivers the login result.
		idle();
	}

	@Test
	public void aGoodAccountStoresTheSessionAndOpensHome() {
		logInWith("alice", "secret");

		assertEquals(MainActivity.class.getName(), nextScreen(login));
		// SchoolPortal names its session cookie SESSportal, so the stored value is the name=id
		// pair.
		assertTrue(prefs().getString(Constants.PREF_SESSION, "").startsWith("SESSportal="));
		assertEquals("alice", prefs().getString(Constants.PREF_USERNAME, null));
	}

	@Test
	public void blankFieldsAndRefusedAccountsShowTheLoginError() {
		// The test expects a lone space to count as a blank username.
		logInWith(" ", "secret");
		assertEquals("Login Error: Please enter your username.", dialog());
		logInWith("alice", "");
		assertEquals("Login Error: Please enter your password.", dialog());
		assertFalse(prefs().contains(Constants.PREF_SESSION));

		logInWith("alice", "wrong");
		assertEquals("Login Error: Wrong username or password.", dialog());
		assertFalse(prefs().contains(Constants.PREF_SESSION));
		// None of the three failed attempts started another screen.
		assertNull(nextScreen(login));
	}

	@Test
	public void theSavedUsernameIsFilledIn() {
		prefs().edit().putString(Constants.PREF_USERNAME, "bob").commit();
		login = Robolectric.setupActivity(LoginActivity.class);

		assertEquals("bob", ((EditText) login.findViewById(R.id.username)).getText().toString());
	}

	@Test
	public void forgotPasswordOpensThePortalsPasswordPage() {
		login = Robolectric.setupActivity(LoginActivity.class);
		TextView forgot = (TextView) login.findViewById(R.id.forgotPassword);
		((Spanned) forgot.getText()).getSpans(0, forgot.length(), URLSpan.class)[0].onClick(forgot);

		Intent intent = shadowOf(login).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		// A fixed address rather than portal.url(), so the link does not follow the port that
		// portal.url() reports.
		assertEquals("https://school.example/portal/user/password", intent.getDataString());
	}
}
