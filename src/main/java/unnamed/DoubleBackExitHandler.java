/*
 * Tracks back presses with a timestamp and an armed flag. The message toast is posted through a
 * Handler on the attached activity's main looper, and finishing also runs on the UI thread. Both
 * are skipped while no activity is attached, so attach must come before use. detach drops the
 * references.
 */
package unnamed;

import android.app.Activity;
import android.os.Handler;
import android.widget.Toast;

/**
 * Activity-Controller that displays a given message upon the first call to
 * {@link #onBackPressed(int)} and reports the back press as handled on a
 * second call to {@link #onBackPressed(int)} within a given time window.
 */
public class DoubleBackExitHandler implements BackPressHandler {

	private static final int DOUBLE_BACK_EXIT_MAX_TIME_DIFF = 5000;

	private boolean readyToExit = true;
	private Activity activity;
	private Handler handler;
	private final Integer messageResId;
	private final String messageText;
	private long lastBackPressTime;

	public DoubleBackExitHandler(int messageResId) {
		
		this.messageResId = messageResId;
		this.messageText = null;
		
	}

	public void attach(Activity activity)
	{
		setActivity(activity);
	}
	
	public void setActivity(Activity activity)
	{
		this.activity = activity;
		if(this.activity != null)
		{
			handler = new Handler( this.activity.getMainLooper());
		}
	}

	@Override
	public boolean onBackPressed(int source) {
		
		boolean backButtonHandled = false;
		long currentTimeStamp = System.currentTimeMillis();
		
		if(!readyToExit)
		{
			if (currentTimeStamp - lastBackPressTime <= DOUBLE_BACK_EXIT_MAX_TIME_DIFF)
			{
				backButtonHandled = true;
			}
			else
			{
				readyToExit = true;
			}
		}	
		if(readyToExit)
		{
			backButtonHandled = false;
			readyToExit = false;
			lastBackPressTime = currentTimeStamp;
			
			if(handler != null)
			{
				
				Runnable showMessage = new Runnable() {
					
					public void run() {
						if(messageResId != null)
							Toast.makeText(activity, messageResId, Toast.LENGTH_LONG).show();
						else if(messageText != null)
							Toast.makeText(activity, messageText, Toast.LENGTH_LONG).show();
					};
				};
				handler.post(showMessage);
			}
		}

		return backButtonHandled;
	}

	@Override
	public void finishActivity(int source) {
		if(this.activity != null)
		{
			this.activity.runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					activity.finish();
				}
			});
		}
	}
	
	/**
	 * After detach, presses still update the timing but show no toast, and finishActivity does
	 * nothing.
	 */
	public void detach() {
		activity = null;
		handler = null;
	}
}
