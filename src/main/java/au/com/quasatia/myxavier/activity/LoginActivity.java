/*
 * Shows a username and password form, with the username filled in from the "MyXavierPrefs"
 * preferences, and refuses to go on while either field is blank. When both are filled,
 * LoginProcess calls the web service login in the background and then, back on the UI thread,
 * either opens MainActivity or shows an OkDialog with the failure text. That text goes from
 * doInBackground to onPostExecute through the returnedResultResponse field. The back button is
 * ignored, so this screen can only be left by logging in.
 */
package au.com.quasatia.myxavier.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import au.com.quasatia.myxavier.R;
import au.com.quasatia.myxavier.view.OkDialog;
import au.com.quasatia.myxavier.webservices.WebServiceClient;

import java.util.HashMap;


public class LoginActivity extends Activity {

	/**
	 * Failure text for the error dialog. Only the failure paths of LoginProcess.doInBackground
	 * write it, and onPostExecute reads it when the result is 0.
	 */
	private String returnedResultResponse = null;
	
	
	
    @Override 
    protected void onCreate(Bundle savedInstanceState) { 
        super.onCreate(savedInstanceState); 
        setContentView(R.layout.activity_login);
            
        this.setTitle("My Xavier Login");
        
        LinearLayout layout = (LinearLayout) this.findViewById(R.id.loginLayout);
        
        EditText txtUsername = (EditText) this.findViewById(R.id.username);
        EditText txtPassword = (EditText) this.findViewById(R.id.password);
        
        Button login = (Button) this.findViewById(R.id.loginButton);
        
        TextView forgotPassword = (TextView) this.findViewById(R.id.forgotPassword);
        forgotPassword.setMovementMethod(LinkMovementMethod.getInstance());

        layout.setBackgroundColor(Color.BLACK);
        txtPassword.setBackgroundColor(Color.WHITE);
        txtUsername.setBackgroundColor(Color.WHITE);
        
        
        login.setBackgroundColor(Color.RED);
        login.setTextColor(Color.WHITE);
        
        // If user logged in before - display username from prefs
        SharedPreferences prefs = this.getApplicationContext()
        						 .getSharedPreferences("MyXavierPrefs", MODE_PRIVATE);
        // The empty default means the username field starts blank until a username has been stored
        // under "username".
        String username = prefs.getString("username", "");
        
        txtUsername.setText(username);
    }
    
    //Disable back button
	@Override
	public void onBackPressed() {
		// Returning without calling super swallows the key press, so Back cannot leave the login
		// screen.
		return;
	}
	
	private void gotoMainActivity()
	{
		Intent intent = new Intent(this, MainActivity.class);
	    startActivity(intent);
	}
    
    public void doLoginButton_click(View w) {
    	    	
    	EditText username = (EditText) this.findViewById(R.id.username);
    	EditText password = (EditText) this.findViewById(R.id.password);
    	
    	// Trimming means input such as "   " counts as blank. The username is checked first, so
    	// only one dialog appears even when both fields are empty.
    	if (username.getText().toString().trim().isEmpty()) {
    		
    		OkDialog dialog = new OkDialog();
        	Bundle bundle = new Bundle();
        	bundle.putString("title","Login Error");
        	bundle.putString("message","Please enter your username.");
        	
        	dialog.setArguments(bundle);
            dialog.show(this.getFragmentManager(), "tag");
        	
    	} else if (password.getText().toString().trim().isEmpty()) {
    		
    		OkDialog dialog = new OkDialog();
        	Bundle bundle = new Bundle();
        	bundle.putString("title","Login Error");
        	bundle.putString("message","Please enter your password.");
        	
        	dialog.setArguments(bundle);
            dialog.show(this.getFragmentManager(), "tag");
        	
    	} else {
    		//Do login
    		new LoginProcess ().execute();    		
    	}
    }
    
    /**
     * The String parameters are unused. The Integer result is 1 for success and 0 for any failure.
     */
    private class LoginProcess extends AsyncTask <String, Integer, Integer> {
	    
    	@Override
        protected Integer doInBackground(String... params) {
    		
    		EditText usernameControl = (EditText) findViewById(R.id.username);
        	EditText passwordControl = (EditText) findViewById(R.id.password);
    		
    		// Both values are trimmed, so a password typed with leading or trailing spaces is sent
    		// without them.
    		String username = usernameControl.getText().toString().trim();
			String password = passwordControl.getText().toString().trim();
			
			Integer result = 0;
			try {
				WebServiceClient wsClient = WebServiceClient.getInstanceWith(getApplicationContext());
				HashMap<Integer, String> returnedResult = wsClient.doLogin(username, password);
				
				// Key 0 carries an error message from the server
				if (returnedResult.containsKey(0)) {
					// Any map without key 0 counts as success. For example, an empty map gives
					// result 1.
					returnedResultResponse = returnedResult.get(0);
					result = 0;
				} else {
					result = 1;
				}
			} catch (Exception ex) {
				// String.valueOf turns a null exception message into the text "null" rather than
				// passing null to Log.
				Log.v("Error logging in - ", String.valueOf(ex.getMessage()));
				returnedResultResponse = "An error occurred logging in. The error was: " + ex.getMessage();
				result = 0;
			}
    		      
            return result;
        }
    	
        @Override
        protected void onPostExecute(Integer result) {
        	// Only a result of exactly 1 opens MainActivity. Every other value shows the dialog
        	// with returnedResultResponse.
        	if (result == 1) {
	        	//Login success, goto main activity
	        	gotoMainActivity();
	        	
        	} else {
        		//Login error - display warning
	        	OkDialog dialog = new OkDialog();
	        	Bundle bundle = new Bundle();
	        	bundle.putString("title","Login Error");
	        	bundle.putString("message", returnedResultResponse);
	        	
	        	dialog.setArguments(bundle);
	            dialog.show(getFragmentManager(), "tag");
        	}
        }
    }
        
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
    	
        // Returns true without adding any items, so the options menu has no entries.
        return true;
    }
        
}
