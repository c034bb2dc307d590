/*
 * Android version of the orientation handler. setOrientation records the requested orientation and
 * locks the host activity to portrait or sensor landscape. notifyOrientationChanged forwards a
 * reported change to the base listeners only when the activity is the task root, its content view
 * exists and the reported orientation equals the requested one.
 */
package unnamed;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.view.View;

/**
 * 
 * DeviceOrientationHandler class that handles orienation of an Activity
 *
 */
public class DeviceOrientationHandler extends DeviceOrientationHandlerBase {
	private ActivityProvider activityHost;

	public DeviceOrientationHandler(ActivityProvider activityHostParam) {
		activityHost = activityHostParam;
	}
	
	@Override
	public void setOrientation(ScreenOrientation newOrientation) {
		// A null request is ignored and keeps the previous orientation.
		if (newOrientation == null)
			return;
		orientation = newOrientation;
		switch (orientation) {
		case Landscape: 
			activityHost.getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
			break;
		case Portrait:
			activityHost.getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			break;
		default:
			break;
		}
	}
	
	@Override
	public ScreenOrientation getOrientation() {
		Activity activity = activityHost.getActivity();
		int orientation = activity.getRequestedOrientation();
		// Any requested value other than portrait, including unspecified, is reported as
		// Landscape.
		if (orientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
			return ScreenOrientation.Portrait;
		else
			return ScreenOrientation.Landscape;
	}
	
	@Override
	public void notifyOrientationChanged(ScreenOrientation newOrientation) {
		// check if the activity is hosted inside another one or the task root
		Activity host = activityHost.getActivity();
    	if (!host.isTaskRoot()) {
    		return;
    	}
    	// check if activity is actually set at all up and running at this point
 		View contentView = host.findViewById(android.R.id.content);
    	if (contentView == null) {
    		return;
    	}
		LogFacade.info(String.format(
				"[GT] DeviceOrientationHandler.onDeviceOrientationChanged %s (desired: %s)",
				newOrientation != null ? newOrientation.toString() : "undefined",
				orientation != null ? orientation.toString() : "undefined"));
		// Before listeners run, the cached display size is cleared and the content view is resized
		// to the current display. Listeners then measure against the new dimensions.
		if (orientation == newOrientation) {
			RootScreenImpl.resetNavigation();
			ViewHelper.clearDisplaySizeCache();
			ViewHelper.setSize(contentView, ViewHelper.getDisplayWidth(host), ViewHelper.getDisplayHeight(host));
			super.notifyOrientationChanged(newOrientation); 
		}
	}
}
