package com.torvanor.iagent.activities;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.graphics.drawable.DrawableCompat;

import com.torvanor.iagent.R;

import java.util.Locale;

import unnamed.SdkConfig;
import unnamed.ChatController;
import unnamed.ChatMessageAdapter;
import unnamed.ChatView;
import unnamed.Sdk;
import unnamed.ThemeConfig;
import unnamed.ThemedChatAdapter;
import unnamed.TimestampChatAdapter;

/**
 * Activity for controlling the chat.
 */
public class ChatActivity extends AppCompatActivity implements ChatView{
    // Keys
    public static final String NICKNAME = "nickname";
    /**
     * Intent key choosing live chat (true) over the virtual advisor (false, the default).
     */
    public static final String ICHAT = "ichat";

    public boolean isIChat = false;

    public ChatController chatSession;
    protected ChatMessageAdapter chatAdapter;

    /**
     * Method called when activity is created.
     *
     * @param savedInstanceState Saved instance state.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);

        // Get activity extras
        Intent extras = getIntent();
        String nickname = extras.getStringExtra(NICKNAME);
        // Read before setupToolbar, setupListView and applyBackground, which all branch on this
        // flag.
        isIChat = extras.getBooleanExtra(ICHAT, false);

        setupToolbar();

        EditText messageField = findViewById(R.id.msgTxtFld);

        // Must come before startChatSession so chatAdapter exists when chat callbacks arrive.
        setupListView();

        // Start chat session
        if(isIChat){
            startChatSession(nickname);
            // Input stays locked until onStarted enables it; in advisor mode the field is never
            // disabled.
            messageField.setEnabled(false);
        }


        // Send message on the keyboard's send action
        messageField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                // Only the IME send action is consumed; other actions return false and keep their
                // default handling.
                if (actionId == EditorInfo.IME_ACTION_SEND) {
                    sendMessage();
                    return true;
                }
                return false;
            }
        });

        applyBackground();
    }

    private void setupToolbar(){
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);

            Drawable backButtonDrawable = getResources().getDrawable(R.drawable.ic_back);
            DrawableCompat.setTint(backButtonDrawable, getResources().getColor(R.color.secondaryColor));
            getSupportActionBar().setHomeAsUpIndicator(backButtonDrawable);

            if(isIChat){
                getSupportActionBar().setTitle(Sdk.instance.api.localization.getText("CHAT.NAVIGATIONBAR.TITLE"));
            }else {
                getSupportActionBar().setTitle(Sdk.instance.api.localization.getText("VIRTUALADVISOR.NAVIGATIONBAR.TITLE"));
            }
        }
    }

    /**
     * Sets the background colors depending whether virtual advisor or ichat is active.
     */
    void applyBackground(){
        ThemeConfig theme = Sdk.instance.api.style;

        if(isIChat) {
            findViewById(R.id.activity_chat)
                    .setBackgroundColor(theme.chatViewBackgroundColor);
            findViewById(R.id.chatListview)
                    .setBackgroundColor(theme.chatViewBackgroundColor);
        }else {
            findViewById(R.id.activity_chat)
                    .setBackgroundColor(theme.virtualAdvisorViewBackgroundColor);
            findViewById(R.id.chatListview)
                    .setBackgroundColor(theme.virtualAdvisorViewBackgroundColor);
        }
    }

    /**
     * Setting up the chat window.
     */
    protected void setupListView() {
        ListView chatListView = findViewById(R.id.chatListview);
        chatListView.setDivider(null);
        chatListView.setDividerHeight(0);

        if(isIChat){
            chatAdapter = new TimestampChatAdapter(this);
            chatListView.setAdapter(chatAdapter);
            // Only the live chat path uses onNotice here, since it casts chatAdapter to
            // TimestampChatAdapter.
            onNotice(Sdk.instance.api.localization.getText("CHAT.CREATE"));
        }else{
            chatAdapter = new ThemedChatAdapter(this);
            chatListView.setAdapter(chatAdapter);
            // Advisor mode opens with a greeting passed false, unlike the true that sendMessage
            // uses for typed text.
            chatAdapter.sendMessage("Hallo", false);
        }
    }

