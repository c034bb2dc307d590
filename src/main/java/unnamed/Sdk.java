/*
 * Process-wide singleton with session state and configuration, plus static helpers that start the
 * search, chat and contact activities with their extras. The constructor enables Flags and
 * installs a default CookieManager, so java.net connections in the process share cookies. init
 * must run before showError, which reads localization from api.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.util.Pair;
import android.widget.Toast;

import com.torvanor.iagent.R;
import com.torvanor.iagent.activities.ChatActivity;
import com.torvanor.iagent.activities.ContactActivity;
import com.torvanor.iagent.activities.SearchActivity;

import java.net.CookieHandler;
import java.net.CookieManager;
import java.util.ArrayList;

final public class Sdk {
    /**
     * Created when the class loads, so the constructor runs once.
     */
    public static Sdk instance = new Sdk();

    public boolean ready = false;
    public String sessionKey = "";
    public StoredSettings settings = new StoredSettings();
    public SdkConfig api;
    public ContextNode agentContext;

    private Sdk() {
        Flags.setEnabled(true);
        CookieHandler.setDefault(new CookieManager());
    }

    public void init(Context context, String apiKey, StoredSettings settings) {
        this.settings = settings;
        // The resource flag goes into SdkConfig.enabled, which HttpRequestTask reads on every
        // request.
        SdkConfig.enabled = context.getResources().getBoolean(R.bool.ignoreSSL);
        api = new SdkConfig(context, apiKey);
    }

    public static void startSearch(Context context) {
        Intent intent = new Intent(context, SearchActivity.class);
        intent.putExtra("context", instance.agentContext);
        // NEW_TASK lets these helpers start activities from a context that is not an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void startChat(Context context, String service, String issuerName) {
        // issuerName is stored globally before the chat screen starts.
        SdkConfig.sessionToken = issuerName;
        Intent intent = new Intent(context, ChatActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("nickname", service);
        intent.putExtra("ichat", true);
        context.startActivity(intent);
    }

    public static void startContact(Context context, ArrayList<Pair<String, String>> customProperties) {
        ArrayList<String> parameters = new ArrayList<>();
        // Pairs are flattened into alternating keys and values: [("a","1"),("b","2")] becomes
        // ["a","1","b","2"].
        for (Pair<String, String> property : customProperties) {
            parameters.add(property.first);
            parameters.add(property.second);
        }
        Intent intent = new Intent(context, ContactActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putStringArrayListExtra("customParameters", parameters);
        context.startActivity(intent);
    }

    public static void showError(int errorCode, Context context) {
        // Text comes from localization key "ERROR.API"; api is null until init runs.
        Toast.makeText(context, instance.api.localization.getString("ERROR.API"), Toast.LENGTH_LONG).show();
    }
}
