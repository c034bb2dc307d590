/*
 * Entry screen that records launch shortcut extras, runs launch checks and, on Android M and
 * later, asks for external storage read and write access before handing over to MainActivity.
 * onCreate styles the title, button and body text with sizes scaled to the smaller display
 * dimension. It then checks permissions without asking, so an app that already holds both moves on
 * at once. nextClicked asks for whatever is still missing, and onRequestPermissionsResult moves on
 * when nothing was denied; a denial the system will no longer ask about turns the button into a
 * shortcut to the app's settings page. Below M the screen goes straight to MainActivity.
 */
package com.ixledor.gta;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.TypedValue;
import android.view.View;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.rennonex.app.android.view.MagicTextView;

import java.util.ArrayList;
import java.util.List;

import resources.R;

import unnamed.LaunchChecks;
import unnamed.PlaceholderReplacer;
import unnamed.PreferenceStore;
import unnamed.ResourceStringHelper;
import unnamed.ViewHelper;

public class PermissionsActivity extends Activity {

    /**
     * The prompt button, assigned only on the M-and-later path; onRequestPermissionsResult
     * relabels it and swaps its click handler after a permanent denial.
     */
    private MagicTextView button;

    @Override
    protected void onStart() {
        super.onStart();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must run before handleShortcut, which writes through PreferenceStore.
        PreferenceStore.init(getApplicationContext());

        // Runs before the launch check, so shortcut values are stored even when onCreate stops
        // there.
        handleShortcut();

        //initialize branch
        BranchHelper.initBranch(this);

        // When launch is not allowed, onCreate stops here: no layout is set and nothing navigates
        // on.
        boolean launchedAllowed = LaunchChecks.isAllowed(this);
        if (!launchedAllowed)
            return;

        // Runtime permission prompts exist from M on; older versions hold install-time grants, so
        // they skip the screen.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            setContentView(R.layout.activity_permissions_text);

            // Smaller display dimension in pixels, cut to an int; the text sizes below are
            // fractions of it, e.g. 1080 gives 34.56 px for the button, 41.04 px for the title and
            // 30.24 px for the body.
            int displayWidth = (int) computeTextScale();

            button = (MagicTextView) findViewById(R.id.askPermissionsButton);
            button.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/SourceSansPro-Bold.ttf"));
            button.setTextSize(TypedValue.COMPLEX_UNIT_PX, displayWidth * 0.032f);

            MagicTextView magicTextView = (MagicTextView) findViewById(R.id.askPermissionsTitle);
            magicTextView.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/SourceSansPro-Bold.ttf"));
            magicTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, displayWidth * 0.038f);
            // Vertical gradient from the top of the text to one line height, repeated down each
            // further line.
            magicTextView.setShader(new LinearGradient(0, 0, 0, magicTextView.getLineHeight()
                    , new int[]{0xFFFDF873, 0xFFE18D24}
                    , new float[]{0, 1}, Shader.TileMode.REPEAT));
            magicTextView.enableOuterStroke();
            magicTextView.addOuterShadow(10, 0, 0, 0xFF202020);
            magicTextView.setOuterStroke(-1.467184E7f, 2, Paint.Join.ROUND, 0);