    /**
     * Passes the entered message to the chat adapter.
     */
    public void sendMessage() {
        TextView msgTxtFld = findViewById(R.id.msgTxtFld);
        // Only an empty string is rejected; whitespace-only text is still sent.
        String message = msgTxtFld.getText().toString();

        // If message is empty do nothing
        if (message.isEmpty()) {
            return;
        }

        // Clear message text field
        msgTxtFld.setText("");

        chatAdapter.sendMessage(message, true);
    }

    /*
     * Chat functionality
     */

    /**
     * Starts the chat by building a ChatController and initializing it.
     *
     * @param nickname Nickname for the user.
     */
    protected void startChatSession(String nickname) {
        chatSession = new ChatController(this);
        sendChatRequest(nickname);
    }

    /**
     * Sends a request to start a chat.
     *
     * @param nickname Nickname for the user.
     */
    protected void sendChatRequest(String nickname) {
        // getDisplayLanguage gives the language name in the default locale, e.g. "Deutsch" for a
        // German device, not a code like "de".
        chatSession.startChat(SdkConfig.sessionToken, nickname, Locale.getDefault().getDisplayLanguage(), SdkConfig.defaultChannel,
                SdkConfig.initialized);
    }

    @Override
    public void onStarted() {
        EditText messageField = findViewById(R.id.msgTxtFld);
        messageField.setEnabled(true);
    }

    @Override
    public void onError(int errorCode) {
        // Uses the application context because this activity finishes right after.
        Sdk.showError(errorCode, getApplicationContext());
        finish();
    }

    /**
     * This callback and the typing, message and notice callbacks cast chatAdapter to
     * TimestampChatAdapter, which exists only when isIChat is true.
     */
    @Override
    public void onStopped() {
        EditText messageField = findViewById(R.id.msgTxtFld);
        messageField.setEnabled(false);
        ((TimestampChatAdapter) chatAdapter).hideTypingIndicator();
    }

    /**
     * Method that is called when the user clicks on the back button.
     */
    @Override
    public void onBackPressed() {
        // Sends chat stop if leaving chat
        if(isIChat) {
            // chatSession is created only in live chat mode, so it is stopped only then.
            chatSession.stopChat();
            chatSession = null;
        }

        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // Stops a chat still running when the activity goes away without a back press.
        if (chatSession != null) {
            chatSession.stopChat();
            chatSession = null;
        }
        super.onDestroy();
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
        this.getMenuInflater().inflate(R.menu.chat_appbar, menu);

        // Hide the first menu item
        menu.getItem(0).setVisible(false);

        // The first item of chat_appbar is hidden before the menu is returned.
        return super.onCreateOptionsMenu(menu);
    }

    /*
     *  Chat callbacks for messages
     */
    @Override
    public void onTypingOn() {
        ((TimestampChatAdapter) chatAdapter).showTypingIndicator();
    }

    @Override
    public void onTypingOff() {
        ((TimestampChatAdapter) chatAdapter).hideTypingIndicator();
    }

    @Override
    public void onMessage(String message, long timeInMillis) {
        ((TimestampChatAdapter) chatAdapter).addIncomingMessage(message, timeInMillis);
    }

    @Override
    public void onNotice(String message) {
        ((TimestampChatAdapter) chatAdapter).addInfoMessage(message);
    }

    /**
     * Method that is called when the user selects a clickable menu option.
     *
     * @param item Identifies selected menu entry.
     * @return Boolean indicating if method ran successfully.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Routing up through onBackPressed makes the toolbar arrow also stop a running chat.
        if(android.R.id.home == item.getItemId()){
            onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }

}
