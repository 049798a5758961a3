/*
 * Checks that the client fetches a CSRF token from the portal and keeps it in the shared
 * preferences.
 */
package au.com.quasatia.myxavier;

import static org.junit.Assert.assertTrue;

import au.com.quasatia.myxavier.constants.Constants;
import au.com.quasatia.myxavier.webservices.WebServiceClient;

import org.junit.Test;

public class WebServiceClientTest extends PortalTestCase {

	@Test
	public void theCsrfTokenIsFetchedAndStored() throws Exception {
		// SchoolPortal returns a fresh random id on each token request.
		WebServiceClient.getInstanceWith(app).getAndSaveCsrfToken();

		// The portal's 32 hex digits, without the line break that it sends
		assertTrue(prefs().getString(Constants.PREF_TOKEN, "").matches("[0-9a-f]{32}"));
	}
}
