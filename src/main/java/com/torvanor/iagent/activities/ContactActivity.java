package com.torvanor.iagent.activities;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import com.google.android.material.textfield.TextInputLayout;
import com.torvanor.iagent.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import unnamed.AttachedFileAdapter;
import unnamed.EvaluationListener;
import unnamed.FileUtils;
import unnamed.InputUtils;
import unnamed.MailSender;
import unnamed.Sdk;
import unnamed.SdkError;
import unnamed.StoredSettings;
import unnamed.ThemeConfig;

/**
 * Contact form for sending a mail.
 */
public class ContactActivity extends AppCompatActivity implements EvaluationListener {
    // Keys
    /**
     * Key for mail custom parameters.
     */
    public static final String CUSTOMPARAMETERS = "customParameters";

    // Permission request code
    private static final int PERMISSIONS_REQUEST = 1;

    // Views
    private ProgressBar progressBar;
    private ListView attachmentList;
    private EditText emailField;
    private EditText subjectField;
    private EditText messageField;

    // Storage
    private AttachedFileAdapter attachmentAdapter;

    // List of custom parameters
    private List<String> customParameters = new ArrayList<>(0);

    /**
     * Method called when activity is created.
     *
     * @param savedInstanceState Saved instance state.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact);

        // If the extra is missing this becomes null, replacing the empty default, and is passed on
        // to MailSender unchanged.
        customParameters = getIntent().getStringArrayListExtra(CUSTOMPARAMETERS);

        setupToolbar();

        // Finds the email view on its own, before emailField is assigned below.
        fillContactForm();

        // Set localized labels
        ((TextInputLayout) findViewById(R.id.email_input_layout)).setHint(Sdk.instance.api.localization.getText("MAILCONTACT.EMAIL"));
        ((TextInputLayout) findViewById(R.id.subject_input_layout)).setHint(Sdk.instance.api.localization.getText("MAILCONTACT.SUBJECT"));
        ((TextInputLayout) findViewById(R.id.description_input_layout)).setHint(Sdk.instance.api.localization.getText("MAILCONTACT.MESSAGE"));

        // Fill views to retrieve data from
        emailField = findViewById(R.id.email);
        // The hint is set on the EditText as well as on its TextInputLayout.
        emailField.setHint(Sdk.instance.api.localization.getText("MAILCONTACT.EMAIL"));
        subjectField = findViewById(R.id.subject);
        subjectField.setHint(Sdk.instance.api.localization.getText("MAILCONTACT.SUBJECT"));

        messageField = findViewById(R.id.description);
        messageField.setHint(Sdk.instance.api.localization.getText("MAILCONTACT.MESSAGE"));
        progressBar = findViewById(R.id.circular_progress_bar);

        TextView attachmentLabel = findViewById(R.id.attachment_label);
        RelativeLayout attachmentLayout = findViewById(R.id.attachment_layout);
        attachmentLabel.setText(Sdk.instance.api.localization.getText("MAILCONTACT.ATTACHMENTS"));
        attachmentList = findViewById(R.id.attached_files_list);
        // If expanded show attachment selection options
        if (Sdk.instance.settings.expanded) {
            attachmentLayout.setVisibility(View.VISIBLE);
            attachmentList.setVisibility(View.VISIBLE);
            // Attach adapter to attachment list
            attachmentAdapter = new AttachedFileAdapter(this);
            attachmentList.setAdapter(attachmentAdapter);
        } else {
            attachmentLayout.setVisibility(View.GONE);
            attachmentList.setVisibility(View.GONE);
        }
    }

    private void setupToolbar(){
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        Drawable backButtonDrawable = getResources().getDrawable(R.drawable.ic_back);
        DrawableCompat.setTint(backButtonDrawable, getResources().getColor(R.color.secondaryColor));
        getSupportActionBar().setHomeAsUpIndicator(backButtonDrawable);

        getSupportActionBar().setTitle(Sdk.instance.api.localization.getText("MAILCONTACT.NAVIGATIONBAR.TITLE"));

        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.WHITE));
    }

    /**
     * Method for building the app bar menu.
     *
     * @param menu Menu used in app bar.
     * @return Boolean signalizing if menu has been successfully built or not.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        this.getMenuInflater().inflate(R.menu.contact_appbar, menu);

        // Tints the first menu icon in the same colour as the back arrow.
        DrawableCompat.setTint(menu.getItem(0).getIcon(), getResources().getColor(R.color.secondaryColor));

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onRequestCompleted() {
        // Hidden in both outcomes; success closes the form, while an error leaves it open so the
        // user can resend.
        progressBar.setVisibility(View.INVISIBLE);

        Toast.makeText(this, Sdk.instance.api.localization.getText("MAILCONTACT.SUCCESS.MESSAGE"), Toast.LENGTH_SHORT).show();
        finish();
    }

    @Override
    public void onError(int errorCode) {
        // Errors use SdkError's message for the code, not a localized text.
        progressBar.setVisibility(View.INVISIBLE);

        Toast.makeText(this, SdkError.errorMessage(errorCode), Toast.LENGTH_SHORT).show();
    }

    /**
     * Method that is called when the user selects a clickable menu option.
     *
     * @param item Identifies selected menu entry.
     * @return Boolean indicating if method ran successfully.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Checks run in the order email, subject, message; only the first failing field gets the
        // toast and the keyboard.
        if (R.id.action_send_contact == item.getItemId()) {
            // Check for invalid data
            if (!InputUtils.isValidEmail((CharSequence) emailField.getText().toString())) {
                Toast.makeText(this, Sdk.instance.api.localization.getText("MAILCONTACT.INVALID.DATA.ALERT.MESSAGE"), Toast.LENGTH_SHORT).show();
                InputUtils.showKeyboard(this, emailField);
            } else if (subjectField.getText().toString().isEmpty()) {
                Toast.makeText(this, Sdk.instance.api.localization.getText("MAILCONTACT.INVALID.DATA.ALERT.MESSAGE"), Toast.LENGTH_SHORT).show();
                InputUtils.showKeyboard(this, subjectField);
            } else if (messageField.getText().toString().isEmpty()) {
                Toast.makeText(this, Sdk.instance.api.localization.getText("MAILCONTACT.INVALID.DATA.ALERT.MESSAGE"), Toast.LENGTH_SHORT).show();
                InputUtils.showKeyboard(this, messageField);
            } else {
                // Start progress indicator
                progressBar.setVisibility(View.VISIBLE);

                // Build mail sender and send mail
                MailSender mailSender = new MailSender(this);

                // Attach selected files if attachments are enabled
                ArrayList<File> attachments = Sdk.instance.settings.expanded ?
                        attachmentAdapter.files : new ArrayList<File>(0);

                // The second and fifth arguments are passed as null.
                mailSender.send(emailField.getText().toString(), null, subjectField.getText().toString(),
                        messageField.getText().toString(), null, customParameters, attachments);

            }
        } else if (android.R.id.home == item.getItemId()) {
            onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Applies the background color and autofills the email field from the stored settings.
     */
    private void fillContactForm() {
        ThemeConfig theme = Sdk.instance.api.style;

        findViewById(R.id.contact_scroll)
                .setBackgroundColor(theme.mailContactViewBackgroundColor);

        // Retrieve views
        EditText emailTextField = (EditText) findViewById(R.id.email);

        StoredSettings storedSettings = Sdk.instance.settings;

        // Autofill email
        emailTextField.setText(storedSettings.title, TextView.BufferType.EDITABLE);
        // Enable or disable the field as stored
        emailTextField.setEnabled(storedSettings.showTimestamp);
    }

