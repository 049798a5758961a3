package au.com.quasatia.myxavier.webservices;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import au.com.quasatia.myxavier.constants.Constants;

import java.io.IOException;
import java.util.HashMap;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * @filename WebServiceClient.java
 * 
 */
public class WebServiceClient {
	
	/**
	 * One instance per process. Only the context passed on the first call is kept.
	 */
	private static WebServiceClient sharedInstance = null;
	private Context context = null;
	
    /**
     *  This class must work as a Singleton
     *
     **/
     
    public static WebServiceClient getInstanceWith(Context aContext){
        // Later calls ignore aContext once the instance exists.
        if(sharedInstance == null){
            sharedInstance = new WebServiceClient();
            sharedInstance.setContext(aContext);
        }
        
        return sharedInstance;             
    }
    
    
    
	public Context getContext() {
		return context;
	}


	public void setContext(Context context) {
		this.context = context;
	}



	////////////////////////////////////////////////////////////////
	// Web Service's Method														
	////////////////////////////////////////////////////////////////
	

	
    /**
     * Check if the current user is logged in
     * @param void
     * @return loggedInd
     * @throws ClientProtocolException, IOException, JSONException 
     */
    public boolean checkLoginStatus() throws ClientProtocolException, IOException, JSONException{
    	
    	boolean loggedIn = false;
    	SharedPreferences settings = getContext().getSharedPreferences(Constants.XAVIER_PREFS, Context.MODE_PRIVATE);
    	
    	if( settings.contains(Constants.PREF_SESSION)){
    		loggedIn = true; 	
    	}
    	
    	// Always connect to system connect to check if user is still logged in
    	loggedIn = doSystemConnect();
    	
    	return loggedIn;
    }
    
    
    /**
     * Check if the current user is logged in by doing a system connect. 
     * @param void
     * @return boolean
     * @throws ClientProtocolException, IOException, JSONException 
     */
    public boolean doSystemConnect() throws ClientProtocolException, IOException, JSONException{
    	
    	boolean isConnected = false;
    	
    	HttpClient httpclient = new DefaultHttpClient();
 		// Sends the stored session cookie. The server answers with a "user" object.
 		HttpPost httppost = this.httpPostFor(Constants.XAVIER_URL + Constants.XAVIER_SC_WS, true);
 		
 		// Execute HTTP Post Request
 		HttpResponse response = httpclient.execute(httppost);
 		String jsonResponse = EntityUtils.toString(response.getEntity());
 		
 		JSONObject jsonObject = new JSONObject(jsonResponse);
 		
 		JSONObject userObject = jsonObject.getJSONObject("user");
 		
 		String userid = userObject.getString("uid");
 		
 		// A uid of "0" is treated as not logged in. A missing "user" or "uid" throws JSONException
 		// to the caller.
 		if(!userid.equals("0")){
 			isConnected = true;
 		}
 		
    	return isConnected;
    	
    }
    
    
    