            MagicTextView magicTextView2 = (MagicTextView) findViewById(R.id.askPermissionsMainText);
            magicTextView2.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/SourceSansPro-Bold.ttf"));
            magicTextView2.setTextSize(TypedValue.COMPLEX_UNIT_PX, displayWidth * 0.028f);
            // false only checks: if both permissions are already granted it moves on, otherwise
            // the screen waits for the button.
            checkStoragePermissions(false);
        } else {
            navigateToMain();
        }

    }

    private void handleShortcut() {
        // Values left by an earlier shortcut launch are removed first, so a normal launch leaves
        // neither key set.
        PreferenceStore.remove2("shortcut");
        PreferenceStore.remove2("shortcutGameId");
        Intent intent = getIntent();
        Bundle extras = null;
        if (intent != null) {
            extras = intent.getExtras();
        }
        // The game id is stored only when a shortcut extra is present too.
        if (extras != null && extras.containsKey("shortcut")) {
            PreferenceStore.putString2("shortcut", (String) extras.get("shortcut"));
            if (extras.containsKey("shortcutGameId")) {
                PreferenceStore.putString2("shortcutGameId", (String) extras.get("shortcutGameId"));
            }
        }
    }

    /**
     * Button handler: unlike onCreate it actually requests the missing permissions, or moves on if
     * none are missing.
     */
    public void nextClicked(View v) {
        checkStoragePermissions(true);
    }

    /**
     * Collects whichever of the two storage permissions are not yet granted. With
     * requestPermission true, a non-empty list is requested and an empty one navigates on; with
     * false, only the empty case navigates, and nothing happens while any permission is missing.
     */
    private void checkStoragePermissions(boolean requestPermission) {

        final int SDK = Build.VERSION.SDK_INT;
        List<String> permissions = new ArrayList<String>();

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE); }
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE); }
        if (requestPermission) {
            if (permissions.size() > 0) {
                // Request code 0; onRequestPermissionsResult does not check it.
                ActivityCompat.requestPermissions(this, permissions.toArray(new String[permissions.size()]),
                        0);
            } else {
                navigateToMain();
            }
        } else if (permissions.size() < 1) {
            navigateToMain();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Starts true, so an empty grantResults leaves it true and the screen moves on.
        boolean granted = true;
        int len = grantResults.length;
        if (len > 0) {
            for (int i = 0; i < permissions.length; i++) {
                if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                    // After a denial, false from shouldShowRequestPermissionRationale means the
                    // system will not show the dialog again for that permission, so the button is
                    // sent to settings instead of asking again.
                    final boolean disabled = !ActivityCompat.shouldShowRequestPermissionRationale(this,
                            permissions[i]);
                    granted = false;
                    if (disabled) {
                        // Localized loc_settings text with its placeholders filled, shown in upper
                        // case.
                        String text = PlaceholderReplacer.replacePlaceholders(
                                ResourceStringHelper.getStringByName(this, "loc_settings"),
                                null, "loc_settings");
                        text = text.toUpperCase();
                        button.setText(text);
                        // From now on a tap opens the settings page rather than requesting again.
                        button.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                openAppSettings();
                            }
                        });
                    }
                }
            }
        }
        // Any denial leaves the screen in place; the user taps again to retry or to open settings.
        if (granted) {
            navigateToMain();
        }
    }

    /**
     * Opens the system details page for this package, where permissions can be granted by hand.
     * NO_HISTORY drops that page from the back stack once the user leaves it, and
     * EXCLUDE_FROM_RECENTS keeps it out of the recent tasks list.
     */
    public void openAppSettings() {
        Intent intent = new Intent();
        intent.setAction(
                Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setData(Uri.parse("package:" + this.getPackageName()));

        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);

        intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);

        this.startActivity(intent);
    }

    /**
     * This screen finishes first, so Back from MainActivity does not return here. A link it was started with is
     * handed on.
     */
    private void navigateToMain() {
        finish();
        Intent mainIntent = new Intent(this, MainActivity.class);
        // Copies only the data URI, which is null when the launch carried none; extras are not
        // forwarded.
        mainIntent.setData(getIntent().getData());
        // With NEW_TASK, TASK_ON_HOME makes Back from the new task's root return to the home
        // screen.
        mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_TASK_ON_HOME);
        startActivity(mainIntent);
    }

    /**
     * Returns the smaller of display height and width itself, not a ratio; onCreate multiplies it
     * by fixed factors.
     */
    private double computeTextScale() {
        // get smaller display dimension
        Activity context = this;

        double dimensionMin = Math.min(ViewHelper.getDisplayHeight(context),
                ViewHelper.getDisplayWidth(context));

        return dimensionMin;
    }

}