    /**
     * Resize the boundaries of the in list attachment list.
     */
    public void resizeAttachmentList() {
        // Same full-height sizing as the answers list but without padding. Example: two rows of 60
        // with a divider of 1 give 120 + 1 = 121.
        ListAdapter adapter = attachmentList.getAdapter();

        if (adapter == null) {
            return;
        }
        int totalHeight = 0;
        int desiredWidth = View.MeasureSpec.makeMeasureSpec(attachmentList.getWidth(), View.MeasureSpec.AT_MOST);
        for (int i = 0, count = adapter.getCount(); i < count; i++) {
            View view = adapter.getView(i, null, attachmentList);
            view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            // This second measure, bounded by the list width, sets the height that is summed.
            view.measure(desiredWidth, 0);
            totalHeight += view.getMeasuredHeight();
        }

        ViewGroup.LayoutParams params = attachmentList.getLayoutParams();
        params.height = totalHeight + (attachmentList.getDividerHeight() * (adapter.getCount() - 1));

        attachmentList.setLayoutParams(params);
        attachmentList.requestLayout();
    }

    /**
     * Method called before activity returns to foreground.
     */
    @Override
    public void onResume() {
        super.onResume();

        // Reset the SDK flag and restart the activity
        if (Sdk.instance.ready) {
            // Cleared before restarting; otherwise the new instance would see the flag in onResume
            // and restart again.
            Sdk.instance.ready = false;

            // Reusing the current intent keeps its extras, such as the custom parameters, for the
            // new instance.
            Intent intent = getIntent();
            finish();
            startActivity(intent);
        }
    }

