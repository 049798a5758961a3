/*
 * Shows the stored push messages as a swipeable list. The messages are kept as a JSON array under
 * "alerts" in "MyXavierPrefs". On first creation, a message carried in the launching intent's
 * extras is appended and saved. Swipes reported by SwipeListView go to NotificationAdapter, which
 * marks one row for deletion and shows its delete button. Pressing that button removes the message
 * and writes the list back. getPushMessages re-reads and replaces the pushMessages field on every
 * call, and savePushMessages serializes that field, so a load must precede any save.
 */
package au.com.quasatia.myxavier.activity;

import android.app.ListActivity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import au.com.quasatia.myxavier.R;
import au.com.quasatia.myxavier.model.PushMessage;
import au.com.quasatia.myxavier.model.PushMessageAdapter;
import au.com.quasatia.myxavier.view.SwipeListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;


public class NotificationActivity extends ListActivity implements SwipeListView.SwipeListViewCallback {
    
    /**
     * The adapter in use. onSwipeItem forwards to it, so displaySwipeablePushMessages must run
     * before any swipe arrives.
     */
    private NotificationAdapter notificationAdapter;
    private PushMessageAdapter pushMessageAdapter;
    
    /**
     * Replaced on each getPushMessages call and written out by savePushMessages. Until something
     * calls getPushMessages it is null.
     */
    private List<PushMessage> pushMessages;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notifications);
        this.setTitle("My Xavier Updates");
        
        //Check for extras and add new messages if any.
        Bundle extras = getIntent().getExtras();
        // A recreated activity (savedInstanceState set) has stored its message already.
        if (extras != null && savedInstanceState == null) { 
        	addPushMessageWith(extras);
        }
        
        this.displaySwipeablePushMessages();
    }
    
    private void displaySwipeablePushMessages ()
    {
    	// Receives this activity as both context and callback. exec() runs before the list adapter
    	// is installed.
    	SwipeListView slv = new SwipeListView(this, this);
        slv.exec();
                
        notificationAdapter = new NotificationAdapter();
        notificationAdapter.context = this;
        this.setListAdapter(notificationAdapter);
    }
    
    private void displayPushMessagesInTwoLines ()
    {
    	// Keys of each row map, matched by position to the two text views of the built-in two-line
    	// layout.
    	String[] from = {"line1", "line2"};
        int[] to = {android.R.id.text1, android.R.id.text2};
            	
        ArrayList<HashMap<String, String>> listItems = new ArrayList<HashMap<String, String>>();
        for (PushMessage aPushMessage : this.getPushMessages()) {
        	
        	HashMap<String, String> item1 = new HashMap<String, String>();
            item1.put("line1", aPushMessage.getMessage());
            // Uses the raw date, whereas NotificationAdapter shows getDateSentFormatted.
            item1.put("line2", aPushMessage.getDateSent());
            listItems.add(item1);
        }
        
        SimpleAdapter adapter = new SimpleAdapter(this, listItems , android.R.layout.two_line_list_item,
        										  from, to);

        this.setListAdapter(adapter);
    }
    
    private void displayPushMessages ()
    {
    	// Builds a PushMessageAdapter over the list loaded at this moment.
    	pushMessageAdapter = new PushMessageAdapter(this, R.layout.listview_pushmessage, this.getPushMessages());
        this.setListAdapter(pushMessageAdapter);
    }
    
	/**
	 * Row taps are ignored.
	 */
	@Override
	public void onItemClickListener(ListAdapter adapter, int position) {
	}

	@Override
	public void onSwipeItem(boolean isRight, int position) {
		
		notificationAdapter.onSwipeItem(isRight, position);
	}
	
	
	public class NotificationAdapter extends BaseAdapter{
		
		/**
		 * -1 means no row is marked for deletion. At most one row is marked at a time.
		 */
		private final int INVALID = -1;
		protected int DELETE_POS = INVALID;
		public Context context;
		
		public void onSwipeItem(boolean isRight, int position){
			
			// A left swipe marks the row. A right swipe clears the mark only on the marked row:
			// with row 2 marked, a right swipe on row 4 leaves row 2 marked.
			if(!isRight){
				DELETE_POS = position;
			}
			else{
				
				if(DELETE_POS == position){
					DELETE_POS = INVALID;
				}
				
			}
			// Redraws the rows so the delete button and the dimmed text follow the new mark.
			notifyDataSetChanged();			
		}	
		
		public void deleteItem(int position){
			
			// Removes from the field last loaded by getCount or getItem, then writes that list
			// back. Positions after it shift down, which is why the mark is cleared.
			pushMessages.remove(position);
			savePushMessages();
			
			DELETE_POS = INVALID;
			notifyDataSetChanged();	
		}
		
		@Override
		public int getCount() {
			// Each call re-reads and parses the stored JSON.
			return getPushMessages().size();
		}
		@Override
		public PushMessage getItem(int position) {
			return getPushMessages().get(position);
		}
		@Override
		public long getItemId(int position) {
			// Every row reports id 0.
			return 0;
		}
		
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			
			// Inflates only when the list gives no view to recycle.
			if(convertView == null){
				LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(R.layout.listview_messageitem, null);
			}
			
			
			// The helper caches child lookups on the row view, so a recycled row avoids repeated
			// findViewById calls.
			TextView line1 = ViewHolderPattern.get(convertView, R.id.not_text1);
			TextView line2 = ViewHolderPattern.get(convertView, R.id.not_text2);
			Button deleteButton = ViewHolderPattern.get(convertView, R.id.delete);

			// The marked row shows its delete button and dims its text to alpha 50 of 255. All
			// other rows hide the button and use black text.
			if(DELETE_POS == position){
				deleteButton.setVisibility(View.VISIBLE);
				
				line1.setTextColor(Color.argb(50, 0, 0, 0));
				line2.setTextColor(Color.argb(50, 0, 0, 0));
			}
			else{
				deleteButton.setVisibility(View.GONE);
				
				line1.setTextColor(Color.BLACK);
				line2.setTextColor(Color.BLACK);
			}
			
			// The listener is set again on every bind so that the captured position matches the
			// row now shown by this view.
			deleteButton.setOnClickListener(new View.OnClickListener() {				
				@Override
				public void onClick(View v) {
					deleteItem(position);			
				}
			});
			
			line1.setText(getItem(position).getMessage());
			line2.setText(getItem(position).getDateSentFormatted());
			
			return convertView;
		}
	}	
	
	/**
	 * Keeps a SparseArray keyed by view id in the row's tag. The first lookup of an id calls
	 * findViewById and later lookups come from the cache. Any other tag on the view is replaced.
	 */
	public static class ViewHolderPattern {

	    @SuppressWarnings("unchecked")
	    public static <T extends View> T get(View view, int id) {
	        SparseArray<View> viewHolder = (SparseArray<View>) view.getTag();
	        if (viewHolder == null) {
	            viewHolder = new SparseArray<View>();
	            view.setTag(viewHolder);
	        }
	        View childView = viewHolder.get(id);
	        if (childView == null) {
	            childView = view.findViewById(id);
	            viewHolder.put(id, childView);
	        }
	        return (T) childView;
	    }
	}
	
	
	/**
	 * getPushMessages loads the stored list into the field before the add, so the save that
	 * follows writes the old messages plus the new one.
	 */
	private void addPushMessageWith(Bundle extras)
	{
		PushMessage newPushMessage = new PushMessage(extras);
		this.getPushMessages().add(newPushMessage);
		
		this.savePushMessages();		
	}
	
	private void savePushMessages()
	{
		SharedPreferences prefs = this.getApplicationContext()
				 					.getSharedPreferences("MyXavierPrefs", MODE_PRIVATE);
		
		//Creating JSON string from alert array
		Gson gson = new Gson();    
		// Serializes the field as it is, without reloading from preferences.
		String jsonAlerts = gson.toJson(pushMessages); 
		  
		SharedPreferences.Editor prefsEditor = prefs.edit();
		prefsEditor.putString("alerts", jsonAlerts);
		prefsEditor.commit();
	}
	
	private List<PushMessage> getPushMessages()
	{		
		SharedPreferences prefs = this.getApplicationContext()
				 					.getSharedPreferences("MyXavierPrefs", MODE_PRIVATE);
		
		String savedAlerts = prefs.getString("alerts", "");
		    	   	                 
		// A missing key gives the empty default, which starts a new empty list.
		if (savedAlerts.isEmpty()) {
			pushMessages = new ArrayList<PushMessage>();
		} else {
			Gson gson = new Gson();
			Type type = new TypeToken<List<PushMessage>>(){}.getType();
			// Gson builds a new list, so references to the previously loaded list are no longer
			// the one that gets saved.
			pushMessages = gson.fromJson(savedAlerts, type);
		}
		
		return pushMessages;
	}
}
