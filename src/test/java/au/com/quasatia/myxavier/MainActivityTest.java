/*
 * Exercises the home screen with alice logged in through the real web-service client before each
 * test: page buttons and the WebView they lead to, Updates, Log out, the session check on resume,
 * the offline warning and push registration. The controller is kept so that a test can pause and
 * resume the same screen.
 */
package au.com.quasatia.myxavier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebView;

import au.com.quasatia.myxavier.activity.LoginActivity;
import au.com.quasatia.myxavier.activity.MainActivity;
import au.com.quasatia.myxavier.activity.NotificationActivity;
import au.com.quasatia.myxavier.activity.WebViewActivity;
import au.com.quasatia.myxavier.constants.Constants;
import au.com.quasatia.myxavier.webservices.WebServiceClient;

import com.google.android.gms.common.GooglePlayServicesUtil;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class MainActivityTest extends PortalTestCase {

	private ActivityController<MainActivity> controller;
	private MainActivity home;

	@Before
	public void logInFirst() throws Exception {
		logIn();
	}

	private void openHome() {
		// setup runs the lifecycle through onResume, so the resume-time checks and push
		// registration have already run when home is returned.
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		home = controller.get();
	}

	private void installPlayServices() {
		PackageInfo playServices = new PackageInfo();
		// The stub's availability check only asks the package manager for this package name, so an
		// otherwise empty PackageInfo is enough.
		playServices.packageName = GooglePlayServicesUtil.GOOGLE_PLAY_SERVICES_PACKAGE;
		shadowOf(app.getPackageManager()).installPackage(playServices);
	}

	@Test
	public void pageButtonsOpenTheirPortalPagesWithTheSession() {
		openHome();
		String[] titles = {"Contacts", "Calendar", "Sports", "Newsletter", "Timetable"};
		for (int i = 0; i < titles.length; i++) {
			click(home, titles[i]);
			// getNextStartedActivity removes the intent it returns, so each pass sees only the one
			// its own click started.
			Intent page = shadowOf(home).getNextStartedActivity();
			assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
			assertEquals(titles[i], page.getStringExtra("TITLE"));
			// Buttons and pageActions share one order: Sports is index 2, and its path is
			// sports/xavier-sports, as checked below.
			assertEquals(Constants.pageActions().get(i), page.getStringExtra("URL"));
		}

		click(home, "Sports");
		WebViewActivity sports = open(WebViewActivity.class, shadowOf(home).getNextStartedActivity());
		String url = portal.url() + "sports/xavier-sports";
		assertEquals("Sports", sports.getTitle());
		WebView webView = (WebView) ((ViewGroup) sports.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals(url, shadowOf(webView).getLastLoadedUrl());
		// The cookie sent to that page is exactly the stored name=id pair.
		assertEquals(prefs().getString(Constants.PREF_SESSION, null), CookieManager.getInstance().getCookie(url));
	}

	@Test
	public void updatesOpensTheUpdatesList() {
		openHome();
		click(home, "Updates");
		assertEquals(NotificationActivity.class.getName(), nextScreen(home));
	}

	@Test
	public void logOutEndsTheSessionOrShowsTheLogoutError() {
		openHome();
		String session = prefs().getString(Constants.PREF_SESSION, null);
		click(home, "Log out");
		assertEquals(LoginActivity.class.getName(), nextScreen(home));
		assertFalse(prefs().contains(Constants.PREF_SESSION));
		// A successful logout clears both the stored session and the CSRF token.
		assertFalse(prefs().contains(Constants.PREF_TOKEN));

		// The portal knows the session no more, and refuses a second logout
		prefs().edit().putString(Constants.PREF_SESSION, session).putString(Constants.PREF_TOKEN, "t").commit();
		click(home, "Log out");
		// A refused logout stays on home and keeps the stored session.
		assertNull(nextScreen(home));
		assertEquals("Logout Error: There was a problem logging you out. Please try again later.", dialog());
		assertEquals(session, prefs().getString(Constants.PREF_SESSION, null));
	}

	@Test
	public void resumingChecksTheSessionWhenOnline() throws Exception {
		openHome();
		assertNull(nextScreen(home));

		// The portal ends the session that stays stored
		String session = prefs().getString(Constants.PREF_SESSION, null);
		WebServiceClient.getInstanceWith(app).doLogout();
		// doLogout also clears the stored session, so it is written back, leaving only the portal
		// unaware of it.
		prefs().edit().putString(Constants.PREF_SESSION, session).commit();

		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		controller.pause().resume();
		idle();
		// Offline, resuming does not ask the portal, so home stays even though the session is
		// dead.
		assertNull(nextScreen(home));

		shadowOf(cm).setActiveNetworkInfo(network);
		controller.pause().resume();
		idle();
		// Back online, the portal refuses the session on resume and LoginActivity opens.
		assertEquals(LoginActivity.class.getName(), nextScreen(home));
	}

	@Test
	public void aLostConnectionShowsTheWarning() {
		installPlayServices();
		openHome();
		// CONNECTIVITY_ACTION with EXTRA_NO_CONNECTIVITY set to true is what the system broadcasts
		// when the last network is lost.
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)
				.putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, true));
		idle();
		assertEquals("Warning: There is currenlty no internet connection.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void pushRegistersOnceWithPlayServices() {
		installPlayServices();
		// Counted before home opens, because opening home registers one device.
		int devices = portal.devices.size();
		openHome();

		String regid = prefs().getString(Constants.PREF_REG_ID, null);
		// The portal filed the ID under the uid of the session's user; for alice, the first
		// account, that uid is 1, which matches the stored user id.
		assertEquals(prefs().getString(Constants.PREF_USERID, null), portal.devices.get(regid));
		assertEquals(1, prefs().getInt(Constants.PREF_APP_VERSION, 0));

		controller.pause().resume();
		// Resuming again registers nothing new and keeps the same ID.
		assertEquals(devices + 1, portal.devices.size());
		assertEquals(regid, prefs().getString(Constants.PREF_REG_ID, null));
	}

	@Test
	public void withoutPlayServicesItsDialogShowsAndNothingRegisters() {
		int devices = portal.devices.size();
		openHome();

		assertTrue(dialog().startsWith("Google Play services"));
		assertFalse(prefs().contains(Constants.PREF_REG_ID));
		assertEquals(devices, portal.devices.size());
	}
}