    /**
     * Checks if runtime permission to access file system has been granted to the app.
     * Requests the permission if necessary.
     *
     * @param view Clicked view that activated the method.
     */
    public void acquirePermissions(View view) {
        // READ_EXTERNAL_STORAGE exists from API 16; below that the picker opens at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN &&
                ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, PERMISSIONS_REQUEST);
        } else {
            openFilePicker();
        }
    }

    /**
     * Method opens file picker activity.
     */
    public void openFilePicker() {
        // Let user pick attachments
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("*/*");
        // Reuses PERMISSIONS_REQUEST as the picker's request code; permission and activity results
        // come through different callbacks, so they don't mix.
        startActivityForResult(intent, PERMISSIONS_REQUEST);
    }

    /**
     * Used to query result of permission request dialog.
     *
     * @param requestCode  Code of request.
     * @param permissions  List of requested permissions.
     * @param grantResults Results of requested permissions.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        // Copied into a final local so the dialog listener can pass the original permission array
        // back in.
        final String[] perms = permissions;


        switch (requestCode) {
            case PERMISSIONS_REQUEST: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    openFilePicker();
                } else {
                    /*
                     *   If permission is denied, show an alert that requests it again
                     *   or directs the user to settings.
                     */
                    final ContactActivity activity = this;

                    String alertMessage = Sdk.instance.api.localization.getText("MAILCONTACT.PERMISSION.MESSAGE");
                    String okMessage = Sdk.instance.api.localization.getText("MAILCONTACT.PERMISSION.OK");
                    String cancelMessage = Sdk.instance.api.localization.getText("MAILCONTACT.PERMISSION.CANCEL");

                    new AlertDialog.Builder(this).setMessage(alertMessage)
                            .setPositiveButton(okMessage, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    // A true rationale means the user can still be asked, so the
                                    // request is repeated; otherwise the app's settings page is
                                    // the only way to grant it.
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
                                            shouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                                        ActivityCompat.requestPermissions(activity, perms, PERMISSIONS_REQUEST);
                                    } else {
                                        // The "package:" URI opens this app's details page.
                                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                                Uri.parse("package:" + getPackageName()));
                                        intent.addCategory(Intent.CATEGORY_DEFAULT);
                                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        startActivity(intent);
                                    }
                                }
                            }
                            )
                            .setNegativeButton(cancelMessage, null)
                            .create()
                            .show();
                }
            }
        }

    }

    /**
     * Used to retrieve data from callback of activity returned.
     *
     * @param requestCode Code of request.
     * @param resultCode  Code if operation was successful or not, depending on constant values.
     * @param results     Result of activity.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent results) {
        // Only a successful pick with the same request code adds a file.
        if (PERMISSIONS_REQUEST == requestCode && resultCode == RESULT_OK) {
            // Get uri of returned file
            Uri uri = results.getData();
            String path = FileUtils.getPath(getApplicationContext(), uri);

            // getPath may give no path for the returned URI; such picks add nothing.
            if (path != null) {
                File returnedFile = new File(path);

                attachmentAdapter.addFile(returnedFile);
            }
        }
    }
}
