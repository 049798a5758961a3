/*
 * Routing screen with no layout. A background task decides whether the session is valid and then
 * opens MainActivity or LoginActivity. Offline, the session is judged from the stored "session"
 * and "token" values. Online, the web service is asked, and any exception counts as invalid.
 */
package au.com.quasatia.myxavier.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import au.com.quasatia.myxavier.webservices.WebServiceClient;


public class SessionCheckActivity extends Activity {
	
	@Override
    protected void onCreate(Bundle savedInstanceState) { 
        super.onCreate(savedInstanceState);
    	
    	new SessionCheckProcess ().execute();
    } 
	
	
	public boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isConnectedOrConnecting();
    }
	
	private void gotoMainActivity()
	{
		Intent intent = new Intent(this, MainActivity.class);
	    startActivity(intent);
	}
	
	private void gotoLoginActivity()
	{
		Intent intent = new Intent(this, LoginActivity.class);
	    startActivity(intent);
	}

	
    private class SessionCheckProcess extends AsyncTask <String, Integer, Integer> {
	    
    	@Override
        protected Integer doInBackground(String... params) {
			
    		Integer result = 0;
    		
			// Offline, the server cannot be reached, so the stored credentials decide the result.
			if (!isOnline()) {
				
				SharedPreferences prefs = getApplicationContext()
										 .getSharedPreferences("MyXavierPrefs", MODE_PRIVATE);
				
				String session = prefs.getString("session", "");
				String token = prefs.getString("token", "");
				
				// Both values must be non-empty. For example, a stored session with an empty token
				// gives 0 and leads to login.
				result = (!session.isEmpty() && !token.isEmpty())? 1: 0;
			
			} else {			
				try {
					WebServiceClient wsClient = WebServiceClient.getInstanceWith(getApplicationContext());
					boolean returnedResult = wsClient.checkLoginStatus();
					
					// Maps a true status to 1 and false to 0.
					result = (!returnedResult? 0: 1);
					
				} catch (Exception ex) {
					// A failed call counts as an invalid session.
					Log.v("Error logging in - ", String.valueOf(ex.getMessage()));
					result = 0;
				}
			}
    		      
            return result;
        }
    	
        @Override
        protected void onPostExecute(Integer result) {
        	// Only 1 opens MainActivity. Every other result opens LoginActivity.
        	if (result == 1) {
	        	//Session is valid, goto main activity
	        	gotoMainActivity();
        	} else {
        		//Session is invalid, goto login activity
        		gotoLoginActivity();
        	}
        }
    }
}
