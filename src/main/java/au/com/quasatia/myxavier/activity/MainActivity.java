/*
 * Home screen. Each time it resumes it checks Google Play Services and listens for connectivity
 * changes. If no usable push registration id is stored, it registers the device with GCM and the
 * web service in the background. When online, it also checks the session and sends the user to
 * LoginActivity if the session is invalid. The registration id and the app version code it was
 * saved under are kept in "MyXavierPrefs", which ties a registration to one build. Buttons open
 * notifications, web pages chosen by the view tag, or a background logout. The back button is
 * ignored.
 */
package au.com.quasatia.myxavier.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import au.com.quasatia.myxavier.R;
import au.com.quasatia.myxavier.constants.Constants;
import au.com.quasatia.myxavier.view.OkDialog;
import au.com.quasatia.myxavier.webservices.WebServiceClient;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.util.ArrayList;

public class MainActivity extends Activity {

	/**
	 * Request code handed to the Play Services error dialog. Nothing in this class reads it back.
	 */
	private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
	private GoogleCloudMessaging gcm;
	/**
	 * Set from preferences in onResume and replaced by PushRegisterProcess after a fresh
	 * registration.
	 */
	private String regid;
	/**
	 * Lets onPause unregister only while the receiver is registered. Unregistering a receiver that
	 * is not registered throws IllegalArgumentException.
	 */
	private boolean receiverRegistered = false;
	
	/**
	 * Default logout error text. It is shown when the server refuses the logout, and replaced with
	 * the exception text when the call throws; each logout starts again from the default.
	 */
	private static final String LOGOUT_ERROR = "There was a problem logging you out. Please try again later.";
	private String returnedResultResponse = LOGOUT_ERROR;
	