    /**
     * Register Device ID
     * @param String
     * @return boolean
     * @throws JSONException, ClientProtocolException, IOException 
     */
    public boolean doPushNotificationRegistration(String deviceId) throws JSONException, ClientProtocolException, IOException{
    	
    	HttpClient httpclient = new DefaultHttpClient();
 		HttpPost httppost = this.httpPostFor(Constants.XAVIER_URL + Constants.XAVIER_PUSH_WS, true);

		JSONObject json = new JSONObject();
		// Body sent: {"token": deviceId, "type": "android"}, along with the session cookie.
		json.put("token", deviceId);
		json.put("type", "android");
		
		StringEntity se = new StringEntity(json.toString());
		httppost.setEntity(se);
		
		// Execute HTTP Post Request; the response body is read but not inspected
		HttpResponse response = httpclient.execute(httppost);
		EntityUtils.toString(response.getEntity());
    	
		// Returns true whenever the request completes. Failures surface only as exceptions.
		return true;
    	
    }
    
    
    /**
     * Do the user login
     * @param String, String
     * @return HashMap<Integer, String>
     * @throws IOException, JsonException
     */
    public HashMap<Integer, String> doLogin(String username, String password) throws IOException, JSONException {
    	
    	HashMap<Integer, String> returnResult = new HashMap<Integer, String>();
    	
    	HttpClient httpclient = new DefaultHttpClient();
 		// Login sends no session cookie, but it still carries the stored CSRF token, empty if none
 		// is saved.
 		HttpPost httppost = this.httpPostFor(Constants.XAVIER_URL + Constants.XAVIER_LOGIN_WS, false);

		// Build the values to post
		JSONObject json = new JSONObject();
		json.put("username", username);
		json.put("password", password);
		
		StringEntity se = new StringEntity(json.toString());
		httppost.setEntity(se);
		
		// Execute HTTP Post Request
		HttpResponse response = httpclient.execute(httppost);
		String jsonResponse = EntityUtils.toString(response.getEntity());
		
		JSONObject jsonObject;
		JSONArray jsonArray;
		
		// Success comes back as a JSON object, and its session details are stored. Failure comes
		// back as a JSON array of messages. The map uses key 1 for success, or key 0 with the
		// server message otherwise. A JSONException from setPreferencesFor also lands in the
		// catch, where array parsing of object text throws again.
		try{
			
			jsonObject = new JSONObject(jsonResponse);
			this.setPreferencesFor(jsonObject);
			
			returnResult.put(1, "SUCCESS");
			
		} catch (JSONException e){
			
			jsonArray = new JSONArray(jsonResponse);
			
			String message = jsonArray.getString(0);
			
			// An "already logged in as" reply counts as success but leaves the stored session
			// unchanged.
			if(message.trim().toLowerCase().startsWith("already logged in as")){
				returnResult.put(1, "SUCCESS");
			} else {
				returnResult.put(0, jsonArray.getString(0));
			}
		}
		
		return returnResult;
    }
    
    
    
    /**
     * Call the logout method and clear the user preferences
     * @param void
     * @return boolean
     * @throws ClientProtocolException, IOException, JSONException 
     */
    public boolean doLogout() throws ClientProtocolException, IOException, JSONException {
    	
    	boolean success = true;

    	HttpClient httpclient = new DefaultHttpClient();
		HttpPost httppost = this.httpPostFor(Constants.XAVIER_URL + Constants.XAVIER_LOGOUT_WS, true);
		
		// Execute HTTP Post Request
		HttpResponse response = httpclient.execute(httppost);
		String jsonResponse = EntityUtils.toString(response.getEntity());
		
		// Expects a JSON array whose first element reads "true", case-insensitive. Only then are
		// the stored session and token removed. An empty array or any other value returns false
		// and keeps them.
		JSONArray jsonArray = new JSONArray(jsonResponse);
		
		if(jsonArray.length() > 0){
			String resultResponse = jsonArray.getString(0);
			
			if (Boolean.valueOf(resultResponse)) {
				this.clearPreferences();
				return success;
			} else {
				return false;
			}
		} else {
			return false;
		}
		
    }
    

    ////////////////////////////////////////////////////////////////
    // Token Request													
    ////////////////////////////////////////////////////////////////
	

