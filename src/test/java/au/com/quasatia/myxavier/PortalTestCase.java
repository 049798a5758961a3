/*
 * Base for the app's Robolectric tests. Before each test it starts the one shared SchoolPortal on
 * first use and points Constants at it, runs AsyncTasks inline, and drops the WebServiceClient
 * singleton so the next getInstanceWith binds this test's application. The helpers drain the main
 * looper and read Robolectric's shadows for screens, dialogs and clicks.
 */
package au.com.quasatia.myxavier;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.Button;

import au.com.quasatia.myxavier.constants.Constants;
import au.com.quasatia.myxavier.webservices.WebServiceClient;

import java.lang.reflect.Field;
import java.util.ArrayList;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import portal.SchoolPortal;

/**
 * The app against one stand-in portal for the whole run. AsyncTasks run where they are started,
 * so that their results are posted when the test goes on.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class PortalTestCase {

	protected static SchoolPortal portal;
	protected Application app;

	@Before
	public void setUpPortal() throws Exception {
		if (portal == null) {
			// Port 0 lets the system choose a free port, which url() reads back.
			portal = new SchoolPortal(0, "alice:secret", "bob:letmein");
			// Constants reads it once, when it loads
			System.setProperty("xavier.url", portal.url());
		}
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		// The client keeps the first context that it is given, and each test has a new application
		Field shared = WebServiceClient.class.getDeclaredField("sharedInstance");
		shared.setAccessible(true);
		// A null target is how reflection writes a static field.
		shared.set(null, null);
		app = RuntimeEnvironment.getApplication();
	}

	protected SharedPreferences prefs() {
		return app.getSharedPreferences(Constants.XAVIER_PREFS, Context.MODE_PRIVATE);
	}

	protected void logIn() throws Exception {
		WebServiceClient.getInstanceWith(app).doLogin("alice", "secret");
	}

	/** Clicks the button of that text and lets the results post. */
	protected static void click(Activity activity, String text) {
		ArrayList<View> found = new ArrayList<View>();
		// TextView matching ignores case and accepts containment, so the first Button whose text
		// includes the string is clicked, and nothing is clicked if there is none.
		activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
		for (View view : found) {
			if (view instanceof Button) {
				view.performClick();
				break;
			}
		}
		idle();
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The class name of the next screen that the activity started, or null. */
	protected static String nextScreen(Activity activity) {
		Intent intent = shadowOf(activity).getNextStartedActivity();
		return intent == null ? null : intent.getComponent().getClassName();
	}

	/** The latest dialog's title and text, as "title: text". */
	protected static String dialog() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// For example, the title Login Error and the message Please enter your password. give
		// Login Error: Please enter your password.
		return dialog == null ? null : shadowOf(dialog).getTitle() + ": " + shadowOf(dialog).getMessage();
	}

	protected static <T extends Activity> T open(Class<T> screen, Intent intent) {
		// setup runs the lifecycle through onResume before the activity is returned.
		return Robolectric.buildActivity(screen, intent).setup().get();
	}
}