    private BroadcastReceiver mConnReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			
			// A broadcast without the extra defaults to false and is logged as having network.
			boolean noConnectivity = intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY,false);
			if (noConnectivity) {
				Toast toast= Toast.makeText(context, "Warning: There is currenlty no internet connection.", Toast.LENGTH_LONG);
				toast.show();
				Log.i("NETWORK CHECK", "****** No Network");
			} else {
				Log.i("NETWORK CHECK", "****** Has Network");
			}
		}
				
    };
	
	/**
	 * Paired with onPause, which undoes this and clears receiverRegistered.
	 */
	private void registerReceivers(){
	     registerReceiver(mConnReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));        
	     receiverRegistered = true;
	}
    
    @Override
    protected void onCreate(Bundle savedstate) {
    	super.onCreate(savedstate);
        setContentView(R.layout.activity_main);
        setTitle("My Xavier");
    }
    
    @Override
    protected void onResume() {
    	super.onResume();
    	
    	// When this is false, checkPlayServices has already shown a recovery dialog or called
    	// finish(), and no push registration is attempted.
    	if(checkPlayServices()) {
    		
    		registerReceivers();
    		
    		// Get the Google Cloud Messaging instance object    		
    		gcm = GoogleCloudMessaging.getInstance(this);
     
            // Load the device id
            regid = getRegistrationId(getApplicationContext());
     
            // Check if regid already exists and saved
            if (regid.isEmpty()) {
                // Do the process in background thread
            	new PushRegisterProcess().execute();
            }
    	}
    	else
    	{
    		Log.i("Google Play Service Error - ", "No valid Google Play Services APK found.");
    	}
    	
    	Log.i("Main Activity", "****** OnResume Called");
    	// The session check runs whether or not Play Services is available. It is skipped offline,
    	// so losing the network never forces a return to login.
    	if (isOnline()) {
    		Log.i("Main Activity", "****** There is internet. Now checking the session");
            new SessionCheckProcess ().execute();               
        }
    }
    
    @Override
    protected void onPause()
	{
		super.onPause();
		if (receiverRegistered) {
			unregisterReceiver(mConnReceiver);
			receiverRegistered = false;
		}
	}
        
    //Disable back button
 	@Override
 	public void onBackPressed() {
 		return;
 	}
    
    public boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when there is no active network, so that case reports
        // offline before isConnectedOrConnecting is called.
        return cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isConnectedOrConnecting();
    }
    
    public void doLogout_click(View w) {
    	
    	new LogoutProcess ().execute();
    }
    
    public void doAlerts_click(View w) {
    	
    	Intent intent = new Intent(this, NotificationActivity.class);
	    startActivity(intent);
    }
    
    public void doWebView_click(View w)
    {
    	String tag = (String) w.getTag();
    	// The tag must be a numeric string, or parseInt throws NumberFormatException. The same
    	// index selects the page action and its title from the two parallel lists.
    	int webIndex = Integer.parseInt(tag);
    	
    	// The tag equal to Constants.ALERTS_BUTTON opens nothing here.
    	if (webIndex != Constants.ALERTS_BUTTON) {
    		
    		ArrayList<String> pageActions = Constants.pageActions();
    		ArrayList<String> pageTitles = Constants.pageTitles();
        	
    		String pageAction = pageActions.get(webIndex);
    		String pageTitle = pageTitles.get(webIndex);
        	
    		Intent intent = new Intent(this, WebViewActivity.class);
        	intent.putExtra("URL", pageAction);
        	intent.putExtra("TITLE", pageTitle);
        	startActivity(intent);
    	}
    }
    
    private void gotoLoginActivity()
	{
    	Intent i = new Intent(this, LoginActivity.class);
    	startActivity(i);    	
	}
    
    private class LogoutProcess extends AsyncTask <String, Integer, Integer> {
	    
    	@Override
        protected Integer doInBackground(String... params) {
    		
    		Integer result = 0;
    		// Resets the message so that an exception text from an earlier logout is not shown for
    		// a later refusal.
    		returnedResultResponse = LOGOUT_ERROR;
			try {
				WebServiceClient wsClient = WebServiceClient.getInstanceWith(getApplicationContext());
				boolean returnedResult = wsClient.doLogout();
				
				// Maps the boolean to 1 or 0 so that onPostExecute can test a single Integer.
				result = (returnedResult? 1: 0);
				
			} catch (Exception ex) {
				Log.v("Error logging out - ", String.valueOf(ex.getMessage()));
				returnedResultResponse = "An error occurred while logging out. The error was: " 
										 + ex.getMessage();
				result = 0;
			}
    		      
            return result;
        }
    	
        @Override
        protected void onPostExecute(Integer result) {
        	if (result == 1) {
	        	//Logout success, goto login activity
        		gotoLoginActivity();
	        	
        	} else {
        		//Logout error - display warning
	        	OkDialog logoutError = new OkDialog();
        		
	        	Bundle bundle = new Bundle();
        		bundle.putString("title","Logout Error");
        		bundle.putString("message", returnedResultResponse);
        		logoutError.setArguments(bundle);
        		
        		logoutError.show(getFragmentManager(), "tag");
        	}
        }
    }
    
    
    /**
     * Any exception counts as an invalid session. A server error while online therefore also leads
     * to LoginActivity.
     */
    private class SessionCheckProcess extends AsyncTask <String, Integer, Integer> {
	    
    	@Override
        protected Integer doInBackground(String... params) {
    		
    		Integer result = 0;
			try {
				WebServiceClient wsClient = WebServiceClient.getInstanceWith(getApplicationContext());
				boolean returnedResult = wsClient.checkLoginStatus();
				
				result = (returnedResult? 1: 0);
				
			} catch (Exception ex) {
				Log.v("Error logging in - ", String.valueOf(ex.getMessage()));
				result = 0;
			}
    		      
            return result;
        }
    	
        @Override
        protected void onPostExecute(Integer result) {
        	if (result == 0) {
	        	//Session is invalid, goto login activity
	        	gotoLoginActivity();
        	} 
        }
    }
    
    
    /**
     * Returns an error message. The empty string means registration succeeded and no dialog is
     * shown.
     */
    private class PushRegisterProcess extends AsyncTask <Void, String, String> {
	    
    	@Override
        protected String doInBackground(Void... params) {
    		
    		String msg = "";
			try {
				// Creates the GCM instance only if none is set yet.
				if (gcm == null) {
					gcm = GoogleCloudMessaging.getInstance(getApplicationContext());
		        }
				
				// Replace Sender ID with your project number from Google Developer console
				regid = gcm.register("YOUR_GCM_SENDER_ID");
				
				Log.i("Google Play Registration - ", "Device registered, registration ID =" + regid);
				
				WebServiceClient wsClient = WebServiceClient.getInstanceWith(getApplicationContext());
				// The id is saved locally only after the web service accepts it. After a rejection
				// the preference stays empty, so the next onResume tries to register again.
				boolean result = wsClient.doPushNotificationRegistration(regid);
								
				if (result)
				{
					storeRegistrationId(regid);
				} else {
					msg = "An error ocurred registering your device. Please try again later.";
				}
				
			} catch (Exception ex) {
				
				Log.v("Google Play Service Error - ", String.valueOf(ex.getMessage()));
				msg = "An error occurred while registering for push notification. The error was: " 
										 + ex.getMessage();
				
			}
    		      
            return msg;
        }
    	
		/**
		 * Saves the id together with the current version code, which getRegistrationId compares on
		 * later resumes.
		 */
		private void storeRegistrationId(String regId) {
	        final SharedPreferences prefs = getApplicationContext().getSharedPreferences("MyXavierPrefs", MODE_PRIVATE);
	        int appVersion = getAppVersion(getApplicationContext());
	        Log.i("Google Play Registration - ", "Saving regId on app version " + appVersion);
	        
	        SharedPreferences.Editor editor = prefs.edit();
	        editor.putString("regid", regId);
	        editor.putInt("appversion", appVersion);
	        // commit writes synchronously, which is acceptable here because this runs inside
	        // doInBackground.
	        editor.commit();
	    }
    	
        @Override
        protected void onPostExecute(String result) {
        	// A non-empty result carries either the rejection text or the exception text.
        	if (!result.isEmpty()) {
	        	//Failed to register push notification.
        		OkDialog pushError = new OkDialog();
        		
	        	Bundle bundle = new Bundle();
        		bundle.putString("title","Notification Error");
        		bundle.putString("message", result);
        		pushError.setArguments(bundle);
        		
        		pushError.show(getFragmentManager(), "tag");
        	}
        }
    }
    
    
    private boolean checkPlayServices() {
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        // Every status other than SUCCESS returns false. Recoverable errors show the Play Services
        // dialog, and the rest log and close this activity.
        if (resultCode != ConnectionResult.SUCCESS) {
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                GooglePlayServicesUtil.getErrorDialog(resultCode, this,
                        PLAY_SERVICES_RESOLUTION_REQUEST).show();
            } else {
            	
                Log.i("Google Play Service Error - ", "This device is not supported.");
                finish();
            }
            return false;
        }
        return true;
    }
    
    /**
     * Returns "" when no id is stored or when it was saved under a different version code. For
     * example, an id stored with appversion 3 while the app now has versionCode 4 gives "", and a
     * new registration follows.
     */
    private String getRegistrationId(Context context) {
        final SharedPreferences prefs = context.getSharedPreferences("MyXavierPrefs", MODE_PRIVATE);
        String registrationId = prefs.getString("regid", "");
        if (registrationId.isEmpty()) {
        	Log.i("Google Play Registration - ", "Registration not found.");
            return "";
        }
        // Check if app was updated; if so, it must clear the registration ID
        // since the existing regID is not guaranteed to work with the new
        // app version.
        int registeredVersion = prefs.getInt("appversion", Integer.MIN_VALUE);
        // With the Integer.MIN_VALUE default, an id saved without a version fails this comparison
        // against an ordinary version code.
        int currentVersion = getAppVersion(context);
        if (registeredVersion != currentVersion) {
        	Log.i("Google Play Service Error - ", "App version changed.");
            return "";
        }
        return registrationId;
    }
    
    /**
     * Reads the versionCode of this package. NameNotFoundException is rethrown unchecked, so
     * callers see no checked exception.
     */
    private static int getAppVersion(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // should never happen
            throw new RuntimeException("Could not get package name: " + e);
        }
    }
        
}
