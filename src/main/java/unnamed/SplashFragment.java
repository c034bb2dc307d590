/*
 * Splash screen fragment that shows a version line and a close button, and reveals more progress
 * UI as timed messages arrive. While resumed it listens on MessageBus for two message codes and
 * posts both as delayed messages, with durations taken from resources. onPause removes the
 * listeners and any pending copies, so the callback does not run while the fragment is paused.
 * Close finishes the host activity.
 */
package unnamed;

import android.app.Fragment;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fyber.fairbid.sdk.R;

public class SplashFragment extends Fragment {

    public SplashFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fb_fragment_splash_screen, container, false);
        ((TextView) view.findViewById(R.id.sdk_version)).setText(getString(R.string.fb_ts_sdk_version, "3.7.0"));
        view.findViewById(R.id.close).setOnClickListener(this::onCloseClicked);
        return view;
    }

    @Override
    public void onPause() {
        // Dropping the pending messages too means each onResume starts both timers from zero.
        MessageBus.removeListener(3, messageCallback);
        MessageBus.removeListener(7, messageCallback);
        MessageBus.handler.removeMessages(7);
        MessageBus.handler.removeMessages(3);

        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        MessageBus.addListener(3, messageCallback);
        MessageBus.addListener(7, messageCallback);

        // The durations are resource integers read as milliseconds, as sendEmptyMessageDelayed
        // expects.
        MessageBus.handler.sendEmptyMessageDelayed(3, getResources().getInteger(R.integer.fb_splash_screen_min_duration));
        MessageBus.handler.sendEmptyMessageDelayed(7, getResources().getInteger(R.integer.fb_splash_screen_extended_duration));
    }

    private void onCloseClicked(View theView) {
        getActivity().finish();
    }

    /**
     * Kept in a field so that the same callback instance is passed to both addListener and
     * removeListener.
     */
    public final android.os.Handler.Callback messageCallback = this::onSplashMessage;

    // 3 arrives after the minimum splash duration, 7 after the extended duration
    private boolean onSplashMessage(Message msg) {
        switch (msg.what) {
            case 3:
                getView().findViewById(R.id.progress_group).setVisibility(View.VISIBLE);
                getView().findViewById(R.id.close).setVisibility(View.VISIBLE);
                break;
            case 7:
                ((TextView) getView().findViewById(R.id.progress_message)).setText(R.string.fb_ts_configuration_fetching_extended);
                break;
        }
        // Returning false reports the message as not consumed, as Handler.Callback defines.
        return false;
    }
}
