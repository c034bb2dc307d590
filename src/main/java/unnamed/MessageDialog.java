/*
 * Shows a one-field text prompt in a dialog and reports the outcome to a MessageListener. The
 * setters must run before onCreateDialog reads their values. The send button passes the text to
 * onMessageSend, while the cancel button and a back-key release both pass the current text to
 * onMessageCanceled.
 */
package unnamed;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.KeyEvent;
import android.widget.EditText;

public class MessageDialog extends DialogFragment {
	/**
	 * Must be set before any button is pressed, because the click handlers call it without a null
	 * check.
	 */
	private MessageListener listener;
	private String initialText;
	private String positiveLabel = "send";
	private String negativeLabel = "cancel";

	public void setListener(MessageListener listener)
	{
		this.listener = listener;
	}

	public void setButtonLabels(String positive, String negative)
	{
		positiveLabel = positive;
		negativeLabel = negative;
	}

	public void setInitialText(String initialText)
	{
		this.initialText = initialText;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		final EditText input = new EditText(getActivity());
		// Use the Builder class for convenient dialog construction
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		
		// Input is capped at 140 characters, and the filter also cuts a longer initialText.
		input.setFilters(new InputFilter[]{new InputFilter.LengthFilter(140)});
		input.setText(initialText);

		builder.setView(input)
			   .setPositiveButton(positiveLabel, new DialogInterface.OnClickListener() 
			   {
				   @Override
				   public void onClick(DialogInterface dialog, int id) {
					   listener.onMessageSend(input.getText().toString());
				   }
			   })
			   .setNegativeButton(negativeLabel, new DialogInterface.OnClickListener()
			   {
				   @Override
				   public void onClick(DialogInterface dialog, int id) {
					   listener.onMessageCanceled(input.getText().toString());
				   }
			   })
			   .setOnKeyListener(new DialogInterface.OnKeyListener() {
					@Override
					public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
						// Only an uncancelled ACTION_UP of back reports cancel, so one press is
						// reported once; returning false leaves the dialog's own back handling in
						// place.
						if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_UP) && !event.isCanceled()) {
							listener.onMessageCanceled(input.getText().toString());
							return false;
				        }
						return false;
					}
			   });

		// Create the AlertDialog object and return it
		AlertDialog dialog = builder.create();
		// Taps outside do not dismiss, so leaving needs a button or the back key.
		dialog.setCanceledOnTouchOutside(false);
		return dialog;
	}

	/**
	 * The retained fragment outlives its view: the old dialog goes without a dismiss message, so
	 * the fragment is not removed with it and shows a new dialog on the recreated activity.
	 */
	@Override
	public void onDestroyView() {
		if (getDialog() != null) {
			getDialog().setDismissMessage(null);
		}
		super.onDestroyView();
	}
}
