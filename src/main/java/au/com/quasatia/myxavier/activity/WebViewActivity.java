/*
 * Joins the base portal address and the page path from the intent, registers the saved session
 * cookie for that exact URL in the app-wide CookieManager, and makes a new WebView the whole
 * content before loading the URL.
 */
package au.com.quasatia.myxavier.activity;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import au.com.quasatia.myxavier.constants.Constants;


/**
 * Shows one portal page inside the app. The "URL" extra is the page's path under XAVIER_URL and
 * "TITLE" is the screen title; the stored session cookie goes with the request.
 */
public class WebViewActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The extra is appended as it is, with no separator added; a missing extra appends the
		// text null.
		String url = Constants.XAVIER_URL + getIntent().getStringExtra("URL");
		setTitle(getIntent().getStringExtra("TITLE"));
		
		// The portal's page sees the logged-in user through the "name=id" session cookie
		SharedPreferences prefs = getApplicationContext()
								 .getSharedPreferences(Constants.XAVIER_PREFS, MODE_PRIVATE);
		// Set before loadUrl so that the very first request already carries the cookie.
		CookieManager.getInstance().setCookie(url, prefs.getString(Constants.PREF_SESSION, ""));
		
		WebView webView = new WebView(this);
		// Links followed from the page stay in this view
		webView.setWebViewClient(new WebViewClient());
		setContentView(webView);
		
		webView.loadUrl(url);
	}
}
