package ie.nordavex.extremepush.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/** Stand-in for the push SDK's notification tap trampoline: starts the launch intent it carries in "mIntent", then closes. */
public class OnclickPushActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent launch = getIntent().getParcelableExtra("mIntent");
        if (launch != null) startActivity(launch);
        finish();
    }
}
