/*
 * Launches the app the way the launcher would and follows each activity that the current one
 * starts, setting up every one fully, until a screen starts nothing.
 */
package au.com.quasatia.myxavier;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import portal.SchoolPortal;

/**
 * The README's start command, not a test: starts the portal stand-in with the command line in the
 * "portal" property, launches the manifest's launcher activity under Robolectric and prints the
 * screen that it lands on.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		// The portal property holds the port and the accounts separated by single spaces, as
		// SchoolPortal.main reads its arguments; without it the run fails on a null split.
		SchoolPortal.main(System.getProperty("portal").split(" "));
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);

		Application app = RuntimeEnvironment.getApplication();
		Intent next = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Activity screen = null;
		// Follows each screen that the last one opens
		while (next != null) {
			Class<? extends Activity> screenClass = Class.forName(next.getComponent().getClassName())
					.asSubclass(Activity.class);
			screen = Robolectric.buildActivity(screenClass, next).setup().get();
			// Only the first activity a screen starts is followed.
			next = shadowOf(screen).getNextStartedActivity();
		}
		System.out.println("Landed on " + screen.getClass().getSimpleName() + ": " + screen.getTitle());
	}
}
