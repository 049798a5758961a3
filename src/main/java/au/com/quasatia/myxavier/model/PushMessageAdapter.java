/*
 * Gives a ListView one row per PushMessage, inflating the layout only when no old row is passed in
 * to reuse, then overwriting both text views for that position.
 */
package au.com.quasatia.myxavier.model;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import au.com.quasatia.myxavier.R;

import java.util.List;


/**
 * Fills one row layout per push message with its text and its formatted date.
 */
public class PushMessageAdapter extends ArrayAdapter<PushMessage> {

	private int layoutResourceId;
	
	public PushMessageAdapter(Context context, int layoutResourceId, List<PushMessage> pushMessages) {
		super(context, layoutResourceId, pushMessages);
		this.layoutResourceId = layoutResourceId;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		if (convertView == null) {
			LayoutInflater inflater = LayoutInflater.from(getContext());
			// attachToRoot is false because the ListView adds the row itself; passing parent still
			// applies the layout's size parameters.
			convertView = inflater.inflate(layoutResourceId, parent, false);
		}
		
		// A recycled row still shows the previous message until the two setText calls below
		// replace it.
		PushMessage pushMessage = getItem(position);
		
		((TextView) convertView.findViewById(R.id.pushMessage)).setText(pushMessage.getMessage());
		((TextView) convertView.findViewById(R.id.pushDate)).setText(pushMessage.getDateSentFormatted());
		
		return convertView;
	}
}
