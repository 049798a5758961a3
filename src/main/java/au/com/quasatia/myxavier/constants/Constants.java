/*
 * Holds the app's fixed strings: menu labels, keys for session data in the MyXavierPrefs
 * preferences, web service paths joined onto XAVIER_URL, and five numbered page options.
 * WebServiceClient reads and writes the preference keys and builds request URLs from the paths.
 * pageActions and pageTitles return the option paths and titles as lists that line up by index.
 */
package au.com.quasatia.myxavier.constants;

import java.util.ArrayList;

/**
 * 
 * @filename Constants.java
 * @description Application's constants
 *
 */
public class Constants {


		// MENU OPTIONS
		public static final String MY_XAVIER = "My Xavier";
		/**
		 * Menu labels are plain display text; nothing compares or parses them.
		 */
		public static final String MY_XAVIER_LOGIN = "My Xavier Login";
		public static final String NOTIFICATIONS = "My Xavier Updates";
		
		// PREFERENCES
		public static final String XAVIER_PREFS = "MyXavierPrefs";
		/**
		 * The key strings name entries already saved on the device, so renaming one leaves stored
		 * values unreadable under the new name.
		 */
		public static final String PREF_REG_ID = "regid";
		public static final String PREF_APP_VERSION = "appversion";
		public static final String PREF_USERID = "userid";
		public static final String PREF_USERNAME = "username";
		public static final String PREF_SESSIONID = "sessionid";
		/**
		 * Holds the cookie text sessionName=sessionId built at login, and its presence is what
		 * checkLoginStatus tests first.
		 */
		public static final String PREF_SESSION = "session";
		public static final String PREF_SESSIONNAME = "sessioname";
		public static final String PREF_TOKEN = "token";
		public static final String PREF_ALERTS = "alerts";
		
		// WEB SERVICE'S END POINT
		public static int ALERTS_BUTTON = 5;
		/**
		 * Service paths are relative and are appended to XAVIER_URL, which ends in a slash, so
		 * XAVIER_LOGIN_WS resolves to that base followed by ws/user/login.
		 */
		public static final String XAVIER_END_POINT = "ws/";
		public static final String XAVIER_SC_WS = XAVIER_END_POINT + "system/connect";
		public static final String XAVIER_LOGIN_WS = XAVIER_END_POINT + "user/login";
		public static final String XAVIER_LOGOUT_WS = XAVIER_END_POINT + "user/logout";		
		/**
		 * The system property xavier.url, when set, points the app at another portal.
		 */
		public static final String XAVIER_URL = System.getProperty("xavier.url", "https://school.example/portal/");
		/**
		 * The token path sits outside ws/ and is fetched with a plain GET whose body, with
		 * newlines removed and trimmed, becomes the CSRF token.
		 */
		public static final String XAVIER_TOKEN = "services/session/token";
		public static final String XAVIER_PUSH_WS = XAVIER_END_POINT + "push_notifications";
		
	    // PUSH NOTIFICATIONS
	    public static final String  SENDER_ID = "YOUR_GCM_SENDER_ID";
	    
	    public static final String OPTION_1_URL = "content/contacts";
	    public static final String OPTION_2_URL = "event-list";
	    public static final String OPTION_3_URL = "sports/xavier-sports";
	    public static final String OPTION_4_URL = "current-newsletter";
	    public static final String OPTION_5_URL = "ttable";
	    
	    public static final String OPTION_1_TITLE = "Contacts";
	    public static final String OPTION_2_TITLE = "Calendar";
	    public static final String OPTION_3_TITLE = "Sports";
	    public static final String OPTION_4_TITLE = "Newsletter";
	    public static final String OPTION_5_TITLE = "Timetable";

		// OTHERS
        /**
         * Use this method to include the Page Actions Menu Options
         * @return ArrayList<String>
         */
        public static ArrayList<String> pageActions(){
        	// A new list is built on each call, so a caller may change it freely; the order 1 to 5
        	// must match pageTitles, so index 2 gives sports/xavier-sports in one list and Sports
        	// in the other.
        	ArrayList<String> pageActions = new ArrayList<String>();
        	
        	pageActions.add(OPTION_1_URL);
        	pageActions.add(OPTION_2_URL);
        	pageActions.add(OPTION_3_URL);
        	pageActions.add(OPTION_4_URL);
        	pageActions.add(OPTION_5_URL);
        	
        	return pageActions;
        }
        
        /**
         * Use this method to include the Titles Menu Options
         * @return ArrayList<String>
         */
        public static ArrayList<String> pageTitles(){
        	ArrayList<String> pageActions = new ArrayList<String>();
        	
        	pageActions.add(OPTION_1_TITLE);
        	pageActions.add(OPTION_2_TITLE);
        	pageActions.add(OPTION_3_TITLE);
        	pageActions.add(OPTION_4_TITLE);
        	pageActions.add(OPTION_5_TITLE);
        	
        	return pageActions;
        }
}