	/**
	 * httpPostFor
	 * 
	 * @param url the service url to post to
	 * @param useSession whether the session cookie is sent
	 * 
	 * @return a HttpPost for that specific url ready to be used
	 * @throws IOException 
	 * @throws JSONException 
	 */
    private HttpPost httpPostFor(String url, boolean useSession) throws JSONException, IOException {
        
    	// Apply the user preferences
    	SharedPreferences preferences = getContext().getSharedPreferences(Constants.XAVIER_PREFS, Context.MODE_PRIVATE);
    	
    	HttpPost httppost = new HttpPost(url);
    	
    	String token = preferences.getString(Constants.PREF_TOKEN, "");
    	String session = preferences.getString(Constants.PREF_SESSION, "");
    	
		httppost.setHeader("Accept", "application/json");
		httppost.setHeader("Content-Type", "application/json");
		// Every post carries the saved CSRF token, or an empty value if none exists.
		httppost.setHeader("X-CSRF-Token", token);
		
		// The Cookie header is added only when requested. It is an empty string if no session is
		// stored.
		if(useSession){
			httppost.setHeader("Cookie", session);
		}
    	
    	return httppost;
    	
    }
	
    
    /**
	 * Retrieve and save the CSRF Token
	 * @param void
	 * @return void
	 * @throws IOException, JSONException 
	 */
	public void getAndSaveCsrfToken() throws IOException, JSONException {
		
		// first we get a CSRF Token for working with the services
		String token = this.getCsrfToken();
		
		// Get the Application User Preferences
		SharedPreferences preferences = getContext().getSharedPreferences(Constants.XAVIER_PREFS, Context.MODE_PRIVATE);
		Editor editor = preferences.edit();
		editor.putString(Constants.PREF_TOKEN, token);
		// commit writes synchronously, so the token is stored before the next request builds its
		// headers.
		editor.commit();
        
	}


	/**
	 * Executes the GET for an CSRF Token
	 * 
	 * @param void
	 * @return String
	 * @throws IOException, JSONException 
	 */
	private String getCsrfToken() throws IOException, JSONException {

		String token = null;
		
		HttpClient httpclient = new DefaultHttpClient();
		HttpGet httpget = new HttpGet(Constants.XAVIER_URL + Constants.XAVIER_TOKEN);
		
		// Execute HTTP Get Request
		HttpResponse response = httpclient.execute(httpget);
		String jsonResponse = EntityUtils.toString(response.getEntity());
		// Line breaks are stripped so the token can go into a header, e.g. "abc\n" becomes "abc".
		token = jsonResponse.replace("\n", "").trim();
		
		return token;
	}

	
	/**
	 * clearPreferences
	 * 
	 * @param void
	 * @return void
	 */
	private void clearPreferences(){
		
		// Get the Application User Preferences
		SharedPreferences preferences = getContext().getSharedPreferences(Constants.XAVIER_PREFS, Context.MODE_PRIVATE);
		// Only session-related keys are removed. The username, regid, appversion and alerts
		// entries stay.
		Editor editor = preferences.edit();
		
		// Clear Preferences
		editor.remove(Constants.PREF_USERID);
		editor.remove(Constants.PREF_SESSIONID);
		editor.remove(Constants.PREF_SESSION);
		editor.remove(Constants.PREF_SESSIONNAME);
		editor.remove(Constants.PREF_TOKEN);
		editor.commit();
		
	}
	
	
	/**
	 * setPreferecesFor
	 * 
	 * @param JSONObject the service's response from the login or session's validation service
	 * 
	 * @return void
	 * @throws JSONException 
	 * 
	 */
	private void setPreferencesFor(final JSONObject jsonObject) throws JSONException {
		
		// Read the session details from the response
		String sessionId = jsonObject.getString("sessid");		
		// getString throws if a key is absent. All values are read before the editor opens, so an
		// incomplete response changes nothing stored.
		String sessionName = jsonObject.getString("session_name"); 
		String token =  jsonObject.getString("token");
		// Cookie format name=id, e.g. session_name "SESS1" and sessid "42" give "SESS1=42".
		String session = sessionName + "=" + sessionId;
		
		JSONObject userObject = jsonObject.getJSONObject("user");		
		
		String username = userObject.getString("name");
		String userid = userObject.getString("uid");
		
		// Get the Application User Preferences
		SharedPreferences preferences = getContext().getSharedPreferences(Constants.XAVIER_PREFS, Context.MODE_PRIVATE);
		Editor editor = preferences.edit();
		
		// Save Preferences
		editor.putString(Constants.PREF_USERID, userid);
		editor.putString(Constants.PREF_USERNAME, username);
		editor.putString(Constants.PREF_SESSIONID, sessionId);
		editor.putString(Constants.PREF_SESSIONNAME, sessionName);
		editor.putString(Constants.PREF_SESSION, session);
		editor.putString(Constants.PREF_TOKEN, token);
		editor.commit();
	}
	
	

	
}
