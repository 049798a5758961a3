/*
 * Becomes both the touch and the item-click listener of a ListActivity's list when exec is called,
 * and watches nothing before that. A touch-down stores its point, and the matching touch-up is
 * measured against it to tell a swipe from anything else. Taps reach the callback through the
 * list's own click handling, along with the list's adapter.
 */
package au.com.quasatia.myxavier.view;

import android.app.ListActivity;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;


/**
 * Watches the list of the ListActivity it is given. A horizontal swipe over a row is reported as
 * onSwipeItem (isRight for a swipe to the right) and a tap on a row as onItemClickListener.
 */
public class SwipeListView implements View.OnTouchListener, AdapterView.OnItemClickListener {

	public interface SwipeListViewCallback {
		public void onItemClickListener(ListAdapter adapter, int position);
		public void onSwipeItem(boolean isRight, int position);
	}
	
	/**
	 * Shortest horizontal move, in dp, that counts as a swipe.
	 */
	private static final int SWIPE_MIN_DISTANCE = 60;
	
	private Context context;
	private SwipeListViewCallback callback;
	private ListView listView;
	private float downX;
	private float downY;
	
	public SwipeListView(Context context, SwipeListViewCallback callback) {
		this.context = context;
		this.callback = callback;
	}
	
	public void exec() {
		// The context must be a ListActivity, or this cast throws ClassCastException.
		listView = ((ListActivity) context).getListView();
		listView.setOnTouchListener(this);
		listView.setOnItemClickListener(this);
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		
		if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
			downX = event.getX();
			downY = event.getY();
			
		} else if (event.getActionMasked() == MotionEvent.ACTION_UP) {
			float deltaX = event.getX() - downX;
			// Scaled from dp to pixels: at density 2.0 the minimum is 120 px, so 130 px right with
			// 40 px down is a right swipe, while 130 px right with 140 px down is not.
			float minDistance = SWIPE_MIN_DISTANCE * context.getResources().getDisplayMetrics().density;
			
			// Mostly sideways and far enough: a swipe over the row where it began
			if (Math.abs(deltaX) > minDistance && Math.abs(deltaX) > Math.abs(event.getY() - downY)) {
				// The row under the start point is reported, even if the finger ended over another
				// row.
				int position = listView.pointToPosition((int) downX, (int) downY);
				if (position != ListView.INVALID_POSITION) {
					callback.onSwipeItem(deltaX > 0, position);
				}
				// The list sees a cancel, so a swipe is never taken for a tap
				event.setAction(MotionEvent.ACTION_CANCEL);
			}
		}
		
		// The list still scrolls and handles taps itself
		return false;
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		callback.onItemClickListener(listView.getAdapter(), position);
	}
}
