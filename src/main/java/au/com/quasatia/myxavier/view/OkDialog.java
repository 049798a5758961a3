/*
 * The dialog is rebuilt from the fragment arguments each time onCreateDialog runs, so it comes
 * back with the same text after the fragment is recreated.
 */
package au.com.quasatia.myxavier.view;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;


/**
 * Message dialog with a single OK button. The arguments "title" and "message" give its title and
 * text; OK closes it.
 */
public class OkDialog extends DialogFragment {

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		
		// The arguments must be set before the dialog is shown.
		Bundle args = getArguments();
		
		return new AlertDialog.Builder(getActivity())
				.setTitle(args.getString("title"))
				.setMessage(args.getString("message"))
				.setPositiveButton(android.R.string.ok, null)
				.create();
	}
}
